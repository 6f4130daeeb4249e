/*
 * Lets SelectionManager and CheckboxClickListener reach the fragment's list, views and UI thread
 * without knowing the fragment class.
 */
package com.kk.kkfilemanager.Category;

import android.view.View;

import com.kk.kkfilemanager.FileInfo;

import java.util.ArrayList;

/**
 * A fragment that lists files and shares them with its SelectionManager.
 */
public interface CategoryHost {

    void startScan();

    /**
     * Notifies the list; may be called from any thread.
     */
    void refreshList();

    void runOnUi(Runnable runnable);

    FileInfo getItem(int position);

    int getItemCount();

    View findViewById(int id);

    ArrayList<FileInfo> getItems();
}
