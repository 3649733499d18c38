package com.tormetra.wbrowser.event;

/**
 * EventBus event: asks the browser screen to download the current video.
 */
public class DownloadVideoEvent {
}
