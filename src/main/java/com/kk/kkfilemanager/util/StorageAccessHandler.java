/*
 * Starts this app's details page in the system settings from the application-wide context; nothing
 * is returned, so the caller learns the outcome only when its screen comes back.
 */
package com.kk.kkfilemanager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * Storage denied for good can only be granted in the system settings.
 */
public class StorageAccessHandler {

    /**
     * Opens this app's system details page; SplashActivity.onRestart checks again on return.
     */
    public static void handleDeniedForever() {
        // The package name goes into a package: URI, the form the app-details screen takes for
        // choosing which app to show.
        Context context = KKFileManagerApplication.getInstance();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Started from the application context, so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
