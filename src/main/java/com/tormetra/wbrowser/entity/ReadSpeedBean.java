/*
 * Serializable value for one reading-speed option: the label shown in a list row, whether the
 * option is picked, and its integer speed. ReadSpeedAdapter reads the label and the pick flag.
 * Because pick has a setter, an item's selection can be flipped in place.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;

public class ReadSpeedBean implements Serializable {

    private String speedstr;
    private boolean pick;
    private int speed;

    public ReadSpeedBean(String speedstr, boolean pick, int speed) {
        this.speedstr = speedstr;
        this.pick = pick;
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public String getSpeedstr() {
        return speedstr;
    }

    public boolean isPick() {
        return pick;
    }

    public void setPick(boolean pick) {
        this.pick = pick;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setSpeedstr(String speedstr) {
        this.speedstr = speedstr;
    }
}
