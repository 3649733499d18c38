/*
 * Opens one SQLite file for the whole app. getInstance builds the single helper on the application
 * object, getDatabase opens it for writing, and onCreate makes the videos table the first time the
 * file is opened. The UNIQUE pageurl column is what lets VideoDao.save replace a page's row.
 */
package com.tormetra.wbrowser.webViewVideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormetra.wbrowser.BrowserApplication;

/**
 * The database of videos found on web pages: one row per page URL, with the video URL and the
 * media type. VideoDao and VideoHistoryDao read it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "webvideo.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized, so two threads that call it first at the same time still share one helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(BrowserApplication.getInstance());
        }
        return instance;
    }

    /**
     * Null when the database cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        try {
            // Any exception while opening is printed and turned into null, so every caller has to
            // check the result.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, pageurl TEXT UNIQUE,"
                + " videourl TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
