/*
 * Holds the single selection bar so that listeners can reuse it rather than start a second one.
 */
package com.kk.kkfilemanager.Category;

import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

/**
 * Keeps the action mode (the selection bar) that is shown now, null when none.
 */
public class BaseCategoryActivity extends FragmentActivity {

    /**
     * Set and cleared by CheckboxClickListener.
     */
    private ActionMode actionMode;

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }
}
