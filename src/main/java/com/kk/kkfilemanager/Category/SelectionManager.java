/*
 * Keys by filePath in a LinkedHashMap, so a rescanned FileInfo with the same path counts as
 * selected and iteration follows selection order.
 */
package com.kk.kkfilemanager.Category;

import com.kk.kkfilemanager.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The selected files of one CategoryHost, kept by path so they survive rescans and sorting.
 */
public class SelectionManager {

    private CategoryHost host;
    private LinkedHashMap<String, FileInfo> selectedFiles = new LinkedHashMap<String, FileInfo>();

    public SelectionManager(CategoryHost host) {
        this.host = host;
    }

    public CategoryHost getHost() {
        return host;
    }

    public boolean isSelected(String path) {
        return selectedFiles.containsKey(path);
    }

    /**
     * A copy, in selection order.
     */
    public List<FileInfo> getSelectedFiles() {
        // Copied so that callers may iterate while the selection changes.
        return new ArrayList<FileInfo>(selectedFiles.values());
    }

    /**
     * Selects the file, or unselects it when it was selected; returns the new state.
     */
    public boolean toggle(FileInfo file) {
        // remove returns the old entry; null means the path was not selected, so it becomes
        // selected. Example: the first call selects, the second unselects.
        file.selected = selectedFiles.remove(file.filePath) == null;
        if (file.selected)
            selectedFiles.put(file.filePath, file);
        return file.selected;
    }

    public void clear() {
        selectedFiles.clear();
    }
}
