/*
 * Serializable holder of an int isdel flag and a long timestamp, each with a plain getter and
 * setter; both are zero until set.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;

public class ModifyQueueArrEntity implements Serializable {
    private  int isdel;
    private  long timestamp;

    public int getIsdel() {
        return isdel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
