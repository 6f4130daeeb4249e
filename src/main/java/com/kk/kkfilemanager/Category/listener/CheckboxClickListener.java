/*
 * Turns a tap on a row's checkbox area into a selection change, then brings the checkbox image,
 * the activity's action mode title and the host list into step, in that order.
 */
package com.kk.kkfilemanager.Category.listener;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.SelectionManager;
import com.kk.kkfilemanager.FileInfo;
import com.kk.kkfilemanager.R;

/**
 * Click listener of a row's checkbox area. Toggles the row's FileInfo (the checkbox's tag) and
 * keeps the activity's selection action mode in step: it shows the count and ends when nothing is
 * selected.
 */
public class CheckboxClickListener implements View.OnClickListener {

    private Activity activity;
    private SelectionManager selectionManager;

    public CheckboxClickListener(Activity activity, SelectionManager selectionManager) {
        this.activity = activity;
        this.selectionManager = selectionManager;
    }

    @Override
    public void onClick(View v) {
        // Searches the tapped view and its children, so the listener works whether it is set on
        // the checkbox or on a parent around it.
        ImageView checkbox = (ImageView) v.findViewById(R.id.file_checkbox);
        FileInfo file = (FileInfo) checkbox.getTag();
        boolean selected = selectionManager.toggle(file);
        checkbox.setImageResource(selected ? R.drawable.btn_check_on_holo_light
                : R.drawable.btn_check_off_holo_light);
        updateActionMode();
        // The host refresh comes last so that rows redraw with the selection and action mode
        // already updated.
        selectionManager.getHost().refreshList();
    }

    private void updateActionMode() {
        // Other activities keep no action mode, so only the checkbox and the list change there.
        if (!(activity instanceof BaseCategoryActivity))
            return;
        final BaseCategoryActivity categoryActivity = (BaseCategoryActivity) activity;
        ActionMode mode = categoryActivity.getActionMode();
        // The count is the selection after the toggle: selecting a first file gives 1 and starts
        // the bar, and unselecting the last gives 0 and ends it.
        int count = selectionManager.getSelectedFiles().size();
        if (count == 0) {
            // onDestroyActionMode below does the rest
            if (mode != null)
                mode.finish();
            return;
        }
        if (mode == null) {
            mode = activity.startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // True lets the bar show; it has no menu items, so the other callbacks do
                    // nothing.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // closed by the user, by a page change or by the last unselect
                    categoryActivity.setActionMode(null);
                    selectionManager.clear();
                    selectionManager.getHost().refreshList();
                }
            });
            // startActionMode may refuse and return null
            if (mode == null)
                return;
            // Stored so that later clicks update this bar instead of starting another one.
            categoryActivity.setActionMode(mode);
        }
        // Example: with three files selected, the title is selected_count formatted with 3.
        mode.setTitle(activity.getString(R.string.selected_count, count));
    }
}
