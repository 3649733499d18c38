/*
 * Serializable bean for one bottom item. It stores an int iconUrl, a name and its int colour, a
 * view id, a download data string, an isNoAddSelect flag and a red-dot flag. Every field starts at
 * its Java default (0, null or false) until a setter runs.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;

public class BottomItemBean implements Serializable {

    private int iconUrl;
    private String name;
    private int namecolor;
    private boolean isNoAddSelect;
    private int viewID;
    private String downloadData;
    private boolean isRedDot;//红点

    public String getDownloadData() {
        return downloadData;
    }

    public int getIconUrl() {
        return iconUrl;
    }

    /**
     * The getter is getIsNoAddSelect but the setter is setNoAddSelect, so tools that pair
     * accessors by name treat them as different properties.
     */
    public boolean getIsNoAddSelect() {
        return isNoAddSelect;
    }

    public String getName() {
        return name;
    }

    public int getNamecolor() {
        return namecolor;
    }

    public int getViewID() {
        return viewID;
    }

    /**
     * The red-dot flag is read through isRedDot and written through setRedDot.
     */
    public boolean isRedDot() {
        return isRedDot;
    }

    public void setDownloadData(String downloadData) {
        this.downloadData = downloadData;
    }

    public void setIconUrl(int iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamecolor(int namecolor) {
        this.namecolor = namecolor;
    }

    public void setNoAddSelect(boolean noAddSelect) {
        isNoAddSelect = noAddSelect;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }

    public void setViewID(int viewID) {
        this.viewID = viewID;
    }
}
