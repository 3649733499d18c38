/*
 * Saves a web page image to storage on a pool thread and reports the result. downloadImage fetches
 * the image through HttpUtils and writes it under the app folder. On success it records a finished
 * DownloadEntity through the table given to setDownloadDao, sets the image red dot and posts an
 * ImageNoticeEvent on EventBus. The toast with the outcome goes through the TipManager when one is
 * given, and to the main looper otherwise. Until setDownloadDao has run, saves still succeed but
 * are not recorded.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tc.lib.entity.DownloadEntity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.event.ImageNoticeEvent;
import com.tormetra.wbrowser.tips.TipManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import download.cache.data.db.CacheInitializer;

/**
 * 保存网页图片。
 */
public class FileDownloader {
    /**
     * Read on the pool thread by record; while it is null, saved images are not recorded.
     */
    private static CacheInitializer downloadDao;

    /** The download table that saved images are recorded in; null when it could not be opened. */
    public static void setDownloadDao(CacheInitializer dao) {
        downloadDao = dao;
    }

    /**
     * Fetches src on the pool, with the page as referer, into storageRoot + appDir + "/" + path.
     * A saved image is recorded as a finished download, lights the image red dot and posts an
     * ImageNoticeEvent; the result is toasted through the tip handler's thread.
     */
    public static void downloadImage(final TipManager tipManager, final String pageUrl, final String src, final String path) {
        // The application context is captured before the task is queued; the red dot and the toast
        // use it.
        final Context context = BrowserApplication.appContext;
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // path is relative to the app folder: "images/a.jpg" gives storageRoot +
                // "wbrowser/images/a.jpg".
                final File file = new File(AppFlags.storageRoot + AppFlags.appDir + File.separator + path);
                boolean saved = false;
                try {
                    // The result of mkdirs is ignored; a folder that could not be made shows up as
                    // a failure to open the output stream.
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = HttpUtils.open(src);
                    if (!TextUtils.isEmpty(pageUrl)) {
                        connection.setRequestProperty("Referer", pageUrl);
                    }
                    try {
                        // Runs before the body is read; an exception here skips the write and
                        // leaves saved false.
                        HttpUtils.checkReply(connection);
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                    } finally {
                        // finally disconnects even when reading or writing throws.
                        connection.disconnect();
                    }
                    // An empty file counts as a failure, the same as an exception.
                    saved = file.length() > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    // Partial or empty output is removed, so no broken file remains.
                    file.delete();
                } else {
                    record(file, src);
                    PrefUtils.setImageRedDot(context, true);
                    EventBus.getDefault().post(new ImageNoticeEvent());
                }
                // On success the message names the folder the image went to.
                final String message = saved
                        ? context.getString(R.string.utils_image_saved, file.getParent())
                        : context.getString(R.string.utils_image_save_failed);
                Runnable toast = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                };
                if (tipManager != null) {
                    // The toast is posted through the tip manager's handler when there is one;
                    // otherwise it goes to the main looper, because a toast needs a looper thread.
                    tipManager.post(toast);
                } else {
                    new Handler(Looper.getMainLooper()).post(toast);
                }
            }
        });
    }

    private static void record(File file, String src) {
        CacheInitializer dao = downloadDao;
        if (dao == null) {
            return;
        }
        DownloadEntity entity = new DownloadEntity(src);
        entity.FileName = file.getName();
        // Total and downloaded size are set to the same byte count, which records the entry as
        // finished.
        entity.totalSize = (int) file.length();
        entity.downloadSize = (int) file.length();
        entity.lastTimestamp = System.currentTimeMillis();
        try {
            dao.saveDownload(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
