// Stand-in for the video cache's task record (com.media.cache): one video URL being saved to the cache folder.
package com.media.cache.model;

import com.media.cache.VideoDownloadManager;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * Task states: 0 none, -1 queued, 1 preparing, 2 started, 3 downloading, 5 done, 6 failed, 7 paused.
 * The setters other than the ones the screens call are for the task table that stores these items.
 */
public class VideoTaskItem implements Serializable {

    private final String url;
    private String fileName;
    private int taskState;
    private int ifPause;
    private int connectType;
    private long downloadSize;
    private long totalSize;
    private long downloadTime;
    private float speed;
    private boolean select;

    public VideoTaskItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    /** 1 once the user paused it, 0 while it may run; set by the app, the cache clears it on start. */
    public int getIfPause() {
        return ifPause;
    }

    public void setIfPause(int ifPause) {
        this.ifPause = ifPause;
    }

    /** 0 started on Wi-Fi, 1 on mobile data. */
    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** When the video was saved completely, in ms. */
    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    /** Bytes per second over the last report. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getSpeedString() {
        if (speed >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB/s", speed / (1024 * 1024));
        }
        return String.format(Locale.US, "%.1fKB/s", speed / 1024);
    }

    /** 0 to 100; 100 once done, 0 while the size is unknown. */
    public float getPercent() {
        if (taskState == 5) {
            return 100;
        }
        return totalSize > 0 ? downloadSize * 100f / totalSize : 0;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /** Where the cache keeps this URL's bytes, or null while no cache folder is set. */
    public String getFilePath() {
        File file = VideoDownloadManager.getInstance().cacheFile(url);
        return file == null ? null : file.getAbsolutePath();
    }
}
