/*
 * Asks PackageManager for the package's info and treats NameNotFoundException as not installed.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the companion dialer that turns on the new-files notification is installed.
 */
public class InstallChecker {

    public static final String DUMMY_DIALER_PACKAGE = "com.kk.dummydialer";

    public static boolean isDummyDialerInstalled(Context context) {
        try {
            // Flags 0: only whether the package exists matters, not its details.
            context.getPackageManager().getPackageInfo(DUMMY_DIALER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
