/*
 * Lists document files found on external storage. startScan queries MediaStore on a background
 * thread and posts the list to a main-thread handler. The handler replaces the shared items list,
 * sorts it by date, and refreshes the adapter and empty view. The sort menu re-sorts that same
 * list in place, but only once a scan has finished. As a CategoryHost the fragment exposes the
 * live list and its root view to the SelectionManager and adapter built in onCreateView. The
 * adapter must exist before startScan runs, since the handler sorts and notifies through it.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.MainPage.FileTypeResolver;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.CategoryHost;
import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.util.FileSorter;
import com.kk.kkfilemanager.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZipDocFragment extends Fragment implements CategoryHost{
	private View rootView;
	public ListView listView;
	public View scanningView;
	private Activity activity;
	private SelectionManager selectionManager;
	/**
	 * Shared by reference with the adapter, so it is changed in place and never replaced.
	 */
	private ArrayList<FileInfo> items = new ArrayList<FileInfo>();
	private ZipDocItemAdapter adapter;
	/**
	 * Set false when a scan starts and true when its result arrives. Sort menu items do not
	 * reorder anything while it is false.
	 */
	private boolean loaded = false;
	/**
	 * Created on the thread that constructs the fragment, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// A null list keeps the previous items but still ends the scanning state.
				if (msg.obj != null) {
	                items.clear();
	                items.addAll((ArrayList<FileInfo>) msg.obj);
	            }
	            loaded = true;
	            hideScanning();
	            // Every finished scan resets the order to date, whatever sort item was checked
	            // before.
	            FileSorter.sortByDate(items, adapter);
	            adapter.notifyDataSetChanged();
	            if (items.size() == 0) {
	                setEmptyVisible(true);
	            } else {
	                setEmptyVisible(false);
	            }
	            break;
			}
        }
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		activity = getActivity();
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		rootView =inflater.inflate(R.layout.category_layout, null);
		scanningView = rootView.findViewById(R.id.scanning);
		listView = (ListView)rootView.findViewById(R.id.category);
        selectionManager = new SelectionManager(this);
		adapter = new ZipDocItemAdapter(activity,R.layout.file_browser_item,items,selectionManager);
        listView.setAdapter(adapter);
        startScan();
        return rootView;
	}
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocFragment");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DocFragment");
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.apk_sort_menu, menu); 
        // Group 0 is made exclusive, so checking one sort item unchecks the others in that group.
        menu.setGroupCheckable(0, true, true);
        String sortName = getResources().getString(R.string.sort_by_name);
        String sortSize = getResources().getString(R.string.sort_by_size);
        String sortDate = getResources().getString(R.string.sort_by_date);
        SpannableString ssi1  = new SpannableString(sortName);
        // Each sort title gets the same look: 14 dp text (the true flag makes the size
        // density-independent), dark gray, normal style.
        ssi1.setSpan(new AbsoluteSizeSpan(14, true), 0, sortName.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi1.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortName.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi1.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortName.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_name).setTitle(ssi1);
        SpannableString ssi2 = new SpannableString(sortSize);
        ssi2.setSpan(new AbsoluteSizeSpan(14, true), 0, sortSize.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi2.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortSize.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi2.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortSize.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_size).setTitle(ssi2);
        SpannableString ssi3 = new SpannableString(sortDate);
        ssi3.setSpan(new AbsoluteSizeSpan(14, true), 0, sortDate.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi3.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortDate.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssi3.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortDate.length(), SpannedString.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_date).setTitle(ssi3);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort items report the event as handled even when no sort ran, and the item is checked
        // either way.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_sort_by_name:
                if (loaded) FileSorter.sortByName(items,adapter);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_size:
                if (loaded) FileSorter.sortBySize(items,adapter);
                item.setChecked(true);
                break;
            case R.id.action_sort_by_date:
                if (loaded) FileSorter.sortByDate(items,adapter);
                item.setChecked(true);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
    
    /**
     * Runs on the scan thread. The selection is built from the document extension set. Only column
     * 1, the file path, is read, and paths that FileUtils cannot turn into a FileInfo are dropped.
     * A null cursor gives an empty list.
     */
    private List<FileInfo> loadFiles() {
        List<FileInfo> result = new ArrayList<FileInfo>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = FileTypeResolver.buildSelection(FileUtils.docTypes.iterator());
        String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED };
        ContentResolver cr = activity.getContentResolver();
        // Rows arrive newest first, though the handler sorts them again on arrival.
        Cursor c = cr.query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        while (c != null && c.moveToNext()) {
        	FileInfo fileInfo = FileUtils.getFileInfo(c.getString(1));
        	if(fileInfo != null){
        		result.add(fileInfo);
        	}
        }
        if (c != null) {
            c.close();
        }
        return result;
	}
    
    private void setEmptyVisible(boolean visisble) {
        View iv, tv, emptyView;
        emptyView = rootView.findViewById(R.id.empty_view);
        iv = rootView.findViewById(R.id.iv_empty);
        tv = rootView.findViewById(R.id.tv_empty);
        // Does nothing if the layout lacks any of the three empty-state views.
        if (emptyView == null || iv == null || tv == null) return;
        emptyView.setVisibility(visisble ? View.VISIBLE : View.GONE);
        iv.setVisibility(visisble ? View.VISIBLE : View.GONE);
        tv.setVisibility(visisble ? View.VISIBLE : View.GONE);
    }

    public void hideScanning() {
        if(scanningView != null)
        	scanningView.setVisibility(View.GONE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending scan result so the handler does not touch the views of a destroyed
        // fragment. The scan thread itself still runs to the end.
        handler.removeCallbacksAndMessages(null);
    }

	@Override
	public void startScan() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Each call starts a new thread. Results of overlapping scans arrive one after
				// another, and the last one replaces the list.
				loaded =false;
				List<FileInfo> fileList = loadFiles();
		        Message msg = new Message();
		        msg.what = 1;
		        msg.obj = fileList;
		        handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void refreshList() {
		// Posts to the UI thread so that callers on worker threads can request a redraw.
		runOnUi(new Runnable(){
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void runOnUi(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	@Override
	public FileInfo getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the current list.
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public View findViewById(int id) {
		// Valid only after onCreateView has set rootView.
		return rootView.findViewById(id);
	}

	@Override
	public ArrayList<FileInfo> getItems() {
		// Returns the live list, not a copy. Changes to it show in the adapter on the next notify.
		return items;
	}
}
