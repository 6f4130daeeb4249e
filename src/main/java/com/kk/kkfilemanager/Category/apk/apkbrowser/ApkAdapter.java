/*
 * Binds each FileInfo of a list into a recycled row view for the APK list. Each row shows the
 * name, a child count for directories, the formatted modified time, the size, an installed or
 * not-installed label, an icon loaded through FileIconLoader, and a checkbox whose state comes
 * from the SelectionManager. The list passed in is kept by reference and counted directly, so
 * changes the owner makes to it appear after notifyDataSetChanged. The context must be an
 * Activity, because it is cast to one.
 */
package com.kk.kkfilemanager.Category.apk.apkbrowser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.Category.listener.CheckboxClickListener;
import com.kk.kkfilemanager.FileIconLoader;
import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.util.FileUtils;

import java.util.List;

public class ApkAdapter extends ArrayAdapter<FileInfo> {
	/**
	 * This is the same list object handed to the superclass, and getCount reads its size directly.
	 */
	private List<FileInfo> apks;
	private final LayoutInflater inflater;
    private FileIconLoader mFileIconLoader;
    private Activity activity;
	private int layout;
	private SelectionManager selectionManager;

	public ApkAdapter(Context context, int resource, List<FileInfo> objects, SelectionManager selectionManager) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.apks = objects;
		// The cast throws ClassCastException if the context is not an Activity.
		this.activity = (Activity) context;
		mFileIconLoader = new FileIconLoader(activity);
		layout = resource;
		this.selectionManager = selectionManager;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so a new one is inflated without
		// attaching it to the parent; otherwise the old row is rebound in place.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layout, parent, false);
		}
		FileInfo fileInfo = getItem(position);
		FileUtils.setText(convertView, R.id.file_name, fileInfo.fileName);
		FileUtils.setText(convertView, R.id.file_count,
				fileInfo.isDir ? "(" + fileInfo.count + ")" : "");
		FileUtils.setText(convertView, R.id.modified_time,
				FileUtils.formatDate(activity,
						fileInfo.modifiedDate));
		FileUtils.setText(convertView, R.id.file_size, fileInfo.isDir ? ""
				: FileUtils.formatSize(fileInfo.fileSize));
		setInstalledText(fileInfo, convertView, R.id.installed);
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.file_image);
		// Tagging the icon with the current FileInfo means a recycled view always carries the item
		// it now shows.
		icon.setTag(fileInfo);
		ImageView checkbox = (ImageView) convertView
				.findViewById(R.id.file_checkbox);

		{
			View checkboxContainer = convertView
					.findViewById(R.id.file_checkbox_area);
			// A new listener is attached on every bind, replacing the one from the row's previous
			// item.
			checkboxContainer
					.setOnClickListener(new CheckboxClickListener(
							activity, selectionManager));
		}
		mFileIconLoader.loadIcon(fileInfo, icon);

		// The selected flag is recomputed from the SelectionManager by path on every bind and
		// overwrites the FileInfo field, so selection follows the file through reloads and
		// re-sorts.
		fileInfo.selected = selectionManager.isSelected(fileInfo.filePath);
		checkbox
				.setImageResource(fileInfo.selected ? 
								 R.drawable.btn_check_on_holo_light
								 : selectionManager.getSelectedFiles()
										.size() == 0 ? R.drawable.btn_check_off_holo_light
										: R.drawable.btn_check_off_holo_light);

		checkbox.setTag(fileInfo);
		convertView.setSelected(fileInfo.selected);

		return convertView;
	}

	/**
	 * An installState of exactly 1 shows the installed text in the time colour, and any other
	 * value shows the not-installed text. A layout without the view is skipped by the null check.
	 */
	private void setInstalledText(FileInfo fileInfo, View convertView,
			int viewResId) {
		TextView installed = (TextView) convertView
				.findViewById(viewResId);
		if (installed != null) {
			if (fileInfo.installState == 1) {
				installed.setTextColor(activity.getResources()
						.getColor(R.color.file_item_time));
				installed.setText(R.string.apk_installed);
			} else {
				installed.setTextColor(activity.getResources()
						.getColor(R.color.apk_not_installed));
				installed.setText(R.string.apk_not_installed);
			}
		}
	}

	public int getCount() {
		return this.apks.size();
	}
}
