/*
 * Narrows the finished downloads to one category and shows them in a two-line SimpleAdapter list.
 * items and rows are kept in step by index, so a click position indexes both. The static helpers
 * (CATEGORIES, downloadFolder, finishedDownloads, getCategory, open) are also used by
 * DownloadManagerActivity, so both screens list, count and open downloads the same way. Every item
 * is a DownloadEntity (a file download) or a VideoTaskItem (a saved video), and each method
 * branches on that type.
 */
package com.tormetra.wbrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cache.VideoCacheManager;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.FileTypeUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.TimeUtils;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tormetra.wbrowser.webViewVideo.DownloadVideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

/**
 * The finished downloads of one file category, the "categryName" extra (one of CATEGORIES).
 * A tap opens the file or plays the video; a long press deletes it, record and file, after a
 * confirm. Once something was deleted the result is RESULT_OK, so the download screen recounts.
 */
public class DownloadDetailActivity extends RootActivity implements View.OnClickListener {

    /**
     * The file categories, in the order the download screen lists them.
     */
    static final String[] CATEGORIES = {"文档", "视频", "音频", "安装包", "压缩文件", "其它"};

    /**
     * Compared with the result of getCategory, so it must match one of CATEGORIES exactly or the
     * list stays empty.
     */
    private String category;
    /**
     * Null when DownloadDbHelper has no database; reload then shows the empty view. delete is
     * reachable only through a listed item, and items exist only when this is set.
     */
    private CacheInitializer downloadDao;
    /**
     * Mixed DownloadEntity and VideoTaskItem objects; index i here matches index i in rows.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * The keys "name" and "info" map to text1 and text2 of the built-in two-line item layout.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter listAdapter;
    private TextView emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getIntent().getStringExtra("categryName");
        ((TextView) findViewById(R.id.title_title_tv)).setText(category);
        findViewById(R.id.backLay).setOnClickListener(this);
        emptyView = findViewById(R.id.download_detail_empty);
        ListView listView = findViewById(R.id.download_detail_list);
        listAdapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                open(this, items.get(position)));
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            confirmDelete(items.get(position));
            return true;
        });
        SQLiteDatabase database = DownloadDbHelper.getInstance(this).getDatabase();
        if (database != null) {
            downloadDao = new CacheInitializer(database, this);
        }
        reload();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backLay) {
            finish();
        }
    }

    private void reload() {
        items.clear();
        rows.clear();
        if (downloadDao != null) {
            // All finished downloads are filtered here rather than queried by category, because
            // getCategory computes the category from each record.
            for (Object item : finishedDownloads(downloadDao)) {
                if (getCategory(item).equals(category)) {
                    items.add(item);
                }
            }
        }
        for (Object item : items) {
            Map<String, String> row = new HashMap<>();
            long time;
            long size;
            if (item instanceof DownloadEntity) {
                DownloadEntity entity = (DownloadEntity) item;
                row.put("name", entity.FileName);
                time = entity.lastTimestamp;
                size = entity.totalSize;
            } else {
                VideoTaskItem task = (VideoTaskItem) item;
                row.put("name", task.getFileName());
                time = task.getDownloadTime();
                size = task.getDownloadSize();
            }
            // time is divided by 1000 before it reaches the formatters, so the stored timestamp is
            // taken as milliseconds; e.g. 90500 becomes 90.
            row.put("info", ActivityUtils.formatSize(size) + "  " + TimeUtils.formatDate(time / 1000)
                    + " " + TimeUtils.formatTime(time / 1000));
            rows.add(row);
        }
        listAdapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final Object item) {
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // setResult comes before reload, and the result stays RESULT_OK even if later
                // deletions are cancelled, so the download screen recounts.
                delete(item);
                setResult(RESULT_OK);
                reload();
            }
        }, R.style.MyDialogStyle);
        dialog.setMessage(getString(R.string.downloads_delete_one));
        dialog.setNegativeButton(getString(R.string.downloads_cancel));
        dialog.setPositiveButton(getString(R.string.downloads_delete));
        dialog.setCancelable(true);
        dialog.show();
        dialog.initView();
    }

    /**
     * Drops a finished download: its record and its file, or a video's task and cached bytes.
     */
    private void delete(Object item) {
        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;
            // The record goes first, then the file named by the stored file name inside
            // downloadFolder().
            downloadDao.removeDownload(entity);
            FileUtils.deleteFile(downloadFolder(), entity.FileName);
        } else {
            VideoTaskItem task = (VideoTaskItem) item;
            downloadDao.removeVideoTask(task);
            VideoCacheManager.getInstance().removeCache(task);
        }
    }

    /**
     * The folder downloads are saved in, the one the download dialog checks.
     */
    static String downloadFolder() {
        return AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir + File.separator;
    }

    /**
     * The finished file downloads, then the saved videos, each newest record first.
     */
    static List<Object> finishedDownloads(CacheInitializer downloadDao) {
        List<Object> finished = new ArrayList<>();
        finished.addAll(downloadDao.getDownloads(0));
        finished.addAll(downloadDao.getFinishedVideoTasks());
        return finished;
    }

    /**
     * The category of a finished download (a DownloadEntity by its file name, a video task by its
     * address), one of CATEGORIES.
     */
    static String getCategory(Object item) {
        if (item instanceof VideoTaskItem) {
            // Lower-cased and cut at the first '?', so a query string does not hide the extension;
            // e.g. ".../a.MP3?x=1" becomes ".../a.mp3" and counts as audio.
            String url = ((VideoTaskItem) item).getUrl().toLowerCase(Locale.US).split("\\?")[0];
            // Every other video task counts as video, whatever its extension.
            return url.endsWith(".mp3") ? "音频" : "视频";
        }
        String name = ((DownloadEntity) item).FileName;
        // A null file name becomes empty and falls through to 其它.
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        // The checks stop at the first match, so .apk wins before the video and audio helpers are
        // asked.
        if (lower.endsWith(".apk")) {
            return "安装包";
        } else if (FileTypeUtils.isVideoFile(lower)) {
            return "视频";
        } else if (FileTypeUtils.isAudioFile(lower)) {
            return "音频";
        } else if (lower.endsWith(".zip") || lower.endsWith(".rar") || lower.endsWith(".7z")) {
            return "压缩文件";
        } else if (lower.endsWith(".txt") || lower.endsWith(".pdf") || lower.endsWith(".doc")
                || lower.endsWith(".docx") || lower.endsWith(".xls") || lower.endsWith(".xlsx")
                || lower.endsWith(".ppt") || lower.endsWith(".pptx")) {
            return "文档";
        }
        return "其它";
    }

    /**
     * Opens a finished download: a file in the app for its type, a video in the full-screen
     * player from its local copy. A copy that is gone is only reported.
     */
    static void open(Context context, Object item) {
        if (item instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) item;
            // Built by plain string joining, which relies on downloadFolder ending with a
            // separator.
            File file = new File(downloadFolder() + entity.FileName);
            if (file.exists()) {
                FileUtils.openFile(context, file, entity);
                return;
            }
        } else {
            VideoTaskItem task = (VideoTaskItem) item;
            File file = DownloadVideoUtil.getVideoTaskFile(task);
            // A null file means there is no local copy; both branches then fall through to the
            // missing-file toast.
            if (file != null) {
                VideoFullScreenPlayActivity.startPlay(context, task, file.getAbsolutePath());
                return;
            }
        }
        Toast.makeText(context, R.string.downloads_file_missing, Toast.LENGTH_SHORT).show();
    }
}
