package com.tormetra.publiccode.noveltranscode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;

/**
 * Novel bookmarks in the noveltranscode DatabaseHelper database, one per book (urlKey).
 */
public class BookmarkDao {

    private final SQLiteDatabase db;

    public BookmarkDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    public boolean exists(String urlKey) {
        Cursor cursor = db.query("bookmarks", new String[]{"_id"}, "urlkey = ?", new String[]{urlKey},
                null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Bookmarks the book of entity.getUrlKey() at the entity's chapter; an existing bookmark of
     * the book moves to this chapter.
     */
    public void insert(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("urlkey", entity.getUrlKey());
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        if (db.update("bookmarks", values, "urlkey = ?", new String[]{entity.getUrlKey()}) == 0) {
            db.insert("bookmarks", null, values);
        }
    }
}
