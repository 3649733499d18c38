/*
 * Lists every operation the browser screen exposes, covering the address bar and title, top and
 * bottom bars, tab display, error and progress views, find bar, menus, reader mode, theme,
 * fullscreen and video custom views. It also covers the activity-level events it receives: resume,
 * pause, configuration change, permission results, download events and decoded QR codes. Several
 * members take a Tab, so the screen is updated per tab, not from global state.
 */
package com.tormetra.wbrowser.core.controller;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;

public interface BrowserUi {
    boolean handleKeyDown(int keyCode, KeyEvent event);
    boolean isVideoEnabled();
    void showTabLimitToast();
    void showError(int error, String message);
    void scrollReaderPage(int direction);
    void playDownloadAnimation();
    void onWebViewCreated(WebView webView);
    void hideErrorView();
    void hideStatusBar();
    void hidePageProgress();
    void searchHistory(String title);
    void addBookmark();
    void showTitleInput();
    void setTopContainerVisibility(int visibility);
    void resetBackPress();
    void hideKeyboardFrom(View view);
    void hideTopBar();
    void clearErrorView(int requestedOrientation);
    void applySavedTheme();
    void showErrorView();
    void onLoadStarted();
    void switchTheme(String mode);
    void refreshLoginState();
    /**
     * Takes a Tab, as do updateTitle, updateTabState, updateFromTab and releaseTabView, so each
     * call refers to one specific tab's view.
     */
    void attachTab(Tab tab);
    void releaseVideoPlayer(boolean enabled);
    void applyReadingStyle();
    void showUrlTitle(String url);
    void showContextMenu(View view, String src, String linkUrl, int kind);
    void onLoadFinished();
    void setVideoEnabled(boolean enabled);
    void onBackPressed();
    void hideMenu();
    void stopLoading();
    void updateTitle(Tab tab);
    /**
     * The boolean says whether the tab's state is to be shown as secure.
     */
    void updateTabState(Tab tab, boolean secure);
    void refreshTabs();
    FictionReaderFragment getReaderFragment();
    void refreshFullscreenIcon();
    void setBottomOffset(boolean active);
    void showTabs();
    void showExitDialog();
    /**
     * The progress value is passed in here, while updateProgress takes only the Tab.
     */
    void updateTitleBar(Tab tab, int progress);
    void goBack();
    void hideMask();
    void showUrl(String url);    // Show URL in address bar
    void onConfigurationChanged(Configuration newConfig);
    void closeFindBar();

    void onResume();
    void onDownloadEvent(DownloadEvent event);
    void showUrlInput();
    void clearFocus();
    void onRequestPermissionsResult(int grantState, @NonNull String[] permission, @NonNull int[] grantResults);
    void hideBottomBar();
    void removeHistoryView();
    void updateFromTab(Tab tab);
    void restoreHomeFragment(Tab tab);
    void updateProgress(Tab tab);
    void updateDownloadBadge(int progress);
    void onPause();
    void exitCustomView();
    /**
     * The callback is the WebChromeClient.CustomViewCallback handed over with a custom view (such
     * as fullscreen video); exitCustomView is the matching exit path.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onPageStarted(Tab tab);
    void toggleFind();
    void hideSearchScreen();
    void hideTip();
    void onQrCodeDecoded(String result);
    void setFullScreen(boolean isFullScreen);
    void showTab(int n, boolean noAnimation);
    void releaseTabView(Tab tab);
    void hideMoreMenu();
    void showSearchPage();
    void showToolbarNow();
    void restoreAfterNewTab();
}
