/*
 * Looks for a video task's file on disk each time it is called and keeps nothing between calls.
 * The cached path comes from the task itself. The download path is built from AppFlags folders and
 * the task's file name. getVideoTaskFile tries the cache first and then the download folder.
 */
package com.tormetra.wbrowser.webViewVideo;

import com.media.cache.model.VideoTaskItem;
import com.tormetra.wbrowser.utils.AppFlags;

import java.io.File;

/**
 * Finds the local copies of a video task: the copy the video cache saved, or a file downloaded
 * into the download folder as "<file name>.mp4". Each returns null when that copy does not exist.
 */
public class DownloadVideoUtil {

    public static File getCachedFile(VideoTaskItem item) {
        String path = item.getFilePath();
        // A task without a path has no cached copy.
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static File getDownloadFile(VideoTaskItem item) {
        // storageRoot and appDir are joined with no separator, so any separator between them must
        // be part of those values. A task named "clip" is looked for as ".../clip.mp4".
        File file = new File(AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir
                + File.separator + item.getFileName() + ".mp4");
        return file.exists() ? file : null;
    }

    /**
     * Any local copy, the cached one first.
     */
    public static File getVideoTaskFile(VideoTaskItem item) {
        File file = getCachedFile(item);
        // Returns null only when both lookups find nothing.
        return file != null ? file : getDownloadFile(item);
    }
}
