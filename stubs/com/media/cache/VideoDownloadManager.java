// Stand-in for the video cache's downloader (com.media.cache): saves each video URL's bytes into the cache
// folder over HTTP, with pause and resume (Range), and tells the listeners (g.a) of every change.
package com.media.cache;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.util.m;
import com.google.android.exoplayer2.util.n;
import com.media.cache.g.a;
import com.media.cache.model.VideoTaskItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * The cache folder is the one given to n.b().c(m). A URL's bytes go to "<md5 of url>[.ext]" there,
 * written in place so a paused task resumes where it stopped.
 */
public class VideoDownloadManager {

    static final int STATE_NONE = 0;
    static final int STATE_QUEUED = -1;
    static final int STATE_PREPARING = 1;
    static final int STATE_STARTED = 2;
    static final int STATE_DOWNLOADING = 3;
    static final int STATE_DONE = 5;
    static final int STATE_FAILED = 6;
    static final int STATE_PAUSED = 7;

    private static final long REPORT_INTERVAL = 1000;
    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private final Map<String, Task> tasks = new HashMap<>();
    private final List<a> listeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "video-cache");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    synchronized void addListener(a listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Stops telling the listener (given to d_2.h) of changes, e.g. when its screen closes. */
    public synchronized void removeListener(a listener) {
        listeners.remove(listener);
    }

    /** The file that holds (or will hold) url's bytes, or null while no cache folder is set. */
    public File cacheFile(String url) {
        m folder = n.b().a();
        String dir = folder == null ? null : folder.getPath();
        if (dir == null || url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String ext = dot >= 0 && last.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? last.substring(dot) : "";
        return new File(dir, md5(url) + ext);
    }

    /** Starts (or resumes) saving the item's URL unless it is already queued or running. */
    public synchronized void startDownload(VideoTaskItem item) {
        Task task = tasks.get(item.getUrl());
        if (task == null) {
            task = new Task(item);
            tasks.put(item.getUrl(), task);
        } else {
            task.item = item;
        }
        if (task.active) {
            return;
        }
        task.active = true;
        task.stopped = false;
        item.setIfPause(0);
        changeState(item, STATE_QUEUED, a::f);
        executor.execute(task);
    }

    /** Stops the transfer; the bytes so far stay for resume. ifPause, the user's choice, is the app's to set. */
    public synchronized void pauseDownload(VideoTaskItem item) {
        Task task = tasks.get(item.getUrl());
        if (task == null) {
            return;
        }
        if (task.active) {
            task.stop();
        } else {
            changeState(task.item, STATE_PAUSED, a::a);
        }
    }

    /** Stops and forgets the item's task; deleteFile also drops its bytes. */
    synchronized void remove(VideoTaskItem item, boolean deleteFile) {
        Task task = tasks.remove(item.getUrl());
        if (task != null) {
            task.stop();
        }
        if (deleteFile) {
            File file = cacheFile(item.getUrl());
            if (file != null) {
                file.delete();
            }
        }
        changeState(item, STATE_NONE, a::j);
    }

    private void changeState(VideoTaskItem item, int state, BiConsumer<a, VideoTaskItem> call) {
        item.setTaskState(state);
        send(item, call);
    }

    private void send(VideoTaskItem item, BiConsumer<a, VideoTaskItem> call) {
        final List<a> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        mainHandler.post(() -> {
            for (a listener : copy) {
                call.accept(listener, item);
            }
        });
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Task implements Runnable {
        volatile VideoTaskItem item;
        volatile boolean active;
        volatile boolean stopped;
        private volatile HttpURLConnection connection;

        Task(VideoTaskItem item) {
            this.item = item;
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
            VideoTaskItem it = item;
            try {
                if (stopped) {
                    paused(it);
                    return;
                }
                File file = cacheFile(it.getUrl());
                if (file == null) {
                    throw new IOException("no cache folder");
                }
                changeState(it, STATE_PREPARING, a::i);
                file.getParentFile().mkdirs();
                long have = file.length();
                HttpURLConnection c = (HttpURLConnection) new URL(it.getUrl()).openConnection();
                connection = c;
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int code = c.getResponseCode();
                boolean append;
                long length = c.getContentLengthLong();
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                    it.setTotalSize(length < 0 ? 0 : have + length);
                } else if (code == HttpURLConnection.HTTP_OK) {
                    append = false;
                    have = 0;
                    it.setTotalSize(Math.max(length, 0));
                } else if (code == 416 && have > 0) {
                    // Everything is already in the file.
                    c.disconnect();
                    done(it, have);
                    return;
                } else {
                    throw new IOException("HTTP " + code);
                }
                it.setDownloadSize(have);
                changeState(it, STATE_STARTED, a::l);
                if (it.getTotalSize() > 0) {
                    send(it, a::g);
                }
                it.setTaskState(STATE_DOWNLOADING);
                long lastReport = System.currentTimeMillis();
                long lastSize = have;
                InputStream in = c.getInputStream();
                try (OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!stopped && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        have += read;
                        it.setDownloadSize(have);
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= REPORT_INTERVAL) {
                            it.setSpeed((have - lastSize) * 1000f / (now - lastReport));
                            send(it, a::b);
                            send(it, a::d);
                            lastReport = now;
                            lastSize = have;
                        }
                    }
                }
                if (stopped) {
                    release(c);
                    paused(it);
                    return;
                }
                in.close();
                c.disconnect();
                done(it, have);
            } catch (IOException e) {
                if (stopped) {
                    paused(it);
                } else {
                    changeState(it, STATE_FAILED, a::c);
                }
            } finally {
                connection = null;
                synchronized (VideoDownloadManager.this) {
                    active = false;
                    if (it.getTaskState() == STATE_DONE) {
                        tasks.remove(it.getUrl());
                    }
                }
            }
        }

        private void paused(VideoTaskItem it) {
            synchronized (VideoDownloadManager.this) {
                if (tasks.containsKey(it.getUrl())) {
                    changeState(it, STATE_PAUSED, a::a);
                }
            }
        }

        private void done(VideoTaskItem it, long size) {
            it.setDownloadSize(size);
            if (it.getTotalSize() <= 0) {
                it.setTotalSize(size);
            }
            it.setDownloadTime(System.currentTimeMillis());
            changeState(it, STATE_DONE, a::e);
        }
    }
}
