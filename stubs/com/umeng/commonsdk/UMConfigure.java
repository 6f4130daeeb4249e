// Stand-in for the Umeng common SDK (not served): logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Here init only logs its arguments and starts nothing, unlike Umeng's SDK.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init deviceType=" + deviceType + " pushSecret=" + pushSecret);
    }
}
