/*
 * Holds the three strings of one video history entry, fixed when it is built; VideoHistoryDao
 * creates them from the videos table and passes the page URL as the title too.
 */
package com.tormetra.wbrowser.webViewVideo;

/**
 * A page where a video was found: the page URL, the video URL and the page title.
 */
public class WebVideBean {
    private final String pageUrl;
    private final String videoUrl;
    private final String title;

    public WebVideBean(String pageUrl, String videoUrl, String title) {
        this.pageUrl = pageUrl;
        this.videoUrl = videoUrl;
        this.title = title;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }
}
