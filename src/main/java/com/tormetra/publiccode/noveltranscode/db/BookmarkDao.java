/*
 * Reads and writes the bookmarks table on a database that the caller opens and passes in, with one
 * row per book keyed by urlkey. exists, insert and delete all match on urlkey, so a book's chapter
 * URL and title are replaced rather than added as a second row. Cursors are closed in finally
 * blocks, so a query that throws still releases them.
 */
package com.tormetra.publiccode.noveltranscode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;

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
            // True when at least one row matches; only the first row is looked at.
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
        // Tries an update first and inserts only when no row matched, so a repeat call keeps the
        // same _id and the book keeps its place in the newest-first list.
        if (db.update("bookmarks", values, "urlkey = ?", new String[]{entity.getUrlKey()}) == 0) {
            db.insert("bookmarks", null, values);
        }
    }

    /**
     * All novel bookmarks, the most recently added book first.
     */
    public ArrayList<UrlEntity> queryFictionBookmarks() {
        ArrayList<UrlEntity> bookmarks = new ArrayList<>();
        Cursor cursor = db.query("bookmarks", new String[]{"_id", "urlkey", "url", "title"}, null, null,
                null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                // Column indexes follow the order of the projection above: 0 is _id, 1 urlkey, 2
                // url and 3 title.
                entity.setId(cursor.getLong(0));
                entity.setUrlKey(cursor.getString(1));
                entity.setUrl(cursor.getString(2));
                entity.setTitle(cursor.getString(3));
                bookmarks.add(entity);
            }
        } finally {
            cursor.close();
        }
        return bookmarks;
    }

    /**
     * Removes the bookmark of entity.getUrlKey()'s book.
     */
    public void delete(UrlEntity entity) {
        db.delete("bookmarks", "urlkey = ?", new String[]{entity.getUrlKey()});
    }
}
