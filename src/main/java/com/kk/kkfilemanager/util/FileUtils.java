/*
 * Static helpers that turn paths into names, extensions, mime types and FileInfo records, format
 * dates and sizes for rows, and compare an APK with the installed package of the same name; they
 * keep no state.
 */
package com.kk.kkfilemanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.kk.kkfilemanager.FileInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtils {

    /**
     * Document extensions, lower case.
     */
    public static final Set<String> docTypes = new HashSet<String>(Arrays.asList(
            "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"));

    public static class StorageInfo {
        public String path;
        /** bytes */
        public long total;
        public long free;
    }

    /**
     * The part of the file name after its last dot, as written; "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        // Only the name part is searched, so dots in folder names are ignored. Example:
        // a/b.c/archive.tar.gz gives gz, and .hidden gives hidden.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no separator, so the whole path is returned.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static String getMimeType(String path) {
        return MimeUtils.getMimeType(getExtension(path));
    }

    /**
     * null when the file does not exist.
     */
    public static FileInfo getFileInfo(String path) {
        File file = new File(path);
        if (!file.exists())
            return null;
        FileInfo info = new FileInfo();
        info.fileName = file.getName();
        info.filePath = path;
        info.fileSize = file.length();
        // Milliseconds to seconds, matching modifiedDate and MediaStore's date_modified.
        info.modifiedDate = file.lastModified() / 1000;
        info.isDir = file.isDirectory();
        if (info.isDir) {
            // list() is null for a folder that cannot be read
            String[] children = file.list();
            info.count = children == null ? 0 : children.length;
        }
        return info;
    }

    public static File findFile(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        if (textView != null)
            textView.setText(text);
    }

    /**
     * Date and time of the given seconds since 1970, in the system's formats.
     */
    public static String formatDate(Context context, long seconds) {
        // Seconds back to milliseconds for Date.
        Date date = new Date(seconds * 1000);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * e.g. "512 B", "1.5 KB", "2.00 MB", "1.25 GB".
     */
    public static String formatSize(long bytes) {
        // The thresholds are powers of 1024. Example: 1536 gives 1.5 KB and 2097152 gives 2.00 MB.
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        // 1024 * 1024 * 1024 still fits in an int, and it is widened to long for the comparison
        // with bytes.
        if (bytes < 1024 * 1024 * 1024)
            return String.format(Locale.US, "%.2f MB", bytes / (1024f * 1024));
        return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024 * 1024));
    }

    /**
     * 0 not installed (or unreadable APK), 1 installed at the APK's versionCode, 2 installed at
     * another version.
     */
    public static int getInstallState(String apkPath, PackageManager pm) {
        PackageInfo apk = pm.getPackageArchiveInfo(apkPath, 0);
        if (apk == null)
            return 0;
        try {
            PackageInfo installed = pm.getPackageInfo(apk.packageName, 0);
            // Only versionCode is compared; the same code gives 1, and any other gives 2, whether
            // older or newer.
            return installed.versionCode == apk.versionCode ? 1 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            // The APK parses, but its package is not installed.
            return 0;
        }
    }

    /**
     * Starts su so the system asks the user for root; does not wait for it.
     */
    public static void requestRoot() {
        try {
            // The returned Process is not kept or waited on; an IOException, for example when
            // there is no su binary, is only printed.
            Runtime.getRuntime().exec("su");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
