// Stand-in for the Umeng analytics SDK (not served): logs what it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Each method only writes its arguments to the debug log; unlike Umeng's SDK, nothing is recorded
 * or sent.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum EScenarioType { E_UM_NORMAL }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "setScenarioType " + type);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        Log.d(TAG, "openActivityDurationTrack " + enabled);
    }
}
