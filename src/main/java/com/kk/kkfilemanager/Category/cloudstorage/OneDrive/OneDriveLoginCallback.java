/*
 * Base for sign-in callbacks that need the activity that started them; subclasses supply the
 * success and failure handling of ICallback.
 */
package com.kk.kkfilemanager.Category.cloudstorage.OneDrive;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.extensions.IOneDriveClient;

/**
 * Receives the client of a OneDrive sign-in started from an activity.
 */
public abstract class OneDriveLoginCallback implements ICallback<IOneDriveClient> {

    protected final Activity activity;

    public OneDriveLoginCallback(Activity activity) {
        this.activity = activity;
    }
}
