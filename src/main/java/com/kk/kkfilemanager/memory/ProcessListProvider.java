/*
 * Asks ActivityManager for the running app processes; callers must handle a null list.
 */
package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class ProcessListProvider {

    /**
     * The processes running now, or null when the system gives none.
     */
    public static List<RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }
}
