/*
 * Binds each FileInfo to a row: name, item count for folders, formatted date, size for files, an
 * icon loaded through FileIconLoader, and a checkbox image taken from SelectionManager's state. It
 * keeps its own reference to the list passed in, and getCount reads that list. Changes the owner
 * makes to the list therefore show after notifyDataSetChanged.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kk.kkfilemanager.FileIconLoader;
import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.Category.listener.CheckboxClickListener;
import com.kk.kkfilemanager.util.FileUtils;

import java.util.ArrayList;

public class ZipDocItemAdapter extends ArrayAdapter<FileInfo> {

	private Activity activity;
	private int layoutId;
	private ArrayList<FileInfo> items = null;
	private SelectionManager selectionManager;
	private final LayoutInflater inflater;
	private FileIconLoader iconLoader;
	
    public ZipDocItemAdapter(Context context, int layoutId,
            ArrayList<FileInfo> items, SelectionManager selectionManager) {
        super(context, layoutId, items);
        inflater = LayoutInflater.from(context);
        this.activity = (Activity) context;
        this.layoutId = layoutId;
        this.items = items;
        this.selectionManager = selectionManager;
        this.iconLoader = new FileIconLoader(activity);
    }
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
		// Recycled rows are reused as they are. Every field below is set on each call, so no value
		// from an earlier item remains.
		if(row == null) {
			row = inflater.inflate(layoutId, parent, false);
        }
        FileInfo item = getItem(position);
        FileUtils.setText(row, R.id.file_name, item.fileName);
        String countStr = "";
        // A folder with count 5 shows "(5)" and an empty size. A file shows no count and its
        // formatted size.
        if (item.isDir) {
            countStr = "(" + item.count + ")";
        }
        FileUtils.setText(row, R.id.file_count, countStr);
        String date = FileUtils.formatDate(activity, item.modifiedDate);
        FileUtils.setText(row, R.id.modified_time, date);
        String sizeStr = item.isDir ? "" : FileUtils.formatSize(item.fileSize);
        FileUtils.setText(row, R.id.file_size, sizeStr);
        ImageView fileImg = (ImageView) row.findViewById(R.id.file_image);
        // The image and checkbox carry the item as their tag so icon loading and the click
        // listener can find it.
        fileImg.setTag(item);
        ImageView fileCheckbox = (ImageView) row.findViewById(R.id.file_checkbox);
        View checkboxArea = row.findViewById(R.id.file_checkbox_area);
        // A new listener is attached on each bind, replacing the one from the row's previous item.
        checkboxArea.setOnClickListener(new CheckboxClickListener(activity, selectionManager));
        iconLoader.loadIcon(item, fileImg);
        // Selection is read back from SelectionManager by path each time, so the item's flag
        // always follows the manager.
        item.selected = selectionManager.isSelected(item.filePath);
        int id;
        if (item.selected) {
            id = R.drawable.btn_check_on_holo_light;
        } else {
            id = selectionManager.getSelectedFiles().size() == 0 ? R.drawable.btn_check_off_holo_light : R.drawable.btn_check_off_holo_light;
        }
        fileCheckbox.setImageResource(id);
        fileCheckbox.setTag(item);
		row.setSelected(item.selected);
        return row;
	}
    @Override
    public int getCount(){
    	// Reads the shared list's size on every call.
    	return items.size();
    }
}
