/*
 * Three constants, one for each request step named in their comments: access_token, opnid and
 * unionid.
 */
package com.tormetra.wbrowser.entity;

public enum  WechatEnum {

    /**
     * 获取access_token
     */
    GETACCESS_TOKEN,

    /**
     * 获取opnid
     */
    GETOPNID,

    /**
     * 获取unionid
     */
    GETUNIONID;
}
