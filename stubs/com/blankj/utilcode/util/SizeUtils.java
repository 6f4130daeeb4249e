// Stand-in for AndroidUtilCode's SizeUtils (the served release is built for AndroidX).
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.util.TypedValue;

public final class SizeUtils {

    /** dp to px with the application's display metrics. */
    public static float dp2px(float dp) {
        // This returns an unrounded float here; the library rounds to an int.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ActivityThread.currentApplication().getResources().getDisplayMetrics());
    }
}
