/*
 * Builds the tab overview from the controller's TabManager and rebuilds it after every close, so
 * the cards always mirror the manager's order. Switching tabs goes through the UI controller;
 * closing and opening go through the tab controller, after which the tab count display, the saved
 * tab URLs and the stored count and current index are brought up to date.
 */
package com.tormetra.wbrowser.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.core.controller.BrowserController3;
import com.tormetra.wbrowser.core.controller.ControllerHost;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.core.controller.TabManager;
import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * The tab overview: one card per open tab with its title, the current tab marked. Tapping a card
 * switches to that tab and leaves the overview, its close button closes the tab, and the button at
 * the bottom opens a new tab.
 */
public class NavScreen extends LinearLayout {
    private final Activity activity;
    private final BrowserController3 controller;
    private final BrowserController2 ui;
    private final LinearLayout tabsLayout;

    public NavScreen(Activity activity, BrowserController3 controller, BrowserController2 ui) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        this.ui = ui;
        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.nav_screen, this);
        tabsLayout = findViewById(R.id.nav_screen_tabs);
        findViewById(R.id.nav_screen_new_tab).setOnClickListener(v -> openNewTab());
        // The cards are built once here and again only after a close; tabs changed elsewhere need
        // a new overview.
        showTabs();
    }

    private void showTabs() {
        // Old cards are removed first so a rebuild never leaves duplicates.
        tabsLayout.removeAllViews();
        TabManager tabManager = controller.getTabManager();
        Tab current = tabManager.getCurrentTab();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            final Tab tab = tabManager.getTab(i);
            View card = LayoutInflater.from(activity).inflate(R.layout.nav_screen_item, tabsLayout, false);
            TextView title = card.findViewById(R.id.nav_screen_item_title);
            title.setText(titleOf(tab));
            // The current tab is found by identity, not by URL or title.
            if (tab == current) {
                title.setTextColor(Color.parseColor("#3F8FF7"));
            }
            card.setOnClickListener(v -> ui.switchToTab(tab));
            card.findViewById(R.id.nav_screen_item_close).setOnClickListener(v -> closeTab(tab));
            tabsLayout.addView(card);
        }
    }

    /**
     * A home page shows the home label; otherwise the title, or the URL when the title is null or
     * empty.
     */
    private String titleOf(Tab tab) {
        if (tab.isHomePage()) {
            return activity.getString(R.string.nav_screen_home);
        }
        String title = tab.getTitle();
        return TextUtils.isEmpty(title) ? tab.getUrl() : title;
    }

    /**
     * Closing the current tab selects its neighbour; closing the last one opens a fresh tab, so one
     * always stays open. The overview stays up.
     */
    private void closeTab(Tab tab) {
        TabManager tabManager = controller.getTabManager();
        // The index is read before removal, since the tab can no longer be found afterwards.
        int index = tabManager.indexOfTab(tab);
        boolean wasCurrent = tab == tabManager.getCurrentTab();
        tabManager.removeTab(tab);
        if (tabManager.getTabCount() == 0) {
            controller.createTab(false, true, false);
        } else if (wasCurrent) {
            // BrowserController3.closeTab shows the given tab and selects it.
            controller.selectTab(tabManager.getTab(Math.min(index, tabManager.getTabCount() - 1)));
        }
        ui.updateTabCount();
        // What the next start restores: the open tabs' pages, their number and the one in front.
        ((ControllerHost) controller).saveTabUrls();
        PrefUtils.setCurrentTabIndex(activity, tabManager.getCurrentIndex());
        PrefUtils.setTabCount(activity, tabManager.getTabCount());
        // The cards are rebuilt so the closed tab vanishes and the new current one is marked.
        showTabs();
    }

    /**
     * A new tab is opened, selected and shown; at the tab limit the controller shows its notice
     * and the overview stays.
     */
    private void openNewTab() {
        Tab tab = controller.createTab(false, true, false);
        if (tab == null) {
            // A null tab leaves the overview unchanged, with no count update or switch.
            return;
        }
        ui.updateTabCount();
        // Like a tap on its card: shows the tab and records it for the next start.
        ui.switchToTab(tab);
    }
}
