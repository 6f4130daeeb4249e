/*
 * A fixed table from lower-case extension to mime type, filled once in a static block and only
 * read afterwards, so lookups need no locking.
 */
package com.kk.kkfilemanager.util;

import java.util.HashMap;

/**
 * Mime types of the extensions the app knows.
 */
public class MimeUtils {

    /**
     * Keys must be lower case, since getMimeType lowers its argument before the lookup.
     */
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("log", "text/plain");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("xml", "text/xml");
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("zip", "application/zip");
        mimeTypes.put("rar", "application/x-rar-compressed");
        mimeTypes.put("7z", "application/x-7z-compressed");
        mimeTypes.put("apk", "application/vnd.android.package-archive");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("wma", "audio/x-ms-wma");
        mimeTypes.put("m4a", "audio/mp4");
        mimeTypes.put("ogg", "audio/ogg");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("mkv", "video/x-matroska");
    }

    // Case-insensitive; an unknown extension gives "*/*", never null.
    public static String getMimeType(String extension) {
        String type = mimeTypes.get(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
