/*
 * A plain data holder with getters and setters for one saved row. The same class serves bookmarks,
 * folders, history and novel bookmarks, told apart by type and filetype. Because it travels as a
 * Serializable extra, every field is a primitive or a String.
 */
package com.tormetra.publiccode.entity;

import java.io.Serializable;

/**
 * A saved page: bookmark, history entry or novel bookmark. Serializable so screens can pass it
 * in an Intent ("UrlEntity" extra).
 */
public class UrlEntity implements Serializable {

    /** The row's id in its table (bookmarks, folders and history). */
    private long id;
    private String urlKey;
    private String url;
    private String title;
    private long timestamp;
    /** What the entry is, e.g. 1 for history. */
    private int type;
    /** 0 for search result pages, 1 for other pages. */
    private int weight;
    private long orderby;
    /** 0 for a page, 1 for a folder. */
    private int filetype;
    /** Checked in a list's edit mode. */
    public boolean isCheck;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The key a novel bookmark is found by (its table-of-contents URL). */
    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public long getOrderby() {
        return orderby;
    }

    public void setOrderby(long orderby) {
        this.orderby = orderby;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    /**
     * Reads the public isCheck field, which lists may also set directly; both routes see the same
     * value.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
