/*
 * Declares the calls through which a tab and the browser screen reach the controller, covering the
 * title bar, the toolbar, tab reset, page loading, settings, cookies and the reader fragment.
 */
package com.tormetra.wbrowser.callback;

import android.os.Bundle;

import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;

/**
 * Calls the browser screen and its tabs make back into the controller.
 */
public interface UiCallback {
    void updateTitleBar(Tab tab);
    void onHomeRefresh();
    void showUrlInput();
    void resetTabs();
    void loadUrl(Tab tab, String url);
    void updateToolbarState();
    void exitBrowser();
    void showCurrentTab();
    FictionReaderFragment getReaderFragment();
    void saveInstanceState(Bundle savedInstanceState);
    void openSettings();
    void resetCookies();
}
