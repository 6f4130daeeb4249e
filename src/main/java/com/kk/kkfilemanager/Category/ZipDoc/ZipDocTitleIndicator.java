/*
 * Horizontal strip of tab views kept in step with a ViewPager. setTabs inflates one view per
 * TabInfo and listens for taps. setCurrentTab moves the selected state from the old child to the
 * new one and moves the pager to match. The activity calls setCurrentTab from onPageSelected, so
 * both directions meet here.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class ZipDocTitleIndicator extends LinearLayout implements View.OnClickListener {

    private ViewPager viewPager;

    private LayoutInflater inflater;
    private int currentTab = 0;
    private int tabCount = 0;

    public ZipDocTitleIndicator(Context context, AttributeSet ats) {
        super(context, ats);
        inflater = ((Activity) context).getLayoutInflater();
    }

    public void setTabs(List<TabInfo> tabs, ViewPager viewPager) {
        this.viewPager = viewPager;
        setWillNotDraw(false);
        tabCount = tabs.size();
        // With one tab or none, no views are added and no tab is selected.
        if (tabCount > 1) {
            for (int i = 0; i < tabCount; ++i) {
                View tabView;
                TabInfo tab = tabs.get(i);
                tabView = tab.createTabView(inflater, this);
                ((LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                tabView.setOnClickListener(this);
                addView(tabView);
            }
            setCurrentTab(currentTab);
        }
    }

    public void updateScrollOffset(int x) {
       invalidate();
    }

    public void setCurrentTab(int idx) {
        getChildAt(currentTab).setSelected(false);
        this.currentTab = idx;
        getChildAt(currentTab).setSelected(true);
        invalidate();
        // Moves the pager only when it shows another page, since onPageSelected calls back here
        // with the page it just selected.
        if (viewPager.getCurrentItem() != idx) {
            viewPager.setCurrentItem(idx);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view's id is used as the tab index.
        setCurrentTab(v.getId());
    }
    
    public void setDefaultTab(int index){
        // Only stores the index. No child's selected state changes until the next setCurrentTab.
        currentTab = index;
    }
    
}
