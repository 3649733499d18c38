/*
 * Creates and opens the single novel.db database behind the bookmarks. Only one helper exists per
 * process, built from the application context. getDatabase returns the writable connection, the
 * kind of handle that BookmarkDao works on.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The novel reader's database: one bookmark per book, keyed by the book's table-of-contents URL
 * (urlkey), with the chapter URL and title last saved.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "novel.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the static helper holds no activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the database cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on urlkey makes the database refuse a second row for the same book, which backs
        // BookmarkDao's update-then-insert.
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, urlkey TEXT UNIQUE, url TEXT,"
                + " title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
