/*
 * Finds the storage volumes from the app's external files folders and reports the sizes of the
 * first built-in or removable one.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.kk.kkfilemanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One storage volume: its root path and whether it can be removed (an SD card).
 */
public class StorageLoader {

    public final String path;
    public final boolean removable;

    public StorageLoader(String path, boolean removable) {
        this.path = path;
        this.removable = removable;
    }

    /**
     * Each volume holds one of the app's external files folders, so their roots are the volumes.
     */
    public static List<StorageLoader> getStorageList(Context context) {
        List<StorageLoader> storages = new ArrayList<StorageLoader>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // A volume that is not mounted gives null.
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            // Example: /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0; a
            // path without the marker, or one starting with it, is kept whole.
            int end = path.indexOf("/Android/data/");
            storages.add(new StorageLoader(end > 0 ? path.substring(0, end) : path,
                    Environment.isExternalStorageRemovable(dir)));
        }
        return storages;
    }

    /**
     * The first volume whose removable flag equals external, with its sizes, or null.
     */
    public static FileUtils.StorageInfo getStorage(List<StorageLoader> storages, boolean external) {
        for (StorageLoader storage : storages) {
            // external true picks the first removable volume, false the first built-in one.
            if (storage.removable == external) {
                StatFs stat = new StatFs(storage.path);
                FileUtils.StorageInfo info = new FileUtils.StorageInfo();
                info.path = storage.path;
                // Read at call time; free is the bytes available to apps, which can be less than
                // the file system's free blocks.
                info.total = stat.getTotalBytes();
                info.free = stat.getAvailableBytes();
                return info;
            }
        }
        // null when no volume matches, for example when no SD card is mounted.
        return null;
    }
}
