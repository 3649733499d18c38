// Stand-in for the video cache's front (com.media.cache): pause, start and remove cached videos and their bytes.
package com.media.cache;

import com.media.cache.model.VideoTaskItem;

import java.io.File;

public class VideoCacheManager {

    private static final VideoCacheManager INSTANCE = new VideoCacheManager();

    public static VideoCacheManager getInstance() {
        return INSTANCE;
    }

    public void pauseTask(VideoTaskItem item) {
        VideoDownloadManager.getInstance().pauseDownload(item);
    }

    public void startTask(VideoTaskItem item) {
        VideoDownloadManager.getInstance().startDownload(item);
    }

    /** Drops the cache entry: stops the task and deletes the saved bytes. */
    public void removeCache(VideoTaskItem item) {
        VideoDownloadManager.getInstance().remove(item, true);
    }

    /** Same as removeCache; the form the unfinished-downloads list calls. */
    public void removeTask(VideoTaskItem item) {
        VideoDownloadManager.getInstance().remove(item, true);
    }

    /** Deletes the saved bytes only. */
    public void deleteCacheFile(VideoTaskItem item) {
        File file = VideoDownloadManager.getInstance().cacheFile(item.getUrl());
        if (file != null) {
            file.delete();
        }
    }
}
