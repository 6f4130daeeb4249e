/*
 * Routing entry activity: if read-external-storage permission is missing, it forwards to
 * SplashActivity, otherwise straight to FileExplorerTabActivity, and finishes itself in both
 * cases. It also sets the analytics scenario type and reports this page manually from onResume and
 * onPause.
 */
package com.kk.kkfilemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity for checking if permission has been granted
 */
public class PermissionActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish runs right after startActivity in both branches, so this activity never stays in
        // the back stack.
        if (!PermissionUtils.isGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, FileExplorerTabActivity.class);
            startActivity(intent);
            finish();
        }


        //umeng 设置统计的场景类型
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity tracking is turned off, which is why onResume and onPause report page
        // start and end by name.
        MobclickAgent.openActivityDurationTrack (false);


        // Removes the window's own background, since this activity draws nothing before leaving.
        getWindow().setBackgroundDrawable(null);
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PermissionActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PermissionActivity");
    }
}
