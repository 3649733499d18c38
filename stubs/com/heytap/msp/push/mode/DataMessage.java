// Stand-in for the OPPO/heytap push SDK's data message.
package com.heytap.msp.push.mode;

public class DataMessage {

    private final String title;
    private final String content;
    private final int notifyID;

    public DataMessage(String title, String content, int notifyID) {
        this.title = title;
        this.content = content;
        this.notifyID = notifyID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyID() {
        return notifyID;
    }

    @Override
    public String toString() {
        return "DataMessage{title=" + title + ", content=" + content + ", notifyID=" + notifyID + "}";
    }
}
