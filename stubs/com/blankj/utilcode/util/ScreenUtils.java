// Stand-in for AndroidUtilCode's ScreenUtils (the served release is built for AndroidX).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenUtils {

    /** Makes the activity's window full screen. */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
