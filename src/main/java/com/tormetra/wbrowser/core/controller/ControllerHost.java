/*
 * Lists what a browser controller needs from its host. This covers access to the Activity,
 * Context, preferences, bookmarks, history and weather data, plus bar, error-view, splash,
 * fullscreen and progress updates keyed by Tab. It also covers tab and session persistence
 * (saveTabUrls, saveState, restoreTabs, restoreInstance) and WebView events such as page snapshots
 * and downloads.
 */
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

public interface ControllerHost {
    void refreshBars(Tab tab);
    void downloadApk(String url);
    void hideBottomBar();
    void onLoadStarted();
    void refreshWeather();
    void refreshLabels();
    void setTopContainerVisibility(int visibility);
    void updateToolbarState();
    void reloadHomeOnShow();
    void setTabActive(Tab tab, boolean isForeground);
    List<BookmarkEntity> getHistory();
    boolean isDownloadDialogShowing();
    void bindWebView(WebView webView);
    void restoreInstance(Bundle savedInstanceState);
    void resetTabs();
    void setNightMode(boolean nightMode);
    void shutdown();
    void releaseVideoPlayer(boolean scrollable);
    void refreshFullscreenIcon();
    void clearSession();
    void updateProgress(Tab tab);
    void showError(Tab tab, String url, int type);
    void showHistoryPage();
    void hideTopContainer();
    void hideErrorView(Tab tab);
    void onPageSnapshot(Tab tab, WebView view, Bitmap favicon);
    boolean isVideoEnabled();
    void trimMemory();
    /**
     * Both the Activity and a Context are exposed, so implementations supply both.
     */
    Activity getActivity();
    Context getContext();
    void saveTabUrls();
    void clearErrorView(int position);
    void onProgressChanged(Tab tab, int progress);
    void showSplash();
    void setFullscreenMode(boolean fullscreen);
    void hideSplash();
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void showUrlTitle(String url);
    void saveState();
    boolean canGoForward();
    void updateTitle(Tab tab, String url);
    void hideMask();
    List<BookmarkEntity> getBookmarks();
    /**
     * Takes the same URL, user agent, content disposition, MIME type and length as WebView's
     * DownloadListener.onDownloadStart, plus the Tab the download came from.
     */
    void onDownloadStart(Tab tab, String url, String userAgent,
                         String contentDisposition, String mimeType, long contentLength);
    void updateTitleBar(Tab tab);
    void enterFullscreen();
    void markHomesForRefresh();
    PreferencesEntity getPreferences();
    FileEntity getWeatherInfo();
    void showErrorView(Tab tab);
    void hidePageProgress();
    FictionReaderFragment getReaderFragment();
    void showTitleBarNow();
    void exitFullscreen();
    void restoreTabs();
}
