package com.tormetra.wbrowser.entity;

/**
 * 页面信息实体类
 */
public class PageInfoEntity {
    /**
     * Plain holder; strings start null and count and position start at 0.
     */
    private String title;        // 页面标题
    private String url;          // 页面URL地址
    /**
     * A URL string here, unlike the int icon in BottomItemBean.
     */
    private String iconUrl;      // 页面图标URL地址
    private int count;           // 计数
    private int position;        // 位置信息
    private String category;     // 页面分类
    private String author;       // 页面作者信息

    /**
     * 获取页面标题
     * 
     * @return 页面标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取页面URL地址
     * 
     * @return 页面URL地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取页面图标URL地址
     * 
     * @return 页面图标URL地址
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 获取计数
     * 
     * @return 计数
     */
    public int getCount() {
        // Defaults to 0, which cannot be told apart from a real count of zero.
        return count;
    }

    /**
     * 获取页面位置信息
     * 
     * @return 页面位置信息
     */
    public int getPosition() {
        // Defaults to 0, which cannot be told apart from a real first position.
        return position;
    }

    /**
     * 获取页面分类
     * 
     * @return 页面分类信息
     */
    public String getCategory() {
        return category;
    }

    /**
     * 获取页面作者信息
     * 
     * @return 页面作者信息
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 设置页面标题
     * 
     * @param title 要设置的页面标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置页面URL地址
     * 
     * @param url 要设置的页面URL地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置页面图标URL地址
     * 
     * @param iconUrl 要设置的页面图标URL地址
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * 设置计数
     * 
     * @param count 要设置的计数
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 设置页面位置信息
     * 
     * @param position 要设置的页面位置信息
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置页面分类
     * 
     * @param category 要设置的页面分类
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * 设置页面作者信息
     * 
     * @param author 要设置的页面作者信息
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Accepts a width but stores nothing, and there is no matching getter.
     */
    public void setWidth(int width) {
    }
}
