/*
 * A plain data holder with no logic of its own. Every field is a String, null until set and
 * returned unchanged. position is text too, so "3" and "03" are different values here, and nothing
 * in the class converts them.
 */
package com.tormetra.wbrowser.entity;

/**
 * A home-page site tile (title, url, colour, image, key and site id, built by the controller
 * from the stored labels) or a label fetched for syncing (icon URL, category, author and
 * position, which arrives as a string).
 */
public class BookmarkEntity {
    private String title;
    private String url;
    private String color;
    private String image;
    private String key;
    private String siteId;
    private String iconUrl;
    private String category;
    private String author;
    /**
     * Stays a string; nothing here parses or checks it.
     */
    private String position;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthor() {
        return author;
    }

    public String getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
