/*
 * Builds one header view per tab. DocPagerAdapter pages by list position while the header's id
 * carries index, so index has to equal the tab's position in the list.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

/**
 * A pager tab: its index, title and fragment.
 */
public class TabInfo {

    public final int index;
    public final String title;
    public final Fragment fragment;

    public TabInfo(int index, String title, Fragment fragment) {
        this.index = index;
        this.title = title;
        this.fragment = fragment;
    }

    /**
     * The view's id is the tab's index, which ZipDocTitleIndicator.onClick reads.
     */
    public View createTabView(LayoutInflater inflater, ViewGroup parent) {
        TextView tabView = new TextView(inflater.getContext());
        tabView.setId(index);
        tabView.setText(title);
        tabView.setGravity(Gravity.CENTER);
        // The selected tab shows in the title bar colour, the others in grey.
        tabView.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{parent.getResources().getColor(R.color.titlebar_color),
                        parent.getResources().getColor(R.color.file_item_time)}));
        // A width of 0 with weight 1 makes every tab share the row equally; for example, two tabs
        // take half each.
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return tabView;
    }
}
