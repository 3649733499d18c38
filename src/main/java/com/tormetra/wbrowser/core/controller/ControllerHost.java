package com.tormetra.wbrowser.core.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.entity.FileEntity;
import com.tormetra.wbrowser.presenter.PreferencesEntity;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;

import java.util.List;

/**
 * Services the tab and controller layer calls back into: Activity and Context access, preferences,
 * stored data, and per-tab page events.
 */
public interface ControllerHost {
    void onTabClosing(Tab tab);
    void setSearchQuery(String query);
    void finishLoading();
    void dismissDialog();
    void showBookmarks();
    void showNavigation();
    void setStatusBarColor(int color);
    void updateToolbarState();
    void cleanUp();
    void setTabActive(Tab tab, boolean isForeground);
    List<BookmarkEntity> getHistory();
    boolean isIncognito();
    void bindWebView(WebView webView);
    void restoreInstance(Bundle savedInstanceState);
    void resetTabs();
    void setNightMode(boolean nightMode);
    void shutdown();
    void setScrollable(boolean scrollable);
    void stopAll();
    void clearSession();
    void onTabSelected(Tab tab);
    void openLink(Tab tab, String url, int type);
    void showHistoryPage();
    void hideNavigation();
    void onTabCreated(Tab tab);
    void onPageSnapshot(Tab tab, WebView view, Bitmap favicon);
    boolean canGoBack();
    void trimMemory();
    Activity getActivity();
    Context getContext();
    void showHome();
    /**
     * Takes a position index, not a Tab.
     */
    void setCurrentIndex(int position);
    void onProgressChanged(Tab tab, int progress);
    void showSplash();
    void setFullscreenMode(boolean fullscreen);
    void hideSplash();
    /**
     * The callback is WebChromeClient's; calling its onCustomViewHidden ends the custom view.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void showWarning(String reason);
    void saveState();
    boolean canGoForward();
    void onUrlChanged(Tab tab, String url);
    void clearCookies();
    List<BookmarkEntity> getBookmarks();
    /**
     * Arguments follow WebView's DownloadListener.onDownloadStart order, with the originating tab
     * added first; contentLength is a long.
     */
    void onDownloadStart(Tab tab, String url, String userAgent,
                         String contentDisposition, String mimeType, long contentLength);
    void updateTabProgress(Tab tab);
    void showDownloadDialog();
    void recreateActivity();
    PreferencesEntity getPreferences();
    FileEntity getFileInfo();
    void onTabLoading(Tab tab);
    void dismissAll();
    FictionReaderFragment getSettings();
    void finishActivity();
    void clearBackStack();
    void restoreTabs();
}
