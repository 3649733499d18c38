/*
 * Opens the app database through SQLiteOpenHelper from one process-wide instance. getInstance
 * builds the helper lazily, getDatabase hands out the writable connection, and the framework runs
 * onCreate the first time the file is opened. Every DAO works on that one shared connection
 * instead of opening its own, so closing it affects them all.
 */
package com.tormetra.wbrowser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormetra.wbrowser.BrowserApplication;

/**
 * The browser's own database: home-page labels, URL rows (history type 1, bookmarks 2, sort
 * sites 5; a bookmark row is a page or a folder (filetype 0 / 1) in the folder whose _id is its
 * parentid, 0 for the top level), favorites and the scripts table that also holds the rules marked
 * as ads. LabelDao and DownloadViewHolder work on it. close() (from SQLiteOpenHelper) closes the
 * shared connection; the next getDatabase() opens it again.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "browser.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
     * onCreate runs only when no database file exists yet.
     */
    private static final int DB_VERSION = 1;

    /**
     * The one helper shared by every caller; it is created on the first getInstance call.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time can't each build a helper.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(BrowserApplication.getInstance());
        }
        return instance;
    }

    /**
     * Null when the database cannot be opened (no storage, no application yet); every caller
     * checks for that.
     */
    public SQLiteDatabase getDatabase() {
        try {
            // Opens the database, creating it on first use; while it stays open, later calls
            // return the same connection.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE labels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " iconurl TEXT, position INTEGER, category TEXT, author TEXT)");
        // filetype and parentid default to 0, so rows inserted without them, such as history from
        // LabelDao.addHistory, count as pages at the top level.
        db.execSQL("CREATE TABLE urls (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT,"
                + " type INTEGER, timestamp INTEGER, weight INTEGER, orderby INTEGER,"
                + " filetype INTEGER DEFAULT 0, parentid INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " iconurl TEXT)");
        db.execSQL("CREATE TABLE scripts (_id INTEGER PRIMARY KEY AUTOINCREMENT, downloadid INTEGER,"
                + " domain TEXT, switchtype INTEGER, jshtml TEXT, title TEXT, addfrom INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
