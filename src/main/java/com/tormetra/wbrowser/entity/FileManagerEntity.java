/*
 * Serializable pair of a category name and that category's count; the name starts null and the
 * count 0.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;

public class FileManagerEntity implements Serializable {
    private String categryName;//分类名称
    private int categryNum;//某类数量

    public String getCategryName() {
        return categryName;
    }

    public int getCategryNum() {
        return categryNum;
    }

    public void setCategryName(String categryName) {
        this.categryName = categryName;
    }

    public void setCategryNum(int categryNum) {
        this.categryNum = categryNum;
    }
}
