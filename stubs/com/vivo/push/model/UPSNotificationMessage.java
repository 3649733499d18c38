// Stand-in for the vivo push SDK's notification message.
package com.vivo.push.model;

/**
 * Unlike the vivo SDK's class, this stub has no getTitle() or getContent(); title and content show
 * only through toString().
 */
public class UPSNotificationMessage {

    private final String title;
    private final String content;

    public UPSNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
