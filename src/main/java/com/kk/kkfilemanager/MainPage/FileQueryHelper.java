/*
 * Builds a MediaStore Files query whose selection pairs a modified-time bound with one LIKE test
 * per extension of the type, all passed as arguments.
 */
package com.kk.kkfilemanager.MainPage;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries MediaStore for the files of one type changed since a given time.
 */
public class FileQueryHelper {

    /**
     * The types that the new-files scan covers.
     */
    public final FileTypeResolver.FileType[] categories = {
            FileTypeResolver.FileType.Music, FileTypeResolver.FileType.Video,
            FileTypeResolver.FileType.Picture, FileTypeResolver.FileType.Doc,
            FileTypeResolver.FileType.Zip, FileTypeResolver.FileType.App};

    private final Context context;

    public FileQueryHelper(Context context) {
        this.context = context;
    }

    /**
     * Columns 0 id, 1 path, 2 size, 3 modified seconds, 4 mime type.
     */
    public Cursor queryByType(FileTypeResolver.FileType type, long sinceSeconds) {
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(sinceSeconds));
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.DATE_MODIFIED + " > ? AND (");
        for (String extension : FileTypeResolver.getExtensions(type)) {
            // args already holds the time, so a size above 1 means an extension was already added
            // and the next test needs OR.
            if (args.size() > 1) selection.append(" OR ");
            selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ?");
            args.add("%." + extension);
        }
        selection.append(")");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE};
        // Example: Zip since 1000 gives date_modified > ? AND (_data LIKE ? OR _data LIKE ? OR
        // _data LIKE ?) with 1000, then %.zip, %.rar and %.7z in the set's order. The caller
        // closes the cursor, which may be null.
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection.toString(), args.toArray(new String[args.size()]), null);
    }
}
