// Stand-in for the download library's task record (com.tc.lib): one file download, its progress and state.
package com.tc.lib.entity;

import java.io.Serializable;

public class DownloadEntity implements Serializable {

    public String Url;
    public String FileName;
    /** 0 a file from a page, 2 a game package. */
    public int downloadType;
    /** 0 started on Wi-Fi, 1 on mobile data. */
    public int connectType;
    /** 1 once the user paused the task, 0 while it may run; set by the app, the engine clears it on start. */
    public int ifPause;
    /** One of DownloadManager.STATE_*: 1001 waiting, 1002 downloading, 1003 failed, 1004 paused, 1005 finished. */
    public int state;
    public int totalSize;
    public int downloadSize;
    /** downloadSize at the previous progress report, so the difference is the speed per report. */
    public int predownloadSize;
    /** When the task last changed state, in ms. */
    public long lastTimestamp;
    public String versionName;
    public String packgeName;
    public String gameName;
    private boolean select;

    public DownloadEntity(String url) {
        this.Url = url;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
