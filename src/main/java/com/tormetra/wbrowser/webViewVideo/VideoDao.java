/*
 * Reads and writes the videos table that webViewVideo.db.DatabaseHelper creates, with one row per
 * page URL. save fills a row and takes the type from the extension of the video path. Each getter
 * runs one single-column query for the page through queryColumn, so a missing row or a null page
 * gives null, and getId gives -1.
 */
package com.tormetra.wbrowser.webViewVideo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks up the video recorded for a page URL in the webViewVideo.db.DatabaseHelper database.
 */
public class VideoDao {

    private final SQLiteDatabase db;

    public VideoDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    /**
     * The row id for the page, -1 when the page has no video.
     */
    public int getId(String pageUrl) {
        // queryColumn returns every column as text, so the integer key is parsed here.
        String id = queryColumn("_id", pageUrl);
        return id == null ? -1 : Integer.parseInt(id);
    }

    /**
     * The media type of the page's video (e.g. "mp4", "mp3"), null when none is recorded.
     */
    public String getType(String pageUrl) {
        return queryColumn("type", pageUrl);
    }

    /**
     * The video URL recorded for the page, null when none is.
     */
    public String getVideoUrl(String pageUrl) {
        return queryColumn("videourl", pageUrl);
    }

    /**
     * Records the video a page plays; the type is the video URL's extension.
     */
    public void save(String pageUrl, String videoUrl) {
        String path = android.net.Uri.parse(videoUrl).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("pageurl", pageUrl);
        values.put("videourl", videoUrl);
        values.put("type", dot < 0 ? "" : path.substring(dot + 1).toLowerCase());
        // pageurl is UNIQUE, so saving a page again deletes its old row and inserts a new one with
        // a higher _id. That new _id changes getId and moves the page to the top of
        // VideoHistoryDao's list.
        db.insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String queryColumn(String column, String pageUrl) {
        // Android's query cannot bind a null selection argument, so a null page returns early.
        if (pageUrl == null) {
            return null;
        }
        Cursor cursor = db.query("videos", new String[]{column}, "pageurl = ?", new String[]{pageUrl},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
