package com.tormetra.wbrowser.entity;

/**
 * 命名链接实体类
 */
public class NamedLinkEntity {
    /**
     * Defaults to 0, which cannot be told apart from a real first position.
     */
    private int position;    // 链接在列表中的位置
    private String link;     // 链接URL地址
    private String name;     // 链接名称

    /**
     * 获取链接名称
     * 
     * @return 链接名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取链接在列表中的位置
     * 
     * @return 链接位置索引
     */
    public int getPosition() {
        return position;
    }

    /**
     * 获取链接URL
     * 
     * @return 链接URL地址
     */
    public String getLink() {
        return link;
    }

    /**
     * 设置链接名称
     * 
     * @param name 要设置的链接名称
     */
    public void setName(String name) {
        // Stores the name as given; null is accepted.
        this.name = name;
    }

    /**
     * 设置链接在列表中的位置
     * 
     * @param position 要设置的位置索引
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置链接URL
     * 
     * @param link 要设置的链接URL地址
     */
    public void setLink(String link) {
        this.link = link;
    }
}
