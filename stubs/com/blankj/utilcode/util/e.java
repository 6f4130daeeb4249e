// Stand-in for AndroidUtilCode's screen helper under its shipped obfuscated name.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public final class e {

    /** Makes the activity's window full screen. */
    public static void a(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
