/*
 * Serializable holder pairing a domain with a list of string entries. Both start non-null (an
 * empty string and an empty list), but the setters accept any value, including null.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网站广告规则实体。
 */
public class AdEntity implements Serializable {
    /** 该广告所属的主域名 */
    private String Domain = "";
    /** 该域名下的条目列表 */
    private ArrayList<String> mlist = new ArrayList<>();

    /**
     * 获取广告规则绑定的主域名。
     */
    public String getDomain() {
        return Domain;
    }

    /**
     * 获取该域名下的条目列表。
     */
    public ArrayList<String> getMlist() {
        // Returns the list itself, so callers that add to it change this entity.
        return mlist;
    }

    /**
     * 设置广告规则绑定的主域名。
     */
    public void setDomain(String Domain) {
        this.Domain = Domain;
    }

    /**
     * 设置该域名下的条目列表。
     */
    public void setMlist(ArrayList<String> mlist) {
        this.mlist = mlist;
    }
}
