/*
 * Backs the ViewPager with the fragments held in the tab list, one page per TabInfo in list order.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page for each tab, showing the tab's fragment.
 */
public class DocPagerAdapter extends FragmentPagerAdapter {

    private final List<TabInfo> tabs;

    public DocPagerAdapter(FragmentManager fragmentManager, List<TabInfo> tabs) {
        super(fragmentManager);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment stored in TabInfo, so the same instance is handed out each time the
        // pager asks.
        return tabs.get(position).fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
