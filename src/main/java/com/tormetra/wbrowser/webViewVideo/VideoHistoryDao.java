/*
 * Lists and removes the rows that VideoDao.save writes to the videos table. Because save replaces
 * a page's row with a new _id, ordering by _id descending puts the page saved last first.
 */
package com.tormetra.wbrowser.webViewVideo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The video history: the pages with a recorded video (the rows VideoDao.save writes as a tab's
 * page loads a video), newest first, each listed under its page URL.
 */
public class VideoHistoryDao {

    private final SQLiteDatabase db;

    public VideoHistoryDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    public ArrayList<WebVideBean> getAll() {
        ArrayList<WebVideBean> videos = new ArrayList<>();
        Cursor cursor = db.query("videos", new String[]{"pageurl", "videourl"}, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                // The table stores no title, so the page URL fills both the page and the title of
                // each WebVideBean.
                videos.add(new WebVideBean(cursor.getString(0), cursor.getString(1), cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    public void delete(String pageUrl) {
        // After this, VideoDao finds no video for the page, and getId gives -1.
        db.delete("videos", "pageurl = ?", new String[]{pageUrl});
    }
}
