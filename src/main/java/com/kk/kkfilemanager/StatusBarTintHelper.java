/*
 * Adds one hidden view of status bar height to the decor view at construction; setTintEnabled
 * shows it and setTintResource sets its colour.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area under a translucent status bar with a view at the top of the decor view.
 */
public class StatusBarTintHelper {

    private final Activity activity;
    private final View tintView;

    public StatusBarTintHelper(Activity activity) {
        this.activity = activity;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The identifier lookup gives 0 when the platform has no such dimen, which leaves a
        // zero-height tint.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        tintView = new View(activity);
        tintView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        // Hidden until setTintEnabled(true), so creating the helper changes nothing on screen.
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintResource(int colorRes) {
        tintView.setBackgroundColor(activity.getResources().getColor(colorRes));
    }
}
