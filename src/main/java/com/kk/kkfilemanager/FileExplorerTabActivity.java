/*
 * Supplies the two tabs and their adapter to PagerScrollerActivity, and opens the settings screen
 * from the options menu.
 */
package com.kk.kkfilemanager;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.kk.kkfilemanager.Category.ZipDoc.DocPagerAdapter;
import com.kk.kkfilemanager.Category.ZipDoc.PagerScrollerActivity;
import com.kk.kkfilemanager.Category.ZipDoc.TabInfo;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocFragment;
import com.kk.kkfilemanager.Category.apk.apkbrowser.ApkFragment;

import java.util.ArrayList;

/**
 * The main screen: documents and APK files in two tabs.
 */
public class FileExplorerTabActivity extends PagerScrollerActivity {

    @Override
    protected void initTabs() {
        // Each TabInfo index equals its list position, which both the pager and the tab indicator
        // rely on.
        tabs = new ArrayList<TabInfo>();
        tabs.add(new TabInfo(0, getString(R.string.tab_documents), new ZipDocFragment()));
        tabs.add(new TabInfo(1, getString(R.string.tab_apk), new ApkFragment()));
        adapter = new DocPagerAdapter(getSupportFragmentManager(), tabs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds main_menu and keeps the superclass's result, so the menu is still shown as the
        // superclass decides.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, FileExplorerPreferenceActivity.class));
            // True marks the settings item as handled; other items go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
