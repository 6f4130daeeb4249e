// Stand-in for AndroidUtilCode's size helper under its shipped obfuscated name.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.util.TypedValue;

public final class d {

    /** dp to px with the application's display metrics. */
    public static float a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ActivityThread.currentApplication().getResources().getDisplayMetrics());
    }
}
