/*
 * Keeps one extension set per type and answers both ways: type to extensions for MediaStore
 * queries, and path to type by looking the extension up in each set.
 */
package com.kk.kkfilemanager.MainPage;

import android.provider.MediaStore;

import com.kk.kkfilemanager.util.FileUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tells the type of a file from its extension.
 */
public class FileTypeResolver {

    public enum FileType {
        Music, Video, Picture, Doc, Zip, App, Other
    }

    private static final Set<String> musicTypes = new HashSet<String>(Arrays.asList(
            "mp3", "wav", "ape", "wma", "m4a", "ogg", "flac", "aac", "amr"));
    private static final Set<String> videoTypes = new HashSet<String>(Arrays.asList(
            "mp4", "3gp", "avi", "mkv", "wmv", "mov", "flv", "rmvb"));
    private static final Set<String> pictureTypes = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));
    private static final Set<String> zipTypes = new HashSet<String>(Arrays.asList(
            "zip", "rar", "7z"));
    /**
     * Doc has no set here; it shares FileUtils.docTypes.
     */
    private static final Set<String> appTypes = Collections.singleton("apk");

    /**
     * Lower-case extensions of a type; empty for Other.
     */
    public static Set<String> getExtensions(FileType type) {
        switch (type) {
            case Music:
                return musicTypes;
            case Video:
                return videoTypes;
            case Picture:
                return pictureTypes;
            case Doc:
                return FileUtils.docTypes;
            case Zip:
                return zipTypes;
            case App:
                return appTypes;
            default:
                // Other falls here; the empty set makes it match no extension.
                return Collections.emptySet();
        }
    }

    /**
     * By extension, case-insensitive; Other when no type knows it.
     */
    public static FileType getFileType(String path) {
        String ext = FileUtils.getExtension(path).toLowerCase();
        // Types are tried in declaration order and the first hit wins; Other's empty set never
        // matches, so Other is only reached by the return below. Example: Song.MP3 gives mp3,
        // which is found in Music.
        for (FileType type : FileType.values()) {
            if (getExtensions(type).contains(ext))
                return type;
        }
        return FileType.Other;
    }

    /**
     * "_data LIKE '%.ext' OR _data LIKE '%.ext2' ...". The extensions come only from the app's own
     * sets, so they stand in the text.
     */
    public static String buildSelection(Iterator<String> extensions) {
        StringBuilder selection = new StringBuilder();
        while (extensions.hasNext()) {
            if (selection.length() > 0)
                selection.append(" OR ");
            // Example: zip then rar gives _data LIKE '%.zip' OR _data LIKE '%.rar'; an empty
            // iterator gives an empty selection.
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE '%.")
                    .append(extensions.next()).append("'");
        }
        return selection.toString();
    }
}
