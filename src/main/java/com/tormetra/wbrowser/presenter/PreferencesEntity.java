package com.tormetra.wbrowser.presenter;

/**
 * What BrowserController hands out as its preferences presenter (ControllerHost.getPreferences).
 */
public interface PreferencesEntity {
}
