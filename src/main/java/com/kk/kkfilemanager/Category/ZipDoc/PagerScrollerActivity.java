/*
 * Base activity for a tabbed document screen. onCreate tints the status bar, builds a custom
 * action bar, and then gives the layout's ViewPager and title strip the tabs and adapter that a
 * subclass supplies. Subclasses must fill tabs and adapter inside initTabs, because setupViewPager
 * reads both right after calling it. Paging and tab selection stay in step both ways: page events
 * update the indicator, and the indicator moves the pager when a tab is picked. A page change also
 * closes any open action mode.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.StatusBarTintHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class PagerScrollerActivity extends BaseCategoryActivity implements
        ViewPager.OnPageChangeListener {

    private ZipDocTitleIndicator titleIndicator;
    public ViewPager viewPager;
    protected DocPagerAdapter adapter;
    protected ArrayList<TabInfo> tabs;
    /**
     * Index of the page shown first. It stays 0 here, and setupViewPager checks it against the tab
     * count before using it.
     */
    private int defaultTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_fragment_pager);
		
		// The translucent-status flag only exists from KitKat on, so older devices skip it and get
		// only the tint view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarTintHelper systemBarTintManager = new StatusBarTintHelper(this);
        systemBarTintManager.setTintEnabled(true);
        systemBarTintManager.setTintResource(R.color.titlebar_color);
        final Window window = getWindow();
        final Class<? extends Window> clazz = window.getClass();
        // MIUI only: switch the status bar to dark mode; ignored elsewhere
        try {
			// Looks up a vendor window flag by reflection and sets it through setExtraFlags,
			// passing it as both value and mask. On any other system the class or method is
			// missing, the exception is swallowed and nothing changes.
			Class<?> layoutParams =
			    Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(),darkModeFlag, darkModeFlag);
		} catch (Exception e) {
		}
		// Both setups look up views in the inflated layout, so they must come after
		// setContentView.
		setupActionBar();
        setupViewPager();
        MobclickAgent.openActivityDurationTrack(false);
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		int options = ActionBar.DISPLAY_SHOW_TITLE;
		// A value of 0 with a mask of title plus home clears both options, leaving only the custom
		// view set below.
		actionBar.setDisplayOptions(0, options | ActionBar.DISPLAY_SHOW_HOME);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.myactionbar, null);
		actionBar.setCustomView(v);
		FrameLayout back = (FrameLayout) v.findViewById(R.id.back);
		TextView title = (TextView) v.findViewById(R.id.title);
			title.setText("Doc");
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				PagerScrollerActivity.this.finish();
			}
			
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PagerScrollerActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PagerScrollerActivity");
    }
	/**
	 * Must fill tabs and adapter. setupViewPager calls it before any of its own steps and uses
	 * both fields right after.
	 */
	protected abstract void initTabs();
	
	private void setupViewPager() {
		initTabs();
        this.viewPager = (ViewPager)findViewById(R.id.vPager);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.fragment_viewpager_margin));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        this.titleIndicator = (ZipDocTitleIndicator)findViewById(R.id.indicator_title);
        this.titleIndicator.setTabs(tabs, viewPager);
        try {
            // An index outside 0..size-1, or a null tabs list, is only printed, and the pager then
            // stays on its first page.
            if (defaultTab < 0 || defaultTab >= tabs.size()) {
                Log.v("default", String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();
            } else {
                titleIndicator.setDefaultTab(defaultTab);
                viewPager.setCurrentItem(defaultTab);
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Turns the page position into a pixel offset across all pages. For example, width 1080,
        // margin 16, position 1 and 200 px into the swipe gives 1096 * 1 + 200 = 1296. The
        // indicator only redraws on this call and does not read the value.
        titleIndicator.updateScrollOffset(((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels));
    }

    @Override
    public void onPageSelected(int position) {
        titleIndicator.setCurrentTab(position);
        // Ends any open action mode whenever another page is selected.
        ActionMode mActionMode = getActionMode();
        if (mActionMode != null)
            mActionMode.finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Flags changed on the attributes object take effect only once the object is written back
        // to the window.
        win.setAttributes(winParams);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // The home item closes the screen. Other items go to the superclass, and its result is
            // returned.
            case android.R.id.home:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
}
