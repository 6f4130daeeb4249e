/*
 * Three in-place sorts on FileInfo fields, each ending with notifyDataSetChanged, so call them on
 * the UI thread with the list the adapter shows.
 */
package com.kk.kkfilemanager.util;

import android.widget.BaseAdapter;

import com.kk.kkfilemanager.FileInfo;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place, then notifies the adapter that shows it.
 */
public class FileSorter {

    public static void sortByName(List<FileInfo> list, BaseAdapter adapter) {
        // Collator orders names by the device locale, so case and accents sort by language rules
        // rather than by char codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                return collator.compare(lhs.fileName, rhs.fileName);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Largest first.
     */
    public static void sortBySize(List<FileInfo> list, BaseAdapter adapter) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                // The arguments are swapped for descending order; Long.compare avoids the overflow
                // that a subtraction cast to int could hit.
                return Long.compare(rhs.fileSize, lhs.fileSize);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Newest first.
     */
    public static void sortByDate(List<FileInfo> list, BaseAdapter adapter) {
        // Collections.sort is stable, so files with equal dates keep their previous order.
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                return Long.compare(rhs.modifiedDate, lhs.modifiedDate);
            }
        });
        adapter.notifyDataSetChanged();
    }
}
