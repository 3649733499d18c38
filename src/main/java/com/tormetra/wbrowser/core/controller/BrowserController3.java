package com.tormetra.wbrowser.core.controller;

/**
 * 浏览器控制器接口
 * 定义浏览器的核心控制功能，包括标签页管理、导航控制等
 */
public interface BrowserController3 {
    // --- Tab management methods ---
    
    /**
     * 更新当前标签页的标题
     */
    void updateCurrentTitle();

    /**
     * 切换到指定索引的标签页
     * @param index 要切换到的标签页索引
     */
    void switchToTab(int index);

    /**
     * 选中标签页并显示其视图
     * @param tab 要选中的标签页
     */
    void selectTab(Tab tab);
    
    /**
     * 关闭所有标签页
     */
    void closeAllTabs();

    // --- Navigation methods ---
    
    /**
     * 退出阅读模式
     */
    void exitReader();

    /**
     * 删除浏览历史记录
     */
    void clearHistory();

    /**
     * 处理返回键事件
     */
    void onBackPressed();
    
    /**
     * 在指定标签页中加载URL
     * @param tab 目标标签页
     * @param url 要加载的URL
     */
    void loadUrl(Tab tab, String url);

    // --- UI and menu management ---
    
    /**
     * 显示浏览器菜单
     */
    void showMenu();
    
    /**
     * 获取浏览器UI接口
     * @return BrowserUi 浏览器UI接口
     */
    BrowserUi getUi();
    
    // --- Tab state management ---
    
    /**
     * 获取当前活动的标签页
     * @return 当前Tab对象
     */
    Tab getCurrentTab();
    
    /**
     * 获取标签页管理器
     * @return TabManager 标签页管理器
     */
    TabManager getTabManager();

    /**
     * 设置夜间模式状态
     * @param enabled 是否启用夜间模式
     */
    void setNightMode(boolean enabled);
    
    /**
     * 切换全屏显示模式
     */
    void toggleFullscreen();

    // --- Exit and state persistence methods ---
    
    /**
     * 保存浏览器状态
     */
    void saveState();
    
    /**
     * 恢复浏览器状态
     */
    void restoreState();
    
    /**
     * 清除地址栏输入焦点（搜索页返回时）
     */
    void shutdown();

    /**
     * 退出浏览器
     */
    void exitBrowser();
    
    /**
     * 应用阅读页样式
     */
    void applyReadingStyle();
    
    /**
     * 创建新的标签页
     * @return 新创建的标签页对象
     */
    Tab createTab(boolean background, boolean privateMode, boolean force);
}
