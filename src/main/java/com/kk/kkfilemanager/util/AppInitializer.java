/*
 * Called with the application, so both receivers live on its context for the whole process: one
 * for screen-on, one that opens the main screen.
 */
package com.kk.kkfilemanager.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.kk.kkfilemanager.notification.ScreenOnBroadcastReceiver;

/**
 * Registers the application's receivers when it starts.
 */
public class AppInitializer {

    public static void init(Application app) {
        // ACTION_SCREEN_ON reaches only receivers registered at run time, not manifest ones.
        app.registerReceiver(new ScreenOnBroadcastReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
        // Sent when the new-files notification is tapped.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent main = new Intent(context, FileExplorerTabActivity.class);
                // Needed because the receiver's context is not an activity, and starting an
                // activity from such a context requires a new task.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(main);
            }
        }, new IntentFilter("show_recent_files"));
    }
}
