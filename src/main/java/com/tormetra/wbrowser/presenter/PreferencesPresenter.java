/*
 * Holds the activity, browser controller and tab manager it is built with, in final fields that
 * the constructor sets once; it adds nothing further to the PreferencesEntity interface it
 * implements.
 */
package com.tormetra.wbrowser.presenter;

import android.app.Activity;

import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.core.controller.TabManager;

/**
 * The browser screen's preferences presenter: the activity, its controller and the tabs it
 * manages.
 */
public class PreferencesPresenter implements PreferencesEntity {
    private final Activity activity;
    private final BrowserController controller;
    private final TabManager tabManager;

    public PreferencesPresenter(Activity activity, BrowserController controller, TabManager tabManager) {
        this.activity = activity;
        this.controller = controller;
        this.tabManager = tabManager;
    }
}
