/*
 * A plain record filled by scans and by FileUtils.getFileInfo; filePath is the key
 * SelectionManager uses for selection.
 */
package com.kk.kkfilemanager;

/**
 * One file shown in a list.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
    /** seconds since 1970, like MediaStore's date_modified */
    public long modifiedDate;
    public boolean isDir;
    /** number of children of a folder */
    public int count;
    /**
     * Kept in step by SelectionManager.toggle.
     */
    public boolean selected;
    /** 0 not installed, 1 installed at the APK's version, 2 installed at another version */
    public int installState;
    public long id;
}
