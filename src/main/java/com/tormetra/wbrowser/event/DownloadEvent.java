/*
 * An immutable event passed from the player to the download handling code. The type string and the
 * task are fixed at construction and neither is checked, so a null or unknown type reaches the
 * handler as is.
 */
package com.tormetra.wbrowser.event;

import com.media.cache.model.VideoTaskItem;

/**
 * A download click on the video player: type "ClickDownload" caches the task now,
 * "ClickWaitWifiDownload" queues it until Wi-Fi.
 */
public class DownloadEvent {
    private final String type;
    private final VideoTaskItem taskItem;

    public DownloadEvent(String type, VideoTaskItem taskItem) {
        this.type = type;
        this.taskItem = taskItem;
    }

    public String getType() {
        return type;
    }

    public VideoTaskItem getTaskItem() {
        return taskItem;
    }
}
