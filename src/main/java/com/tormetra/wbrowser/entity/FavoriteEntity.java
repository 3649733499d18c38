/*
 * One row of the favorites table as DownloadViewHolder reads and writes it: title, URL and icon
 * URL, all null until set, with no check on any of them.
 */
package com.tormetra.wbrowser.entity;

/**
 * 收藏网址实体类
 */
public class FavoriteEntity {
    private String title;
    private String url;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
