package com.tormetra.wbrowser.event;

/**
 * EventBus event: the download notice image changed and the browser screen refreshes it.
 */
public class ImageNoticeEvent {
}
