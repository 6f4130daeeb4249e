/*
 * Hosts SettingsFragment as the whole content area, through the framework fragment manager rather
 * than the support one.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen, showing SettingsFragment.
 */
public class FileExplorerPreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
