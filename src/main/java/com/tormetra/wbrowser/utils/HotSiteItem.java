/*
 * An immutable name and URL pair for one hot-site entry; null arguments become empty strings, so
 * the getters never return null.
 */
package com.tormetra.wbrowser.utils;

/**
 * A site of the hot-site grid above the bookmark lists.
 */
public class HotSiteItem {
    private final String name;
    private final String url;

    public HotSiteItem(String name, String url) {
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
