/*
 * Lists the APK files found in the MediaStore files table, using an ApkAdapter that shares the
 * apkList object. loadApks runs queryApks on a new thread, which first clears the visible list on
 * the UI thread. It then queries paths ending in ".apk" and builds FileInfo objects with their
 * install state. The result is posted to the handler, which refills apkList, hides the scanning
 * indicator, sorts by date and toggles the empty view. A package broadcast receiver registered in
 * onCreateView triggers a rescan on install, change or removal, and onResume loads once while the
 * static needsLoad flag is set. Menu sorting reorders the list in place only after loaded has been
 * set. As a CategoryHost, the fragment gives the SelectionManager access to the list, views, UI
 * thread and activity launching.
 */
package com.kk.kkfilemanager.Category.apk.apkbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.CategoryHost;
import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkFragment extends Fragment implements CategoryHost {
	/**
	 * The flag is static and so shared by all instances. onCreateView sets it and onResume clears
	 * it before loading, so one load happens on the first resume after each view creation.
	 */
	public static boolean needsLoad = true;
	/**
	 * This is static and written by the sort actions below.
	 */
	public static int sortMode = 0;
	private View rootView;
	public ApkAdapter adapter;
	/**
	 * This is the same object the adapter holds. It is changed on the UI thread through the
	 * handler, the menu and runOnUi, and on the worker thread only indirectly through those posts.
	 */
	private ArrayList<FileInfo> apkList = new ArrayList<FileInfo>();
	private Activity activity;
	private SelectionManager selectionManager;
	private ListView listView;
	private View scanningView;
	private PackageReceiver receiver;
	/**
	 * This is set true on the worker thread once the query finishes and false when a package
	 * broadcast arrives. Menu sorting is skipped while it is false.
	 */
	private boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.category_layout, null);
		// The SelectionManager receives this fragment as its CategoryHost, so it reads items and
		// refreshes through the methods at the end of the class.
		selectionManager = new SelectionManager(this);
		scanningView = rootView.findViewById(R.id.scanning);
		listView = (ListView) rootView.findViewById(R.id.category);
		adapter = new ApkAdapter(activity,
				R.layout.file_browser_item, apkList, selectionManager);
		listView.setAdapter(adapter);
		
		needsLoad = true;
		
		registerPackageReceiver();
		return rootView;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApkFragment");
		Log.i("onResume",  needsLoad+"");
		if (needsLoad) {
			needsLoad = false;
			loadApks();
		}

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApkFragment");
	}

	/**
	 * Package broadcasts carry "package:" data URIs. Without addDataScheme("package") the filter
	 * would not match them.
	 */
	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");

		// Unregistering any earlier receiver keeps repeated onCreateView calls from leaving two
		// receivers that would each trigger a rescan.
		if (receiver != null) activity.unregisterReceiver(receiver);
		receiver = new PackageReceiver();
		activity.registerReceiver(receiver, filter);
	}

	private class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any add, change or removal can alter install states, so the whole list is queried
			// again instead of patching one entry.
			loaded = false;
			setScanningVisible(true);
			loadApks();
		}

	}

	/**
	 * This runs on the worker thread started by loadApks and returns a new list, leaving the
	 * shared apkList to be filled by the handler.
	 */
	private List<FileInfo> queryApks() {
		List<FileInfo> apks = new ArrayList<FileInfo>();
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DATE_MODIFIED };
		// The adapter reads apkList on the UI thread, so it is cleared there too.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				apkList.clear();
				adapter.notifyDataSetChanged();
			}
		});
		// The LIKE pattern matches DATA values that end in ".apk". SQLite's LIKE ignores ASCII
		// case, so ".APK" matches too. The newest-first order is replaced by the handler's
		// sortByDate.
		Cursor cursor = activity.getContentResolver().query(uri, projection,
				MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'", null,
				MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Index 1 is DATA in the projection above, which holds the file path.
				String filepath = cursor.getString(1);
				FileInfo fileInfo = FileUtils
						.getFileInfo(filepath);
				// Paths for which FileUtils returns no FileInfo are dropped from the result.
				if (fileInfo != null) {
					fileInfo.installState = FileUtils.getInstallState(fileInfo.filePath, activity
							.getPackageManager());
					apks.add(fileInfo);
				}
			}
			cursor.close();
		}
		return apks;
	}

	private void setEmptyViewVisible(boolean visible) {
		if (rootView != null) {
			View emptyContainer = rootView
					.findViewById(R.id.empty_view);
			View emptyView = rootView.findViewById(R.id.iv_empty);
			View emptyText = rootView.findViewById(R.id.tv_empty);
			// All three empty-state views must exist before any of them is toggled.
			if(emptyContainer!=null&&emptyView!=null&&emptyText!=null){
				emptyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
				emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
				emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			
		}
	}

	public void setScanningVisible(boolean visible) {
		if (scanningView != null) {
			scanningView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.apk_sort_menu, menu);
		// Group 0 is made exclusively checkable, so only one sort item shows as checked at a time.
		menu.setGroupCheckable(0, true, true);
		menu.findItem(R.id.action_sort_by_install).setVisible(true);
		//设置title的字体颜色大小
		String name = getResources().getString(R.string.sort_by_name);
		String size = getResources().getString(R.string.sort_by_size);
		String date = getResources().getString(R.string.sort_by_date);
		String instal = getResources().getString(R.string.sort_by_install);
	
		// Each of the four titles gets the same three spans: 14 dip text, colour 0xFF4D4D4D and
		// normal style.
		SpannableString spanString = new SpannableString(name);
		//设置大小
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);
		spanString.setSpan(ass, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置颜色
		ForegroundColorSpan fcs = new ForegroundColorSpan(0xFF4D4D4D);
		spanString.setSpan(fcs, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置是否粗体
		StyleSpan ss = new StyleSpan(Typeface.NORMAL);
		spanString.setSpan(ss, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		menu.findItem(R.id.action_sort_by_name).setTitle(spanString);
		
		spanString = new SpannableString(size);
		ass = new AbsoluteSizeSpan(14,true);
		spanString.setSpan(ass, 0, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置颜色
		fcs = new ForegroundColorSpan(0xFF4D4D4D);
		spanString.setSpan(fcs, 0, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置是否粗体
		ss = new StyleSpan(Typeface.NORMAL);
		spanString.setSpan(ss, 0, size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		menu.findItem(R.id.action_sort_by_size).setTitle(spanString);
		
		spanString = new SpannableString(date);
		ass = new AbsoluteSizeSpan(14,true);
		spanString.setSpan(ass, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置颜色
		fcs = new ForegroundColorSpan(0xFF4D4D4D);
		spanString.setSpan(fcs, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置是否粗体
		ss = new StyleSpan(Typeface.NORMAL);
		spanString.setSpan(ss, 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		menu.findItem(R.id.action_sort_by_date).setTitle(spanString);
		
		spanString = new SpannableString(instal);
		ass = new AbsoluteSizeSpan(14,true);
		spanString.setSpan(ass, 0, instal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置颜色
		fcs = new ForegroundColorSpan(0xFF4D4D4D);
		spanString.setSpan(fcs, 0, instal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置是否粗体
		ss = new StyleSpan(Typeface.NORMAL);
		spanString.setSpan(ss, 0, instal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		menu.findItem(R.id.action_sort_by_install).setTitle(spanString);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_sort_by_name: {
			// Before the first load finishes there is nothing to sort, but the item is still
			// marked checked below.
			if (loaded) {
				sortByName();
				Log.i("AppApkActivity", "sort_by_name");
				this.notifyAdapterChanged();
			}
			item.setChecked(true);
			break;
		}
		case R.id.action_sort_by_size: {
			if (loaded) {
				sortBySize();
				sortMode = 1;
				Log.i("AppApkActivity", "sort_by_data_size");
				this.notifyAdapterChanged();
			}
			item.setChecked(true);
			break;
		}
		case R.id.action_sort_by_date: {
			if (loaded) {
				sortByDate();
				sortMode = 2;
				Log.i("AppApkActivity", "sort_by_data_size");
				this.notifyAdapterChanged();
			}
			item.setChecked(true);
			break;
		}
		case R.id.action_sort_by_install: {
			if (loaded) {
				sortByInstallStatus();
				sortMode = 3;
				Log.i("AppApkActivity", "sort_by_install");
				this.notifyAdapterChanged();
			}
			item.setChecked(true);
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
	}

	private void notifyAdapterChanged() {
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	public void sortByName() {// 根据文件名进行排序
		sortMode = 1;
		// Collator compares names by the default locale's rules instead of raw character codes.
		Collections.sort(apkList, new Comparator<FileInfo>() {
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(FileInfo object1, FileInfo object2) {
				return this.compareItems(object1, object2);
			}

			public int compareItems(FileInfo object1, FileInfo object2) {
				return this.collator.compare(object1.fileName,
						object2.fileName);
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void sortBySize() {// 根据大小进行排序
		Collections.sort(apkList, new Comparator<FileInfo>() {

			@Override
			public int compare(FileInfo object1, FileInfo object2) {
				return this.compareItems(object1, object2);
			}

			public int compareItems(FileInfo object1, FileInfo object2) {
				// The sizes are subtracted in reverse order for a descending sort. compareLong
				// reduces the long difference to its sign instead of narrowing it to int. For
				// sizes 5000 and 3000 the difference is 3000 - 5000 = -2000, which gives -1, so
				// the 5000 file comes first.
				return compareLong(object2.fileSize - object1.fileSize);
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void sortByDate() {// 根据修改时间进行排序
		Collections.sort(apkList, new Comparator<FileInfo>() {

			@Override
			public int compare(FileInfo object1, FileInfo object2) {
				return this.compareItems(object1, object2);
			}

			public int compareItems(FileInfo object1, FileInfo object2) {
				// The same reversed subtraction puts the newest modified date first.
				return compareLong(object2.modifiedDate - object1.modifiedDate);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * This is a stable partition: entries with installState 0 go last and every other state goes
	 * first, each group keeping its current order. For example [A(0), B(1), C(2)] becomes [B, C,
	 * A].
	 */
	public void sortByInstallStatus() {
		List<FileInfo> installed = new ArrayList<FileInfo>();
		List<FileInfo> unInstall = new ArrayList<FileInfo>();
		for (FileInfo fileInfo : apkList) {
			if (fileInfo.installState == 0) {
				unInstall.add(fileInfo);
			} else {
				installed.add(fileInfo);
			}
		}
		apkList.clear();
		apkList.addAll(installed);
		apkList.addAll(unInstall);
		adapter.notifyDataSetChanged();
	}

	private int compareLong(long l) {
		return l > 0 ? 1 : l < 0 ? -1 : 0;
	}

	public void onDestroy() {
		super.onDestroy();
		// Removing the pending messages stops a scan that finishes after destroy from touching the
		// list and views.
		activity.unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public int getItemCount() {
		return apkList.size();
	}

	@Override
	public void startScan() {
		loadApks();
	}

	public void loadApks() {
		// Each call starts its own thread, and loaded is set before the result is posted.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<FileInfo> files = queryApks();
				loaded = true;
				Message m = new Message();
				m.what = MSG_QUERY_APKS;
				m.obj = files;
				handler.sendMessage(m);
			}

		}).start();
	}
	
	//接收扫描结果并按修改时间排序
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY_APKS: {
				// A null obj leaves the current contents, but the scanning view is still hidden
				// and the empty state is recomputed.
				if (msg.obj != null) {
					apkList.clear();
					apkList.addAll((ArrayList<FileInfo>) msg.obj);
				}
				setScanningVisible(false);
				// Whatever order the query returned, a fresh load is always shown newest first.
				sortByDate();

				adapter.notifyDataSetChanged();

				if (apkList.size() == 0) {
					setEmptyViewVisible(true);
				} else {
					setEmptyViewVisible(false);
				}
				break;
			}
			default:
				break;
			}
		}

	};

	@Override
	public void runOnUi(Runnable r) {
		activity.runOnUiThread(r);
	}

	@Override
	public void refreshList() {
		// Callers may be on any thread, so the notify is posted to the UI thread.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public FileInfo getItem(int index) {
		// An index outside 0 to size - 1 returns null instead of throwing.
		return (index >= 0 && index <= apkList.size() - 1 ? apkList.get(index)
				: null);
	}

	@Override
	public ArrayList<FileInfo> getItems() {
		// This returns the live list, not a copy, so changes made through it show in the adapter.
		return apkList;
	}

	@Override
	public View findViewById(int viewResId) {
		// rootView is set in onCreateView, so this may only be called after the view exists.
		return rootView.findViewById(viewResId);
	}

	@Override
	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}
	
	private static final int MSG_QUERY_APKS = 1;
}
