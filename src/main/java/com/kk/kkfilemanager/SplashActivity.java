/*
 * Full-screen splash that waits for storage permission. When permission is granted, it shows the
 * app name and, after one second, opens FileExplorerTabActivity and finishes. When it is not
 * granted, the first launch shows a custom explanation dialog and later launches request
 * permission directly. A "show_permission_dialog" preference tracks this. onRestart repeats the
 * check whenever the activity comes back to the foreground. A permanent denial goes to
 * StorageAccessHandler, while an ordinary denial closes the splash.
 */
package com.kk.kkfilemanager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.kk.kkfilemanager.util.StorageAccessHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Activity for displaying permission request dialog
 */
public class SplashActivity extends Activity  {

    private TextView statusText;

    /**
     * Height divided by width. For example, 2160/1080 = 2.0, which is above 1.8, so
     * showPermissionDialog picks the smaller upward offset.
     */
    private float aspectRatio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        aspectRatio = (getResources().getDisplayMetrics().heightPixels * 1f) / (getResources().getDisplayMetrics().widthPixels * 1f);
        statusText = (TextView) findViewById(R.id.text);
        if (!PermissionUtils.isGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            statusText.setText("Permission needed");
            // The flag is cleared right after the dialog is shown, so the explanation dialog
            // appears at most once per install. Later launches go straight to the system request.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_permission_dialog", true)) {
                showPermissionDialog();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_permission_dialog", false).apply();
            } else {
                requestStoragePermission();
            }
        } else {
            statusText.setText(getResources().getString(R.string.app_name));
            // The 1000 ms delay keeps the splash visible. This handler is bound to the main looper
            // because onCreate runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                    finish();
                }
            }, 1000);
        }
        getWindow().setBackgroundDrawable(null);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity returns from the background, for example from a settings
        // screen. It re-checks permission and never shows the dialog again.
        if (!PermissionUtils.isGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            statusText.setText("Permission needed");
            requestStoragePermission();
        } else {
            statusText.setText(getResources().getString(R.string.app_name));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("SplashActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SplashActivity");
    }

    private void requestStoragePermission() {
        // Requests the whole storage group, with full-screen styling for the system request
        // screen.
        PermissionUtils.permission(Manifest.permission_group.STORAGE).rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                // The rationale is always answered by requesting again.
                shouldRequest.again(true);
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                // Any granted storage permission is enough to continue to the explorer.
                if(!granted.isEmpty()) {
                    statusText.setText(getResources().getString(R.string.app_name));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, FileExplorerTabActivity.class));
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                // A permanent denial cannot be asked again, so it is passed to
                // StorageAccessHandler. Any other denial closes the splash.
                if(!deniedForever.isEmpty()) {
                    StorageAccessHandler.handleDeniedForever();
                } else {
                    SplashActivity.this.finish();
                }
            }
        }).theme(new PermissionUtils.ThemeCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
                ScreenUtils.setFullScreen(activity);
            }
        }).request();
    }

    private void showPermissionDialog() {
        // The dialog layout must contain a view with id request_permission, which is the only way
        // to close the dialog.
        View viewPermission = View.inflate(this, R.layout.dialog_permission, null);
        TextView permissionButton = (TextView)viewPermission.findViewById(R.id.request_permission);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(viewPermission);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The title divider is looked up by name. getIdentifier returns 0 when it is not found, so
        // findViewById can return null, hence the check.
        final View titleDivider = dialog.findViewById(getResources()
                .getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                requestStoragePermission();
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog width is fixed at 266dp converted to pixels.
        lp.width = Math.round(SizeUtils.dp2px(266f));

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // center the window vertically
        lp.gravity = Gravity.CENTER_VERTICAL;
        // With vertical-center gravity, a negative y moves the dialog up from the center: 20dp on
        // screens taller than 1.8:1, 45dp otherwise.
        if (aspectRatio > 1.8) {
            // 18:9 aspect ratio phone
            lp.y = -Math.round(SizeUtils.dp2px(20f));
        } else {
            lp.y = -Math.round(SizeUtils.dp2px(45f));
        }
        // Neither back nor outside taps dismiss the dialog, so the user must press the request
        // button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // apply the layout attributes to the dialog
        dialog.getWindow().setAttributes(lp);
    }

}
