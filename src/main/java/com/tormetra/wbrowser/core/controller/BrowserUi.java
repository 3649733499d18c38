package com.tormetra.wbrowser.core.controller;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;

/**
 * UI operations the controller drives; every method here is a declaration only.
 */
public interface BrowserUi {
    boolean handleKeyDown(int keyCode, KeyEvent event);
    boolean isFullscreen();
    void showSearchBar();
    void showNotification(int requestNumBack, String string);
    void setToolbarColor(int color);
    void exitFullscreen();
    void onWebViewCreated(WebView webView);
    void showHistory();
    void hideStatusBar();
    void reloadPage();
    void setTitle(String pageTitle);
    void hideProgress();
    void showDownloads();
    void setMenuItem(int menuId);
    void hideKeyboard();
    void showFrame(View customView);
    void hideCustomView();
    void setOrientation(int requestedOrientation);
    void showBookmarkPage();
    void showSettings();
    void updateMenu();
    void loadUrl(String homePage);
    void showFindBar();
    void onTabClosed(Tab tab);
    void setJavaScriptEnabled(boolean enabled);
    void onFullscreenExit();
    void showToast(String string);
    void showTabDialog(View faviconView, String state, String url, int position);
    void dismissDialogs();    // Dismiss any open dialogs
    void setFullscreen(boolean fullscreen);
    void onBackPressed();
    void hideMenu();
    void stopLoading();
    void onTabAdded(Tab tab);
    void updateTabSecurity(Tab tab, boolean secure);
    void refreshTabs();
    /**
     * Returns a FictionReaderFragment despite the name getSettings.
     */
    FictionReaderFragment getSettings();
    void hideMenuBar();
    void setNightMode(boolean active);
    void showTabs();
    void clearHistory();
    void updateTabProgress(Tab tab, int progress);
    void goBack();
    void clearCache();
    void showUrl(String url);    // Show URL in address bar
    void onConfigurationChanged(Configuration newConfig);
    void closeFindBar();

    void onResume();
    void setCallback(DownloadEvent eventCenter);
    void showUrlInput();
    void clearFocus();
    /**
     * Same argument order as Activity.onRequestPermissionsResult, with grantState in the
     * request-code slot.
     */
    void onRequestPermissionsResult(int grantState, @NonNull String[] permission, @NonNull int[] grantResults);
    void onNewTab();
    void goForward();
    void onTabRemoved(Tab tab);
    void restoreHomeFragment(Tab tab);
    void onTabSwitched(Tab tab);
    void setProgress(int progress);
    void onPause();
    void onTabsChanged();    // Refresh tab list
    /**
     * The callback is WebChromeClient's; calling its onCustomViewHidden ends the custom view.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onPageStarted(Tab tab);
    void toggleFind();
    void showProgress();    // Page loading progress
    void hideSoftInput();
    void onQrCodeDecoded(String result);
    void setFullScreen(boolean isFullScreen);
    void showTab(int n, boolean noAnimation);
    void releaseTabView(Tab tab);
    void hideMoreMenu();
    void showSearchPage();
    void showToolbarNow();
    void restoreAfterNewTab();
}
