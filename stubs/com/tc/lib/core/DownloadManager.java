// Stand-in for the download library's engine (com.tc.lib): downloads each task's URL over HTTP into the
// download folder, with progress, pause and resume (Range), and broadcasts every change.
package com.tc.lib.core;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One task per URL. A task's bytes go to "<name>.part" in the download folder and the file takes its
 * name when complete, so a half-done file never passes for a download. Every change is broadcast
 * to this app as ACTION_UPDATE with the entity in EXTRA_ENTITY.
 */
public class DownloadManager {

    public static final String ACTION_UPDATE = "com.tc.lib.action.DOWNLOAD_UPDATE";
    public static final String EXTRA_ENTITY = "entity";

    public static final int STATE_WAITING = 1001;
    public static final int STATE_DOWNLOADING = 1002;
    public static final int STATE_FAILED = 1003;
    public static final int STATE_PAUSED = 1004;
    public static final int STATE_FINISHED = 1005;

    private static final String PART = ".part";
    private static final long REPORT_INTERVAL = 1000;

    private static DownloadManager instance;
    private static String downloadDir;

    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "tc-download");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Runnable idleCallback;

    private DownloadManager(Context context) {
        this.context = context;
    }

    static synchronized DownloadManager get(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The folder finished files go to; until set, the app's external (else internal) Download folder. */
    public static void setDownloadDir(String dir) {
        downloadDir = dir;
    }

    void setIdleCallback(Runnable callback) {
        idleCallback = callback;
    }

    File folder() {
        if (downloadDir != null && !downloadDir.isEmpty()) {
            return new File(downloadDir);
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
    }

    /** Starts, or resumes from its part file, the entity's URL unless it is already waiting or running. */
    synchronized void add(DownloadEntity entity) {
        Task task = tasks.get(entity.Url);
        if (task == null) {
            task = new Task(entity);
            tasks.put(entity.Url, task);
        } else if (task.active) {
            return;
        } else {
            task.entity = entity;
        }
        task.active = true;
        task.stopped = false;
        entity.ifPause = 0;
        change(entity, STATE_WAITING);
        executor.execute(task);
    }

    /** Stops the transfer; the part file stays for resume. ifPause, the user's choice, is the app's to set. */
    synchronized void pause(DownloadEntity entity) {
        entity.state = STATE_PAUSED;
        Task task = tasks.get(entity.Url);
        if (task == null) {
            return;
        }
        if (task.active) {
            task.stop();
        } else {
            change(task.entity, STATE_PAUSED);
        }
    }

    /** Stops and forgets the task and deletes its part file. */
    synchronized void remove(DownloadEntity entity) {
        Task task = tasks.remove(entity.Url);
        String name = entity.FileName;
        if (task != null) {
            task.stop();
            if (name == null) {
                name = task.entity.FileName;
            }
        }
        if (name != null) {
            new File(folder(), name + PART).delete();
        }
        checkIdle();
    }

    synchronized boolean contains(DownloadEntity entity) {
        return tasks.containsKey(entity.Url);
    }

    /** True while any task waits or downloads. */
    synchronized boolean isRunning() {
        for (Task task : tasks.values()) {
            if (task.active) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isDownloading(DownloadEntity entity) {
        Task task = tasks.get(entity.Url);
        return task != null && task.active;
    }

    /** Drops the download: its transfer, its part file and the manager's task. */
    public void removeDownload(DownloadEntity entity, Context context) {
        remove(entity);
    }

    /** Same as removeDownload; the helper form the download list calls. */
    public void deleteEntity(DownloadEntity entity, Context context) {
        remove(entity);
    }

    private void change(DownloadEntity entity, int state) {
        entity.state = state;
        entity.lastTimestamp = System.currentTimeMillis();
        report(entity);
    }

    private void report(DownloadEntity entity) {
        final Intent intent = new Intent(ACTION_UPDATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ENTITY, entity);
        final Context target = context;
        mainHandler.post(() -> target.sendBroadcast(intent));
    }

    private synchronized void finished(Task task) {
        task.active = false;
        if (task.entity.state == STATE_FINISHED) {
            tasks.remove(task.entity.Url);
        }
        checkIdle();
    }

    private void checkIdle() {
        if (!isRunning() && idleCallback != null) {
            mainHandler.post(idleCallback);
        }
    }

    private static String nameOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }

    private class Task implements Runnable {
        volatile DownloadEntity entity;
        volatile boolean active;
        volatile boolean stopped;
        private volatile HttpURLConnection connection;

        Task(DownloadEntity entity) {
            this.entity = entity;
        }

        void stop() {
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                release(c);
            }
        }

        /**
         * Closes the connection on a thread of its own: closing waits for a read in progress, and for the
         * JDK's draining of the rest of a kept-alive answer, which must hold up neither the caller (the main
         * thread) nor the task.
         */
        private void release(HttpURLConnection c) {
            new Thread(c::disconnect).start();
        }

        @Override
        public void run() {
            DownloadEntity e = entity;
            try {
                if (stopped) {
                    paused(e);
                    return;
                }
                if (e.FileName == null || e.FileName.isEmpty()) {
                    e.FileName = nameOf(e.Url);
                }
                File dir = folder();
                dir.mkdirs();
                File part = new File(dir, e.FileName + PART);
                long have = part.length();
                HttpURLConnection c = (HttpURLConnection) new URL(e.Url).openConnection();
                connection = c;
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = c.getResponseCode();
                boolean append;
                long total;
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                    total = c.getContentLengthLong() < 0 ? -1 : have + c.getContentLengthLong();
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    have = 0;
                    total = c.getContentLengthLong();
                } else if (code == 416 && have > 0) {
                    // Everything is already in the part file.
                    c.disconnect();
                    complete(e, part, dir);
                    return;
                } else {
                    throw new IOException("HTTP " + code);
                }
                e.totalSize = (int) total;
                e.downloadSize = (int) have;
                e.predownloadSize = 0;
                change(e, STATE_DOWNLOADING);
                long lastReport = System.currentTimeMillis();
                InputStream in = c.getInputStream();
                try (OutputStream out = new FileOutputStream(part, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        have += n;
                        e.downloadSize = (int) have;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= REPORT_INTERVAL) {
                            report(e);
                            e.predownloadSize = e.downloadSize;
                            lastReport = now;
                        }
                    }
                }
                if (stopped) {
                    release(c);
                    paused(e);
                    return;
                }
                in.close();
                c.disconnect();
                if (e.totalSize <= 0) {
                    e.totalSize = e.downloadSize;
                }
                complete(e, part, dir);
            } catch (IOException ex) {
                if (stopped) {
                    paused(e);
                } else {
                    change(e, STATE_FAILED);
                }
            } finally {
                connection = null;
                finished(this);
            }
        }

        private void paused(DownloadEntity e) {
            synchronized (DownloadManager.this) {
                if (tasks.containsKey(e.Url)) {
                    change(e, STATE_PAUSED);
                }
            }
        }

        private void complete(DownloadEntity e, File part, File dir) {
            File target = new File(dir, e.FileName);
            target.delete();
            if (part.renameTo(target)) {
                e.downloadSize = (int) target.length();
                if (e.totalSize <= 0) {
                    e.totalSize = e.downloadSize;
                }
                change(e, STATE_FINISHED);
            } else {
                change(e, STATE_FAILED);
            }
        }
    }
}
