package com.tormetra.wbrowser.entity;

/**
 * Ordinals follow declaration order; append new constants at the end if ordinals are stored.
 */
public enum TitleEnum {
    INDEX, //首页
    INPUTURL,  //输入URL
    WEBSITE, //网站
    SEARCH, //搜索
    HOME

}
