/*
 * Wraps one SQLiteDatabase handed in by the caller and runs every read and write on it directly;
 * it keeps no other state. The bookmark methods always add type = 2 to their conditions, so an id
 * that belongs to a history or sort-site row changes nothing. Reads copy cursor rows into new
 * entity lists and close the cursor in finally, even when a read throws. Order lives in the
 * orderby column: new rows get 0, and saveOrder numbers a folder's rows from 1.
 */
package com.tormetra.wbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.entity.FavoriteEntity;
import com.tormetra.wbrowser.entity.ScriptEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Despite its name, a DAO on the DatabaseManager database: the scripts table (which holds the
 * rules marked as ads, one row per rule), favorites, and the bookmark rows (type 2) of the urls
 * table: adding, editing, renaming and ordering bookmarks, and the folders (filetype 1) they go
 * in. Folders sit at the top level only.
 */
public class DownloadViewHolder {

    /**
     * The urls.type value for bookmarks and folders. Every query binds it as the string "2", which
     * SQLite converts before comparing it with the integer column.
     */
    private static final int TYPE_BOOKMARK = 2;

    /**
     * Held for the object's life. The caller owns opening and closing it, and the calls here fail
     * once it is closed.
     */
    private final SQLiteDatabase db;

    public DownloadViewHolder(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    /**
     * Deletes the script or rule with this id; true when a row went.
     */
    public boolean delete(int id) {
        // Matches scripts by _id only, so an id that names no row returns false instead of
        // failing.
        return db.delete("scripts", "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The scripts and rules stored for domain, oldest first; with enabledOnly only those switched
     * on (switchtype 1). Each carries the number of rows found as its rule count.
     */
    public List<ScriptEntity> queryByDomain(String domain, boolean enabledOnly) {
        List<ScriptEntity> scripts = new ArrayList<>();
        // Without enabledOnly, rows that are switched off (switchtype 2) come back too.
        String selection = enabledOnly ? "domain = ? AND switchtype = 1" : "domain = ?";
        Cursor cursor = db.query("scripts",
                new String[]{"_id", "title", "domain", "downloadid", "switchtype", "jshtml", "addfrom"},
                selection, new String[]{domain}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // These column indexes follow the projection above; reordering the projection
                // means changing these getters too.
                scripts.add(new ScriptEntity(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getInt(6)));
            }
        } finally {
            cursor.close();
        }
        // The count is filled in after the loop, once the total is known. Three rows found gives
        // each entity a rule count of 3; no rows gives an empty list.
        for (ScriptEntity script : scripts) {
            script.setRulecount(scripts.size());
        }
        return scripts;
    }

    /**
     * Stores a rule the user marked as an ad on a page of domain, switched on. The title is the
     * page title (the domain when there is none; its '#' written full-width so they can't break
     * the split), "##" and the time in milliseconds, the form the ad-block lists split.
     */
    public void addAdRule(String domain, String pageTitle, String rule) {
        ContentValues values = new ContentValues();
        values.put("downloadid", -1000);
        values.put("domain", domain);
        values.put("switchtype", 1);
        values.put("jshtml", rule);
        // With pageTitle "A#B" the name becomes "A＃B". With an empty or null title the domain is
        // used unchanged.
        String name = TextUtils.isEmpty(pageTitle) ? domain : pageTitle.replace('#', '＃');
        // The name is followed by "##" and the clock value, e.g. "A＃B##1234" when
        // currentTimeMillis returns 1234.
        values.put("title", name + "##" + System.currentTimeMillis());
        values.put("addfrom", 0);
        db.insert("scripts", null, values);
    }

    public ArrayList<FavoriteEntity> getFavorites() {
        ArrayList<FavoriteEntity> favorites = new ArrayList<>();
        // Ordered by _id, so favorites come back in the order they were added.
        Cursor cursor = db.query("favorites", new String[]{"title", "url", "iconurl"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                FavoriteEntity favorite = new FavoriteEntity();
                favorite.setTitle(cursor.getString(0));
                favorite.setUrl(cursor.getString(1));
                favorite.setIconUrl(cursor.getString(2));
                favorites.add(favorite);
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    public boolean addFavorite(FavoriteEntity favorite) {
        ContentValues values = new ContentValues();
        values.put("title", favorite.getTitle());
        values.put("url", favorite.getUrl());
        values.put("iconurl", favorite.getIconUrl());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be stored, hence
        // the comparison. Nothing checks for an existing row, so adding the same URL twice stores
        // it twice.
        return db.insert("favorites", null, values) != -1;
    }

    /**
     * Bookmarks, newest first.
     */
    public ArrayList<UrlEntity> getBookmarks() {
        ArrayList<UrlEntity> bookmarks = new ArrayList<>();
        // Covers bookmarks in every folder and the folders themselves (filetype 1). parentid is
        // not read, so the result is flat.
        Cursor cursor = db.query("urls", new String[]{"url", "title", "timestamp", "weight", "orderby", "_id", "filetype"},
                "type = ?", new String[]{String.valueOf(TYPE_BOOKMARK)}, null, null, "timestamp DESC");
        try {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setUrl(cursor.getString(0));
                entity.setTitle(cursor.getString(1));
                entity.setTimestamp(cursor.getLong(2));
                // The query already keeps only type 2, so the type is set here rather than read.
                entity.setType(TYPE_BOOKMARK);
                entity.setWeight(cursor.getInt(3));
                entity.setOrderby(cursor.getLong(4));
                entity.setId(cursor.getLong(5));
                entity.setFiletype(cursor.getInt(6));
                bookmarks.add(entity);
            }
        } finally {
            cursor.close();
        }
        return bookmarks;
    }

    /**
     * Stores the bookmark's or folder's title (a rename).
     */
    public void updateBookmark(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        // Only the title changes; the URL, folder and order stay as stored. An id with no bookmark
        // row updates nothing.
        db.update("urls", values, "_id = ? AND type = ?", new String[]{String.valueOf(entity.getId()), String.valueOf(TYPE_BOOKMARK)});
    }

    /**
     * The folders, oldest first.
     */
    public ArrayList<UrlEntity> getFolders() {
        ArrayList<UrlEntity> folders = new ArrayList<>();
        // Only _id and title are read; the folder's URL and timestamp are left unset on the
        // returned entities.
        Cursor cursor = db.query("urls", new String[]{"_id", "title"}, "type = ? AND filetype = 1",
                new String[]{String.valueOf(TYPE_BOOKMARK)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                UrlEntity folder = new UrlEntity();
                folder.setId(cursor.getLong(0));
                folder.setTitle(cursor.getString(1));
                folder.setType(TYPE_BOOKMARK);
                folder.setFiletype(1);
                folders.add(folder);
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /**
     * A new top-level folder; null when it could not be stored.
     */
    public UrlEntity addFolder(String title) {
        UrlEntity folder = new UrlEntity();
        folder.setTitle(title);
        // Folders have no URL, so an empty string is stored rather than null.
        folder.setUrl("");
        folder.setType(TYPE_BOOKMARK);
        folder.setFiletype(1);
        folder.setTimestamp(System.currentTimeMillis());
        // Parent 0 puts the folder at the top level.
        long id = insertBookmark(folder, 0);
        // insert's -1 means the row was not stored.
        if (id == -1) {
            return null;
        }
        // The new row id becomes the folder's id, so the caller can open or rename the folder
        // right away.
        folder.setId(id);
        return folder;
    }

    /**
     * Stores a new bookmark (title and URL) in the folder parentId, 0 for the top level.
     */
    public boolean addBookmark(UrlEntity entity, long parentId) {
        // Only the title and URL are taken from the caller's entity. Its id, folder and order are
        // ignored, and the timestamp is the current time.
        UrlEntity bookmark = new UrlEntity();
        bookmark.setTitle(entity.getTitle());
        bookmark.setUrl(entity.getUrl());
        bookmark.setTimestamp(System.currentTimeMillis());
        return insertBookmark(bookmark, parentId) != -1;
    }

    /**
     * Shared by addFolder and addBookmark. Returns the new row id, or -1 when insert fails.
     */
    private long insertBookmark(UrlEntity entity, long parentId) {
        ContentValues values = new ContentValues();
        values.put("url", entity.getUrl());
        values.put("title", entity.getTitle());
        values.put("type", TYPE_BOOKMARK);
        values.put("timestamp", entity.getTimestamp());
        values.put("weight", entity.getWeight());
        // New rows start at 0, which queryBookmarks sorts before every reordered row (1, 2, ...).
        // A new bookmark therefore shows at the top of its folder.
        values.put("orderby", 0);
        values.put("filetype", entity.getFiletype());
        values.put("parentid", parentId);
        return db.insert("urls", null, values);
    }

    /**
     * Stores an edited bookmark's title and URL and moves it to the folder parentId.
     */
    public void editBookmark(UrlEntity entity, long parentId) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("url", entity.getUrl());
        // The row keeps its orderby when moved. For example, orderby 3 in folder A stays 3 in
        // folder B and sorts by that there.
        values.put("parentid", parentId);
        db.update("urls", values, "_id = ? AND type = ?", new String[]{String.valueOf(entity.getId()), String.valueOf(TYPE_BOOKMARK)});
    }

    /**
     * Keeps the bookmarks of one folder in the order given (after a drag), first one first.
     */
    public void saveOrder(List<UrlEntity> bookmarks) {
        // One transaction: either every row gets its new number, or none does if an update throws.
        // The writes are also committed together.
        db.beginTransaction();
        try {
            for (int i = 0; i < bookmarks.size(); i++) {
                ContentValues values = new ContentValues();
                // Numbers start at 1, leaving 0 for rows never placed. A list [X, Y, Z] stores
                // X=1, Y=2, Z=3.
                values.put("orderby", i + 1);
                db.update("urls", values, "_id = ? AND type = ?",
                        new String[]{String.valueOf(bookmarks.get(i).getId()), String.valueOf(TYPE_BOOKMARK)});
                // The entities in memory get the same numbers, so the caller's list matches the
                // database without a reload.
                bookmarks.get(i).setOrderby(i + 1);
            }
            // Without this call, endTransaction rolls every update back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
