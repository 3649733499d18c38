/*
 * Holds one scraped chapter as plain fields with getters and setters; it does no fetching or
 * parsing itself. Callers fill it from a page and read it back to show the chapter and to follow
 * the next-chapter address.
 */
package com.tormetra.publiccode.noveltranscode;

/**
 * 一章小说：由网页取出的标题、正文（HTML）、目录地址、本章地址和下一章地址
 */
public class FictionBean {
    /**
     * All five fields start null, and nothing here checks them or gives them defaults, so readers
     * must handle an unset value.
     */
    private String title;
    private String content;
    private String tableOfContents;
    private String urlOldContent;
    private String urlNewContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 目录页地址，没有目录时为空
     */
    public String getTableOfContents() {
        return tableOfContents;
    }

    public void setTableOfContents(String tableOfContents) {
        this.tableOfContents = tableOfContents;
    }

    /**
     * 本章的地址
     */
    public String getUrlOldContent() {
        return urlOldContent;
    }

    public void setUrlOldContent(String urlOldContent) {
        this.urlOldContent = urlOldContent;
    }

    /**
     * 下一章的地址，滑到底部时由它加载下一章
     */
    public String getUrlNewContent() {
        return urlNewContent;
    }

    public void setUrlNewContent(String urlNewContent) {
        this.urlNewContent = urlNewContent;
    }
}
