/*
 * Holds a chapter's title and link; with no setters, the fields are filled reflectively, as by a
 * JSON parser.
 */
package com.tormetra.publiccode.bean.chapter;

/** One chapter of a novel's table of contents. */
public class ChapterEntity {

    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
