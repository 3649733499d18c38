/*
 * Keeps two tables of the DownloadDbHelper database in step with the download and video cache
 * code. Whole records go through toValues and save, which updates the URL's row in place or
 * inserts one. addDownload instead replaces the row, which gives it a new _id and puts it first in
 * the newest-first lists. updateDownload and updateTask only change a row that already exists. The
 * lists read columns by position in DOWNLOAD_COLUMNS and VIDEO_COLUMNS, and the finished rules
 * decide which list a row falls into.
 */
package download.cache.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;

import java.util.ArrayList;

/**
 * The store of file downloads (DownloadEntity) and video cache tasks (VideoTaskItem) in the
 * DownloadDbHelper database, one row per URL. A download is finished once all bytes of a known
 * size arrived and no transfer is waiting, running, failed or paused (states 1001 to 1004); a
 * video task once it reached state 5 or its whole size. Lists come newest first.
 * The Boolean wifi arguments set the stored connect type: 0 on Wi-Fi, 1 waiting for Wi-Fi, left
 * as it is when null. The pause flag (ifpause) is the user's: only the pause-state setters and the
 * whole-record saves write it, so Wi-Fi resumes what the network paused and not what the user did.
 */
public class CacheInitializer {

    /**
     * Example: totalsize 500, downloadsize 500 and state 1005 is finished. The same sizes with
     * state 1002 are not, and a row with totalsize 0 never is.
     */
    private static final String DOWNLOAD_FINISHED =
            "totalsize > 0 AND downloadsize >= totalsize AND state NOT IN (1001, 1002, 1003, 1004)";
    /**
     * Either test is enough. taskstate 5 finishes a task even with totalsize 0, and downloadsize
     * 800 of totalsize 800 finishes it in any state.
     */
    private static final String VIDEO_FINISHED = "taskstate = 5 OR (totalsize > 0 AND downloadsize >= totalsize)";
    /**
     * getDownloads reads the cursor by position, so this order must match its indexes; toValues
     * writes by column name and does not depend on it.
     */
    private static final String[] DOWNLOAD_COLUMNS = {"url", "filename", "state", "ifpause", "connecttype",
            "downloadtype", "totalsize", "downloadsize", "versionname", "packagename", "lasttimestamp"};
    /**
     * Here downloadsize comes before totalsize, and queryVideoTasks reads indexes 5 and 6 in that
     * order.
     */
    private static final String[] VIDEO_COLUMNS = {"url", "filename", "taskstate", "ifpause", "connecttype",
            "downloadsize", "totalsize", "downloadtime"};

    private final SQLiteDatabase db;

    public CacheInitializer(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    /**
     * Records the download as a new task, replacing any earlier row of its URL.
     */
    public void addDownload(DownloadEntity entity) {
        // Every field of an earlier row, pause flag and connect type included, is replaced by the
        // entity's.
        db.insertWithOnConflict("downloads", null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the download's current fields, in place when its URL already has a row.
     */
    public void saveDownload(DownloadEntity entity) {
        // Unlike addDownload, an existing row keeps its _id and so its place in the lists.
        save("downloads", toValues(entity), entity.Url);
    }

    /**
     * Stores what the download library reports (name, state, sizes, time) on the download's row;
     * a download without a row (never recorded, or deleted) stays unrecorded.
     */
    public void updateDownload(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("filename", entity.FileName);
        values.put("state", entity.state);
        values.put("totalsize", entity.totalSize);
        values.put("downloadsize", entity.downloadSize);
        values.put("lasttimestamp", entity.lastTimestamp);
        // Leaving ifpause and connecttype out keeps a progress report from overwriting a stored
        // pause or Wi-Fi wait.
        db.update("downloads", values, "url = ?", new String[]{entity.Url});
    }

    /**
     * Deletes the download's record.
     */
    public void removeDownload(DownloadEntity entity) {
        db.delete("downloads", "url = ?", new String[]{entity.Url});
    }

    /**
     * Status 0: the finished downloads. 2: the unfinished ones last stored as downloading (state
     * 1002). Any other status (3): every unfinished download.
     */
    public ArrayList<DownloadEntity> getDownloads(int status) {
        String selection;
        if (status == 0) {
            selection = DOWNLOAD_FINISHED;
        } else if (status == 2) {
            // Example: a row with state 1002 and totalsize 0 is listed here, since an unknown size
            // is never finished.
            selection = "NOT (" + DOWNLOAD_FINISHED + ") AND state = 1002";
        } else {
            selection = "NOT (" + DOWNLOAD_FINISHED + ")";
        }
        ArrayList<DownloadEntity> entities = new ArrayList<>();
        // Ordered by _id descending, so the row inserted last comes first.
        Cursor cursor = db.query("downloads", DOWNLOAD_COLUMNS, selection, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                DownloadEntity entity = new DownloadEntity(cursor.getString(0));
                entity.FileName = cursor.getString(1);
                entity.state = cursor.getInt(2);
                entity.ifPause = cursor.getInt(3);
                entity.connectType = cursor.getInt(4);
                entity.downloadType = cursor.getInt(5);
                entity.totalSize = cursor.getInt(6);
                entity.downloadSize = cursor.getInt(7);
                entity.versionName = cursor.getString(8);
                entity.packgeName = cursor.getString(9);
                entity.lastTimestamp = cursor.getLong(10);
                entities.add(entity);
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    public void updatePauseState(int ifPause, String url, Boolean wifi) {
        // Only ifpause changes, plus connecttype when wifi is not null; a URL without a row
        // changes nothing.
        db.update("downloads", pauseValues(ifPause, wifi), "url = ?", new String[]{url});
    }

    public void updateVideoPauseState(int ifPause, String url, Boolean wifi) {
        db.update("videotasks", pauseValues(ifPause, wifi), "url = ?", new String[]{url});
    }

    /**
     * The video tasks not finished yet.
     */
    public ArrayList<VideoTaskItem> getVideoTasks() {
        // The rule is VIDEO_FINISHED negated, so a change to that constant moves rows between this
        // list and getFinishedVideoTasks.
        return queryVideoTasks("NOT (" + VIDEO_FINISHED + ")");
    }

    /**
     * The video tasks saved completely.
     */
    public ArrayList<VideoTaskItem> getFinishedVideoTasks() {
        return queryVideoTasks(VIDEO_FINISHED);
    }

    private ArrayList<VideoTaskItem> queryVideoTasks(String selection) {
        ArrayList<VideoTaskItem> tasks = new ArrayList<>();
        Cursor cursor = db.query("videotasks", VIDEO_COLUMNS, selection, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                VideoTaskItem item = new VideoTaskItem(cursor.getString(0));
                item.setFileName(cursor.getString(1));
                item.setTaskState(cursor.getInt(2));
                item.setIfPause(cursor.getInt(3));
                item.setConnectType(cursor.getInt(4));
                item.setDownloadSize(cursor.getLong(5));
                item.setTotalSize(cursor.getLong(6));
                item.setDownloadTime(cursor.getLong(7));
                tasks.add(item);
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    /**
     * The stored state of the task for url, -2 when there is no record.
     */
    public int queryTaskState(String url) {
        Cursor cursor = db.query("videotasks", new String[]{"taskstate"}, "url = ?", new String[]{url},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -2;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the task, in place when its URL already has a row.
     */
    public void saveTask(VideoTaskItem item) {
        save("videotasks", toValues(item), item.getUrl());
    }

    /**
     * Updates the stored task but its pause flag; a task without a row (never saved, or removed)
     * stays unrecorded.
     */
    public void updateTask(VideoTaskItem item) {
        ContentValues values = toValues(item);
        // A progress update is built from the whole item, so the stored pause flag is kept by
        // dropping it; connecttype is still written.
        values.remove("ifpause");
        db.update("videotasks", values, "url = ?", new String[]{item.getUrl()});
    }

    public void removeVideoTask(VideoTaskItem item) {
        db.delete("videotasks", "url = ?", new String[]{item.getUrl()});
    }

    private void save(String table, ContentValues values, String url) {
        // update returns the number of rows changed. 0 means the URL has no row yet, so one is
        // inserted, and an existing row keeps its _id.
        if (db.update(table, values, "url = ?", new String[]{url}) == 0) {
            db.insert(table, null, values);
        }
    }

    private static ContentValues pauseValues(int ifPause, Boolean wifi) {
        ContentValues values = new ContentValues();
        values.put("ifpause", ifPause);
        if (wifi != null) {
            // Example: updatePauseState(1, url, false) stores ifpause 1 and connecttype 1. With
            // wifi null, only ifpause is written.
            values.put("connecttype", wifi ? 0 : 1);
        }
        return values;
    }

    /**
     * Every column, ifpause included; addDownload and saveDownload write it.
     */
    private static ContentValues toValues(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("url", entity.Url);
        values.put("filename", entity.FileName);
        values.put("state", entity.state);
        values.put("ifpause", entity.ifPause);
        values.put("connecttype", entity.connectType);
        values.put("downloadtype", entity.downloadType);
        values.put("totalsize", entity.totalSize);
        values.put("downloadsize", entity.downloadSize);
        values.put("versionname", entity.versionName);
        values.put("packagename", entity.packgeName);
        values.put("lasttimestamp", entity.lastTimestamp);
        return values;
    }

    /**
     * Every column of videotasks; updateTask removes ifpause from the result before writing.
     */
    private static ContentValues toValues(VideoTaskItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("filename", item.getFileName());
        values.put("taskstate", item.getTaskState());
        values.put("ifpause", item.getIfPause());
        values.put("connecttype", item.getConnectType());
        values.put("downloadsize", item.getDownloadSize());
        values.put("totalsize", item.getTotalSize());
        values.put("downloadtime", item.getDownloadTime());
        return values;
    }
}
