/*
 * Keeps the ordered list of open tabs, capped at the controller's tab limit, and tracks which one
 * is current by index, with -1 meaning none. Selecting a tab deselects the old current tab first,
 * then selects the new one, handing each tab its home fragment. That fragment is found in the
 * activity's FragmentManager by the tag "home" plus the tab's hashCode. Removing a tab re-derives
 * the current index, because list positions shift after a removal.
 */
package com.tormetra.wbrowser.core.controller;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormetra.wbrowser.webhost.HomeNewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页管理器
 * 负责管理浏览器标签页的创建、删除、切换等操作
 * 支持最大标签页数量限制和标签页状态管理
 */
public class TabManager {
    // 浏览器宿主引用
    private final BrowserController browserHost;
    // 标签页存储列表
    private ArrayList<Tab> tabs;
    // 当前激活标签页索引
    private int currentIndex = -1;
    // 最大标签页数量限制
    private int maxTabs;
    /**
     * Taken from the host activity, which must be a FragmentActivity or the constructor's cast
     * throws ClassCastException.
     */
    private FragmentManager fragmentManager;

    /**
     * 构造函数
     * 初始化标签页列表和最大容量
     * @param browserHost 浏览器宿主对象
     */
    public TabManager(BrowserController browserHost) {
        this.browserHost = browserHost;
        // Read once; a limit of 0 or less makes canAddTab always false, so no tab can be added.
        maxTabs = browserHost.getTabLimit();
        tabs = new ArrayList<>(maxTabs);
        FragmentActivity activity = (FragmentActivity) browserHost.getActivity();
        fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * 切换到指定标签页
     * 处理标签页的激活和失焦状态
     * @param tab 要切换到的标签页
     * @param forceSwitch 是否强制切换（即使目标标签页已激活）
     * @return 切换是否成功
     */
    private boolean switchTo(Tab tab, boolean forceSwitch) {
        // 获取当前激活标签页
        Tab currentTab = getTab(currentIndex);
        // 防止重复切换（除非强制切换）
        if (currentTab == tab && !forceSwitch) {
            // Re-selecting the current tab without force does nothing and reports success; this
            // also holds when there is no current tab and tab is null.
            return true;
        }

        // 失焦当前标签页
        if (currentTab != null) {
            // The cast result is null when no fragment carries that tag, so onDeselected and
            // onSelected must accept null.
            HomeNewsFragment fragment = (HomeNewsFragment)fragmentManager.findFragmentByTag("home" + currentTab.hashCode());
            currentTab.onDeselected(fragment);
            // Cleared before the null check, so switching to null leaves no current tab and
            // returns false.
            currentIndex = -1;
        }
        // 激活新标签页
        if (tab == null) {
            return false;
        }
        // A tab that is not in the list still gets onSelected, but the index becomes -1, so
        // getCurrentTab then returns null.
        currentIndex = tabs.indexOf(tab);
        HomeNewsFragment fragment = (HomeNewsFragment) fragmentManager.findFragmentByTag("home" + tab.hashCode());
        tab.onSelected(fragment);
        return true;
    }

    /**
     * 检查是否可以添加新标签页
     * 基于最大标签数限制
     * @return 如果可以添加新标签页返回true，否则返回false
     */
    public boolean canAddTab() {
        // Example: with a limit of 5 and 5 tabs, 5 > 5 is false, so every add method returns null.
        return maxTabs > tabs.size();
    }

    /**
     * 添加新标签页
     * 创建新的标签页对象并加入列表
     * @return 新标签页，数量已达上限时返回null
     */
    Tab addNewTab() {
        // New tabs are appended at the end, so existing indices and currentIndex are unchanged.
        if (!canAddTab()) return null;
        // 创建新标签页并加入列表
        Tab tab = new Tab(browserHost, null, true);
        tabs.add(tab);
        return tab;
    }
    
    public Tab addTab(String url,boolean isFromUser) {
        if (!canAddTab()) return null;
        // 创建新标签页并加入列表
        Tab tab = new Tab(browserHost, url, isFromUser);
        tabs.add(tab);
        return tab;
    }

    /**
     * isFromUser is ignored; the tab is created with a null URL and true, exactly as in addNewTab.
     */
    Tab addDefaultTab(boolean isFromUser) {
        return addNewTab();
    }

    Tab addTabWithUrl(String url) {
        if (!canAddTab()) return null;
        // 创建新标签页并加入列表
        Tab tab = new Tab(browserHost, url, true);
        tabs.add(tab);
        return tab;
    }

    /**
     * 获取当前激活标签页索引
     * @return 当前标签页索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 获取当前激活标签页
     * @return 当前标签页对象
     */
    public Tab getCurrentTab() {
        return getTab(currentIndex);
    }

    /**
     * 根据索引获取标签页
     * @param position 标签页索引
     * @return 指定索引的标签页对象，索引无效返回null
     */
    public Tab getTab(int position) {
        // Out-of-range positions, including the -1 "no current tab" value, give null rather than
        // throwing.
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    /**
     * 获取标签页总数
     * @return 当前打开的标签页数量
     */
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * 获取标签页的索引位置
     * @return 标签页索引，找不到返回-1
     */
    public int indexOfTab(Tab tab) {
        if (tab == null) return -1;
        return tabs.indexOf(tab);
    }

    /**
     * 获取所有标签页列表
     * @return 标签页列表
     */
    public List<Tab> getTabs() {
        // Returns the internal list itself, so callers that modify it bypass the tab limit and can
        // leave currentIndex pointing at the wrong tab.
        return tabs;
    }

    /**
     * 移除指定标签页
     * 若移除的是当前标签页，则先使其失焦并清除当前索引
     * @param tab 要移除的标签页
     * @return 移除是否成功
     */
    public boolean removeTab(Tab tab) {
        if (tab == null) return false;
        
        // Captured before removal because removing an earlier tab shifts later indices: with tabs
        // [A, B, C], current C at index 2, removing A makes the current index 1.
        Tab currentTab = getCurrentTab();
        
        // 从数据列表移除
        tabs.remove(tab);
        
        // 处理激活状态
        if (currentTab == tab) {
            // Called only if the removed tab was current, which leaves no current tab; choosing
            // the next tab is up to the caller.
            tab.onDeselected((HomeNewsFragment)fragmentManager.findFragmentByTag("home" + tab.hashCode()));
            currentIndex = -1;
        } else {
            // 当前标签页仍在列表中，更新其索引
            currentIndex = indexOfTab(currentTab);
        }

        // Looked up after the list change, since the fragment is found by tag, not by position;
        // onRemoved and a true result happen even if the tab was not in the list.
        Fragment homeFragment = fragmentManager.findFragmentByTag("home" + tab.hashCode());
        tab.onRemoved(homeFragment);
        return true;
    }


    /**
     * 根据索引选择标签页
     * @param position 标签页索引
     * @return 选择是否成功
     */
    public boolean selectTabAt(int position) {
        Tab tab = getTab(position);
        // Invalid positions return false without deselecting the current tab.
        if (tab == null) return false;
        selectTab(tab);
        return true;
    }

    /**
     * 选择并激活指定标签页
     * 调用switchTo方法执行实际的切换操作
     * @param tab 要激活的标签页
     * @return 切换是否成功
     */
    public boolean selectTab(Tab tab) {
        return switchTo(tab, false);
    }
}
