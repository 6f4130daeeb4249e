/*
 * Keeps a "RecentFile" SQLite table of recently modified files and reads it back.
 * rebuildFromCursors wipes the table and refills it from caller-supplied cursors. The two query
 * methods return rows newer than a given number of days, newest first. groupFiles turns such a
 * cursor into runs of files that share a formatted date and MIME type. Every method uses the
 * shared helper instance; rebuildFromCursors and deleteFileRecord close the database afterwards,
 * while the query methods hand back open cursors.
 */
package com.kk.kkfilemanager.MainPage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.kk.kkfilemanager.util.FileUtils;
import com.kk.kkfilemanager.util.MimeUtils;
import com.kk.kkfilemanager.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近的文件记录数据库
 */
public class RecentFileDao {
    private RecentFileDatabaseHelper database;
    private Context context;

    public RecentFileDao(Context context) {
        this.database = RecentFileDatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * 过滤掉txt文本文档
     *
     * @param amount 天数
     */
    public Cursor queryRecentFiles(int amount) {
        SQLiteDatabase db1 = database.getWritableDatabase();
        // The cutoff is in seconds, matching date_modified. For example, amount 7 gives now/1000 -
        // 604800. Rows whose _mime equals the MIME type mapped from "txt" are excluded.
        return db1.query("RecentFile", null,
                "date_modified > ? AND _mime <> ? ",
                new String[]{System.currentTimeMillis() / 1000 - amount * 24 * 60 * 60 + " ",
                        MimeUtils.getMimeType("txt")}, null, null, "date_modified desc");
    }

    /**
     * 最近天数内的所有文件
     */
    public Cursor queryRecentFilesAll(int amount) {
        SQLiteDatabase db1 = database.getWritableDatabase();
        // Uses the same seconds cutoff as queryRecentFiles but applies no MIME filter.
        return db1.query("RecentFile", null,
                "date_modified > ? ",
                new String[]{System.currentTimeMillis() / 1000 - amount * 24 * 60 * 60 + " "}, null,
                null, "date_modified desc");
    }

    /**
     * 清空记录后,用cursors中15天内修改过的文件重建记录 <br>
     * (所有cursor应依次提供id、path、size、修改时间、mime字段) <br>
     */
    public void rebuildFromCursors(Cursor[] cursors) {
        try {
            SQLiteDatabase database = this.database.getWritableDatabase();
            // 15天内
            long before15day = System.currentTimeMillis() / 1000 - 24 * 15 * 60 * 60;
            ContentValues cv = new ContentValues();
            // The table is emptied first, so afterwards it holds only rows from these cursors. The
            // window is 24*15*60*60 = 1,296,000 seconds.
            database.delete("RecentFile", null, null);
            // MergeCursor walks the cursors in array order. The column indexes below assume every
            // cursor uses the layout id, path, size, modified seconds, mime.
            Cursor cursorCombine = new MergeCursor(cursors);
            while (cursorCombine.moveToNext()) {
                long modified = cursorCombine.getLong(3);
                // The comparison is strict, so a file modified exactly at the cutoff is skipped.
                if (modified > before15day) {
                    // 15天内
                    Long id = cursorCombine.getLong(0);
                    String path = cursorCombine.getString(1);
                    Long size = cursorCombine.getLong(2);
                    String mime = cursorCombine.getString(4);
                    // When the source row has no MIME type, it is derived from the path's
                    // extension.
                    if (mime == null)
                        mime = MimeUtils.getMimeType(FileUtils.getExtension(path));
                    // Only paths that FileUtils.findFile resolves are stored. The single
                    // ContentValues is cleared after each insert so it can be reused for the next
                    // row.
                    if (FileUtils.findFile(path) != null) {
                        cv.put("_id", id);
                        cv.put("_data", path);
                        cv.put("_size", size);
                        cv.put("date_modified", modified);
                        cv.put("_mime", mime);
                        database.insert("RecentFile", null, cv);
                        cv.clear();
                    }
                }

            }
            // The input cursors and the merged cursor are closed here only below Ice Cream
            // Sandwich.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                for (Cursor cursor : cursors) {
                    if (cursor != null) cursor.close();
                }
                cursorCombine.close();
            }
            database.close();

        } catch (Exception e) {
            // Any exception ends the rebuild. Rows inserted so far remain, and the close above is
            // skipped.
            e.printStackTrace();
        }

    }

    public void deleteFileRecord(String path) {
        final SQLiteDatabase database = this.database.getWritableDatabase();
        if (path != null) {
            // A null path deletes nothing, but the database is still closed.
            database.delete("RecentFile", "_data = ?", new String[]{path});
        }
        database.close();
    }

    /**
     * Grouping is by adjacency only, so the cursor's order decides the groups. For example, rows
     * (today,image), (today,image), (today,video), (today,image) give the groups [2],[1],[1]. The
     * MIME type comes from the path, not from column 4.
     */
    public ArrayList<List<FileInfo>> groupFiles(Cursor cursor) {

        ArrayList<List<FileInfo>> groupList = new ArrayList<List<FileInfo>>();
        ArrayList<FileInfo> list = new ArrayList<FileInfo>();

        FileInfo fi;
        String date_compare = "";
        String mime_compare = "";
        while (cursor.moveToNext()) {
            fi = new FileInfo();
            fi.id = cursor.getLong(0); // id
            fi.filePath = cursor.getString(1);// path
            fi.fileName = FileUtils.getFileName(fi.filePath);
            fi.fileSize = cursor.getLong(2); // size
            fi.modifiedDate = cursor.getLong(3);// lastModify
            String date = FileUtils.formatDate(context, fi.modifiedDate);
            String mime = FileUtils.getMimeType(fi.filePath);
            // 日期或类型变化时开始新的分组
            if (list.size() != 0 && (!date.equals(date_compare) || !mime.equals(mime_compare))) {
                List<FileInfo> l1 = new ArrayList<FileInfo>();
                // Copies the list because list is cleared and reused for the next group.
                l1.addAll(list);
                groupList.add(l1);
                list.clear();
            }
            list.add(fi);
            date_compare = date;
            mime_compare = mime;

            Log.i("RecentFileDao", fi.fileName);
        }
        // The final run is added directly. An empty cursor returns an empty outer list.
        if (list.size() > 0) {
            groupList.add(list);
        }
        return groupList;
    }

}
