/*
 * Opens recent_file.db at version 1 through one shared helper, so every caller uses the same
 * SQLiteOpenHelper and its connection.
 */
package com.kk.kkfilemanager.MainPage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database holding the RecentFile table, one helper for the whole app.
 */
public class RecentFileDatabaseHelper extends SQLiteOpenHelper {

    private static RecentFileDatabaseHelper instance;

    private RecentFileDatabaseHelper(Context context) {
        super(context, "recent_file.db", null, 1);
    }

    /**
     * synchronized so that two threads calling at once cannot create two helpers.
     */
    public static synchronized RecentFileDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the static instance keeps no activity alive.
            instance = new RecentFileDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER columns, so the text arguments the queries compare with are taken as numbers.
        db.execSQL("CREATE TABLE RecentFile(_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " date_modified INTEGER, _mime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
