/*
 * Wraps one SQLiteDatabase passed in by the caller and turns each request into a single query,
 * insert, update or delete; only deleteBookmark and addHistory run two statements. Reads copy rows
 * into new entity lists and always close their cursors. Most conditions write type numbers inline
 * as literals, so they must stay in step with the values DownloadViewHolder stores. Bookmark reads
 * take a parent folder id; history and labels are flat lists.
 */
package com.tormetra.wbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.entity.PageInfoEntity;
import com.tormetra.wbrowser.utils.SortItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-page labels (table labels), URL rows by type (table urls: 1 is history, 2 the bookmarks
 * and their folders, 5 the sort sites) and the on/off switch of scripts, all in the
 * DatabaseManager database. The bookmark and history lists read and delete through it.
 */
public class LabelDao {

    /**
     * Supplied by the caller and null when DatabaseManager could not open the database; every call
     * here then throws.
     */
    private final SQLiteDatabase db;

    public LabelDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    public void deleteByType(int type) {
        // Removes every row of that type in one statement. deleteByType(1) clears the whole
        // history but leaves bookmarks and sort sites.
        db.delete("urls", "type = ?", new String[]{String.valueOf(type)});
    }

    /**
     * Without keepOld, an earlier row with the same URL and type is dropped, so a page visited
     * again appears once, with its newest title and time. insertOrThrow lets a full disk reach the
     * caller as SQLiteFullException.
     */
    public void addHistory(UrlEntity entity, boolean keepOld) {
        if (!keepOld) {
            // URL and type are matched together, so visiting a bookmarked page removes no
            // bookmark.
            db.delete("urls", "url = ? AND type = ?",
                    new String[]{entity.getUrl(), String.valueOf(entity.getType())});
        }
        ContentValues values = new ContentValues();
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        values.put("type", entity.getType());
        values.put("timestamp", entity.getTimestamp());
        values.put("weight", entity.getWeight());
        // The caller's orderby is stored as given, while filetype and parentid fall back to the
        // table defaults of 0.
        values.put("orderby", entity.getOrderby());
        // Throws SQLException on any failure instead of returning -1.
        db.insertOrThrow("urls", null, values);
    }

    /**
     * The browsing history (type 1), newest first.
     */
    public ArrayList<UrlEntity> queryHistory() {
        ArrayList<UrlEntity> history = new ArrayList<>();
        Cursor cursor = db.query("urls", new String[]{"url", "title", "timestamp", "_id"}, "type = 1", null,
                null, null, "timestamp DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setUrl(cursor.getString(0));
                entity.setTitle(cursor.getString(1));
                entity.setTimestamp(cursor.getLong(2));
                entity.setId(cursor.getLong(3));
                entity.setType(1);
                history.add(entity);
            }
        } finally {
            cursor.close();
        }
        return history;
    }

    public void deleteHistory(UrlEntity entity) {
        // Restricted to type 1, so an id that isn't a history row deletes nothing.
        db.delete("urls", "_id = ? AND type = 1", new String[]{String.valueOf(entity.getId())});
    }

    /**
     * The bookmarks and folders in the folder parentId (0 for the top level): those placed by a
     * reorder (orderby 1, 2, ...) after the ones not placed yet (orderby 0), newest first.
     */
    public ArrayList<UrlEntity> queryBookmarks(long parentId) {
        ArrayList<UrlEntity> bookmarks = new ArrayList<>();
        Cursor cursor = db.query("urls", new String[]{"_id", "url", "title", "timestamp", "filetype", "orderby"},
                "type = 2 AND parentid = ?", new String[]{String.valueOf(parentId)}, null, null,
                "orderby, _id DESC");
        try {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setId(cursor.getLong(0));
                entity.setUrl(cursor.getString(1));
                entity.setTitle(cursor.getString(2));
                entity.setTimestamp(cursor.getLong(3));
                entity.setFiletype(cursor.getInt(4));
                entity.setOrderby(cursor.getLong(5));
                entity.setType(2);
                bookmarks.add(entity);
            }
        } finally {
            cursor.close();
        }
        return bookmarks;
    }

    /**
     * Deletes the bookmark; a folder goes with the bookmarks in it.
     */
    public void deleteBookmark(UrlEntity entity) {
        String[] idArgs = new String[]{String.valueOf(entity.getId())};
        // Only one level is cleared: the rows whose parentid is this folder's id.
        if (entity.getFiletype() == 1) {
            db.delete("urls", "type = 2 AND parentid = ?", idArgs);
        }
        // Runs for pages and folders alike; the type clause keeps it from removing a row of
        // another type.
        db.delete("urls", "_id = ? AND type = 2", idArgs);
    }

    /**
     * All labels in the order they were stored.
     */
    public ArrayList<PageInfoEntity> getLabels() {
        ArrayList<PageInfoEntity> labels = new ArrayList<>();
        Cursor cursor = db.query("labels", new String[]{"title", "url", "iconurl", "position", "category", "author"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                PageInfoEntity info = new PageInfoEntity();
                info.setTitle(cursor.getString(0));
                info.setUrl(cursor.getString(1));
                info.setIconUrl(cursor.getString(2));
                info.setPosition(cursor.getInt(3));
                info.setCategory(cursor.getString(4));
                info.setAuthor(cursor.getString(5));
                labels.add(info);
            }
        } finally {
            cursor.close();
        }
        return labels;
    }

    public void clearLabels() {
        // Deletes every row in labels, leaving the table empty until insertLabel adds more.
        db.delete("labels", null, null);
    }

    public void insertLabel(PageInfoEntity info) {
        ContentValues values = new ContentValues();
        values.put("title", info.getTitle());
        values.put("url", info.getUrl());
        values.put("iconurl", info.getIconUrl());
        values.put("position", info.getPosition());
        values.put("category", info.getCategory());
        values.put("author", info.getAuthor());
        // No duplicate check is made, so the same URL inserted twice gives two labels.
        db.insert("labels", null, values);
    }

    /**
     * Updates the label stored for url; the title (its colour slot) is kept.
     */
    public void updateLabel(String category, String url, String author, String iconUrl, int position) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("author", author);
        values.put("iconurl", iconUrl);
        values.put("position", position);
        // Every label whose url equals url is changed. When no row matches, nothing changes and no
        // row is inserted.
        db.update("labels", values, "url = ?", new String[]{url});
    }

    /**
     * The URL rows of one type, in the order they were stored.
     */
    public List<SortItem> queryByType(String type) {
        List<SortItem> items = new ArrayList<>();
        // type is bound as text and converted by SQLite before comparing with the integer column,
        // so "5" finds the sort sites.
        Cursor cursor = db.query("urls", new String[]{"_id", "url", "title"}, "type = ?", new String[]{type},
                null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // The title (column 2) is passed before the URL (column 1).
                items.add(new SortItem(cursor.getInt(0), cursor.getString(2), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * switchType 1 turns the script on, 2 off.
     */
    public void updateSwitchType(int switchType, int id) {
        ContentValues values = new ContentValues();
        values.put("switchtype", switchType);
        // Any other number is stored as given; DownloadViewHolder.queryByDomain treats only 1 as
        // on.
        db.update("scripts", values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
