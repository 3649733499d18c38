/*
 * Serializable record of one script entry. It holds an id, title, domain, the script text
 * (jshtml), an int switch flag, an int source (addfrom), a rule count and a display add time.
 * downloadid starts at -1000 rather than 0, so an entity built with the no-argument constructor
 * keeps that value until setDownloadid runs.
 */
package com.tormetra.wbrowser.entity;

import java.io.Serializable;

/*******
 * 脚本实体类
 */
public class ScriptEntity implements Serializable {
    /**
     * Only the seven-argument constructor and setId assign this; otherwise it stays 0.
     */
    private int id;
    //脚本下载id
    private int downloadid = -1000;
    //域名
    private String domain;
    //脚本开关
    private int  switchtype ;
    //脚本
    private String jshtml;
    //脚本标题
    private String title;
    //脚本来源
    private int addfrom;
    //域名下已标识的广告规则数
    private int rulecount;
    //规则添加时间（显示用）
    private String addtime;


    /**
     * Leaves every field at its default except downloadid, which keeps its -1000 initializer.
     */
    public ScriptEntity() {
    }

    public int getAddfrom() {
        return addfrom;
    }

    public String getDomain() {
        return domain;
    }

    public int getDownloadid() {
        return downloadid;
    }

    public int getId() {
        return id;
    }

    public String getJshtml() {
        return jshtml;
    }


    /**
     * Any int is accepted; nothing here limits which values mean on or off.
     */
    public int getSwitchtype() {
        return switchtype;
    }

    public String getTitle() {
        return title;
    }

    public void setAddfrom(int addfrom) {
        this.addfrom = addfrom;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDownloadid(int downloadid) {
        this.downloadid = downloadid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJshtml(String jshtml) {
        this.jshtml = jshtml;
    }


    public void setSwitchtype(int switchtype) {
        this.switchtype = switchtype;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Neither constructor sets this, so it is 0 until setRulecount is called.
     */
    public int getRulecount() {
        return rulecount;
    }

    public void setRulecount(int rulecount) {
        this.rulecount = rulecount;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    /**
     * The parameter order (id, title, domain, downloadid, switchtype, jshtml, addfrom) differs
     * from the field order, so callers must match it. rulecount and addtime are left at 0 and
     * null.
     */
    public ScriptEntity(int id, String title, String domain, int downloadid, int switchtype, String jshtml, int addfrom) {
        this.id = id;
        this.title = title;
        this.domain = domain;
        this.downloadid = downloadid;
        this.switchtype = switchtype;
        this.jshtml = jshtml;
        this.addfrom = addfrom;
    }
}
