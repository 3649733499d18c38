/*
 * An immutable grid entry of id, name and URL; a null URL becomes "", but the name is kept as
 * given, so getName may return null.
 */
package com.tormetra.wbrowser.utils;

/**
 * A site of the home page's sort grid.
 */
public class SortItem {
    private final int id;
    private final String name;
    private final String url;

    public SortItem(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url == null ? "" : url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
