/*
 * Builds and runs the browser's bottom "more" menu: a fixed set of buttons bound in initView plus
 * a two-page ViewPager of GridViews whose 14 entries createItem builds from the current flags.
 * Taps on fixed buttons go to onClick and taps on grid cells go to handleItemClick, which
 * dispatches on each entry's numeric viewID. Both handlers toggle the night, fullscreen, no-image,
 * no-cache and user-agent modes, or open other screens. Those modes live in preferences and in
 * static flags of BrowserApplication and this class, shared by every instance, and the refresh
 * methods repaint the icons from them after each change. The constructor sets every field before
 * calling initView, and showAlphaMenu rereads the theme preference and rebuilds both pages on
 * every open so the entries match the current tab.
 */
package com.tormetra.wbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.OptionsDialog;
import com.tormetra.wbrowser.BookmarkHistoryActivity;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.FeedbackActivity;
import com.tormetra.wbrowser.PhotoActivity;
import com.tormetra.wbrowser.SettingActivity;
import com.tormetra.wbrowser.UiUtils;
import com.tormetra.wbrowser.UserCentreActivity;
import com.tormetra.wbrowser.adapter.BottomGridViewAdapter;
import com.tormetra.wbrowser.adapter.ViewListPagerAdapter;
import com.tormetra.wbrowser.core.controller.BrowserController3;
import com.tormetra.wbrowser.core.controller.BrowserLayoutController;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.entity.BottomItemBean;
import com.tormetra.wbrowser.share.ShareHelper;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.AvatarLoader;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.MainTaskQueue;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.adblockplus.libadblockplus.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * contentView, context and menuShown are not declared here, so they come from BaseMoreMenuBar or
 * its ancestors. Implementing OnClickListener lets every fixed button in the layout route its taps
 * to onClick.
 */
public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener
{
    /**
     * Visible only while the current tab is a web page, as set by refreshPageItems. Its drawable
     * follows night mode in refreshModeIcons and applyTheme.
     */
    private ImageView reportAdIcon;
    /**
     * Holds the two GridView pages. initPages empties it and gives it a new adapter on every open.
     */
    private ViewPager gridPager;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    /**
     * Must hold at least two ImageView children, the page dots that setOvalLayout resizes; fewer
     * children would make the casts there fail on null.
     */
    private LinearLayout ovalIndicator;
    /**
     * The 13 fixed buttons registered in initView, each repainted with the theme background by
     * applyTheme. The avatar, the login button and the report-ad icon have listeners but are not
     * in this list.
     */
    private List<View> clickableItems;
    /**
     * The two GridViews built by initPages, handed to ViewListPagerAdapter.
     */
    List<View> pageViews;

    /**
     * Every list, itemsPerPage and the controller must be assigned before initView runs. initView
     * builds the pages from these lists, and refreshBadges, which it reaches through
     * refreshAllIcons, calls into the controller.
     */
    public BottomMoreMenuBar(final Activity activity, final BrowserController3 presenter, final BrowserLayoutController controller) {
        super(activity);
        this.hasAvatar = false;
        this.clickableItems = new ArrayList<View>();
        this.allItems = new ArrayList<BottomItemBean>();
        this.firstPageItems = new ArrayList<BottomItemBean>();
        this.secondPageItems = new ArrayList<BottomItemBean>();
        this.pageViews = new ArrayList<View>();
        // 14 is the total number of entries createItem knows (n 0–13). The first 10 go to page 0
        // and the remaining 4 to page 1.
        this.itemsPerPage = 14;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.controller = controller;
        this.presenter = presenter;
        // The fullscreen mode kept by the last switch is taken up again, as the home-page branch of
        // case 200 does: the flag alone, the controller hides the bars once a web page shows.
        BrowserApplication.fullscreenMode = PrefUtils.isFullscreen(activity);
        // Runs last because it reads every field assigned above.
        this.initView();
    }

    /**
     * Sets fullscreenMode, the flag case 200 tests and createItem and refreshModeIcons use to
     * pick the fullscreen icons.
     */
    private void enableFullscreen() {
        // Reached from case 200 and from onClick only when the current tab is not the home page
        // and neither UiUtils.isFullscreen nor fullscreenMode is true.
        this.controller.setFullScreen(false);
        UiUtils.enterFullscreen(this.controller.activity);
        this.controller.onBackPressed();
        BrowserApplication.fullscreenMode = true;
        if (BrowserApplication.nightMode) {
            this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_night);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_day);
        }
        Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", Toast.LENGTH_SHORT).show();
        // Stored so that the constructor restores fullscreenMode from PrefUtils.isFullscreen the
        // next time a menu is built.
        PrefUtils.setFullscreen(this.activity, true);
    }

    /**
     * Only the mode value "-1" picks the no_image_on drawables. Every other value, including the
     * "1" and "2" the dialog in case 400 writes, picks no_image_off, in the night or day variant.
     */
    private void refreshNoImageIcon() {
        final boolean noImage = "-1".equals(BrowserUtil.getNoImageMode(this.context));
        if (BrowserApplication.nightMode) {
            if (noImage) {
                this.noImageIcon.setImageResource(R.drawable.no_image_on_night);
            }
            else {
                this.noImageIcon.setImageResource(R.drawable.no_image_off_night);
            }
        }
        else if (noImage) {
            this.noImageIcon.setImageResource(R.drawable.no_image_on_day);
        }
        else {
            this.noImageIcon.setImageResource(R.drawable.no_image_off_day);
        }
    }

    /**
     * Started for a result on the controller's activity with request code 1070 and the extra
     * from=10, so the result is delivered to that activity, not to this view.
     */
    private void openUserCentre() {
        final Intent intent = new Intent(this.context, UserCentreActivity.class);
        intent.putExtra("from", 10);
        this.controller.activity.startActivityForResult(intent, 1070);
    }

    /**
     * Called from initView and from showAlphaMenu(1). browserMode stays null until showAlphaMenu
     * first reads it, so on the initView call neither modeIcon branch fires and the icon keeps its
     * layout image.
     */
    private void refreshAllIcons() {
        this.refreshBadges();
        final boolean imagesShown = !"-1".equals(BrowserUtil.getNoImageMode(this.context));
        if ("night".equals(this.browserMode)) {
            this.modeIcon.setImageResource(R.drawable.menu_mode_icon_night);
        }
        else if ("day".equals(this.browserMode)) {
            this.modeIcon.setImageResource(R.drawable.menu_mode_icon_day);
        }
        // Same mapping as refreshNoImageIcon, written inverted: imagesShown is true when the mode
        // is not "-1", and it picks no_image_off.
        if (imagesShown) {
            if (BrowserApplication.nightMode) {
                this.noImageIcon.setImageResource(R.drawable.no_image_off_night);
            }
            else {
                this.noImageIcon.setImageResource(R.drawable.no_image_off_day);
            }
        }
        else if (BrowserApplication.nightMode) {
            this.noImageIcon.setImageResource(R.drawable.no_image_on_night);
        }
        else {
            this.noImageIcon.setImageResource(R.drawable.no_image_on_day);
        }
        this.applyThemeColors();
        this.setUserAgentImage(false);
    }

    /**
     * Static method. It needs some BottomMoreMenuBar to have run initView so that noCacheBadge is
     * set.
     */
    public static void refreshNoCacheBadge(final Context context) {
        // noCacheBadge is static, so this updates the badge of whichever menu ran initView last.
        final boolean shown = PrefUtils.isNoCacheBadgeShown(context);
        BottomMoreMenuBar.noCacheBadge.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Dispatches a grid entry by the numeric viewID that createItem gives each position: 100 for n
     * 0 up to 1400 for n 13, with n 8 as 900. hideMenuNow runs first, so the menu is closed even
     * on branches that return early. An entry with viewID 0, such as the share entry built without
     * a controller, falls to default and only closes the menu.
     */
    private void handleItemClick(final BottomItemBean bottomItemBean) {
        this.hideMenuNow();
        switch (bottomItemBean.getViewID()) {
            case R.id.menu_avatar: {
                this.openUserCentre();
                break;
            }
            case R.id.menu_login_button: {
                this.openUserCentre();
                break;
            }
            case 100: {
                this.openBookmarks(0);
                break;
            }
            // Three outcomes. With notificationsEnabled set, nothing happens. Otherwise, if
            // neither UiUtils.isFullscreen nor fullscreenMode is true, the home page gets only the
            // flag, the icon, the toast and the stored preference, while any other page goes
            // through enableFullscreen. If either is already true, disableFullscreen runs. For
            // example, fullscreenMode false on a web page enters fullscreen, and a second tap,
            // with the flag now true, leaves it.
            case 200: {
                if (BrowserApplication.notificationsEnabled) {
                    return;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.fullscreenMode && this.presenter.getCurrentTab().isHomePage()) {
                    BrowserApplication.fullscreenMode = true;
                    if (BrowserApplication.nightMode) {
                        this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_night);
                    }
                    else {
                        this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_day);
                    }
                    Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", Toast.LENGTH_SHORT).show();
                    PrefUtils.setFullscreen(this.activity, true);
                    break;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.fullscreenMode && !this.presenter.getCurrentTab().isHomePage()) {
                    this.enableFullscreen();
                    break;
                }
                this.disableFullscreen();
                break;
            }
            case 300: {
                AppUtils.onEvent("\u70b9\u51fb\u9009\u62e9\u65e5\u95f4\u3001\u591c\u95f4\u6a21\u5f0f");
                // If browserMode is neither "day" nor "night", nothing flips, but the mode is
                // still passed on and the icons refreshed. nightMode is set true for night
                // and false for day, and every icon choice in this class keys off it.
                if ("day".equals(this.browserMode)) {
                    // commit writes synchronously, so the new mode is stored before switchTheme
                    // and the shared callback run.
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.browserMode = "night";
                    BrowserApplication.nightMode = true;
                }
                else if ("night".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.browserMode = "day";
                    BrowserApplication.nightMode = false;
                }
                this.controller.switchTheme(this.browserMode);
                this.refreshModeIcons();
                // The queue's callback is invoked without a null check, so one must be registered
                // by the time the mode switches.
                MainTaskQueue.getInstance().getCallback().run();
                break;
            }
            case 700: {
                AppUtils.onEvent("\u70b9\u51fb\u8fdb\u5165\u4e0b\u8f7d\u56fe\u7247\u754c\u9762");
                // The image red dot is cleared before the storage check, so it goes away even when
                // only the toast is shown and the photo screen does not open.
                this.hideImageBadge();
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, PhotoActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case 800: {
                // The new-download flag is cleared before the storage check, so it is cleared even
                // when the downloads screen does not open.
                PrefUtils.setHasNewDownload(this.activity, false);
                AppUtils.onEvent("\u70b9\u51fb\u8fdb\u5165\u4e0b\u8f7d\u754c\u9762");
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, DownloadManagerActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            // With mode "-1", a chooser dialog offers "1" and "2". With any other mode, the mode
            // is set straight back to "-1" and pushed to every open tab without a dialog.
            case 400: {
                if ("-1".equals(BrowserUtil.getNoImageMode(this.context))) {
                    final OptionsDialog.Builder builder = new OptionsDialog.Builder(this.context);
                    builder.setType(1);
                    builder.setNightMode(BrowserApplication.nightMode);
                    builder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Each option writes its mode. Every path, including cancel and ids
                            // not listed, then repaints the icon, reapplies the tab settings and
                            // dismisses the dialog, so the cancel branch dismisses twice.
                            switch (view.getId()) {
                                case R.id.tv_bottom_image_4g: {
                                    BrowserUtil.setNoImageMode(BottomMoreMenuBar.this.context, "1");
                                    Toast.makeText(BottomMoreMenuBar.this.context, "\u5df2\u5f00\u542f\u667a\u80fd\u65e0\u56fe\uff0c\u4ec5\u5728WiFi\u4e0b\u663e\u793a\u56fe\u7247", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case R.id.tv_bottom_image_no: {
                                    BrowserUtil.setNoImageMode(BottomMoreMenuBar.this.context, "2");
                                    Toast.makeText(BottomMoreMenuBar.this.context, "\u5df2\u5f00\u542f\u65e0\u56fe\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case R.id.tv_no_image_canle: {
                                    BottomMoreMenuBar.this.noImageDialog.dismiss();
                                    break;
                                }
                                default:
                                    break;
                            }
                            BottomMoreMenuBar.this.refreshNoImageIcon();
                            BottomMoreMenuBar.this.applyPageModesToTabs();
                            BottomMoreMenuBar.this.noImageDialog.dismiss();
                        }
                    });
                    // Kept in a field so the listener above, built before the dialog exists, can
                    // reach it when a button is pressed.
                    this.noImageDialog = builder.create();
                    this.noImageDialog.show();
                }
                else {
                    Toast.makeText(this.context, "\u5df2\u5173\u95ed\u65e0\u56fe\u6a21\u5f0f", Toast.LENGTH_SHORT).show();
                    BrowserUtil.setNoImageMode(this.context, "-1");
                    this.applyPageModesToTabs();
                }
                // The dialog's listener refreshes the icon again once an option is picked.
                this.refreshNoImageIcon();
                break;
            }
            // The day icons set here are provisional: refreshModeIcons rereads the committed
            // preference and repaints with the night or day icon. The commit must come first,
            // because refreshModeIcons overwrites noCacheOpen with the stored value.
            case 500: {
                if (BottomMoreMenuBar.noCacheOpen) {
                    this.noCacheIcon.setImageResource(R.drawable.no_cache_off_day);
                    BottomMoreMenuBar.noCacheOpen = false;
                    Toast.makeText(this.context, "\u65e0\u75d5\u6d4f\u89c8\u5df2\u5173\u95ed", Toast.LENGTH_LONG).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    // BottomBar.noCacheView is static and must already be bound by a BottomBar, or
                    // this line throws.
                    BottomBar.noCacheView.setVisibility(View.GONE);
                }
                else {
                    this.noCacheIcon.setImageResource(R.drawable.no_cache_on_day);
                    BottomMoreMenuBar.noCacheOpen = true;
                    Toast.makeText(this.context, "\u65e0\u75d5\u6d4f\u89c8\u5df2\u5f00\u542f", Toast.LENGTH_LONG).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(View.VISIBLE);
                }
                this.refreshModeIcons();
                break;
            }
            case 600: {
                // addBookmarkEnabled is the value createItem(5) left at the last page build.
                // isWebPage is checked again against the controller's current state before adding.
                if (!BottomMoreMenuBar.addBookmarkEnabled) {
                    return;
                }
                if (this.controller.isWebPage()) {
                    this.controller.addBookmark();
                }
                break;
            }
            case 900: {
                // Unlike the fixed refresh button in onClick, this does not call
                // presenter.saveState.
                this.controller.getCurrentTab().reload();
                break;
            }
            case 1000: {
                AppUtils.onEvent("设置按钮");
                final Intent intent = new Intent();
                intent.setClass(this.controller.activity, SettingActivity.class);
                // Request code 88, with the result delivered to the controller's activity.
                this.controller.activity.startActivityForResult(intent, 88);
                break;
            }
            case 1100: {
                final Intent intent = new Intent(this.context, FeedbackActivity.class);
                // The current URL is passed as the recentlyurl extra only when the tab is not the
                // home page.
                if (!this.presenter.getCurrentTab().isHomePage()) {
                    intent.putExtra("recentlyurl", this.presenter.getCurrentTab().getUrl());
                }
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case 1200: {
                // shareEnabled is assigned only in createItem(11), and only to true. The fixed
                // share button in onClick does not check it.
                if (!BottomMoreMenuBar.shareEnabled) {
                    return;
                }
                final String title = this.presenter.getCurrentTab().getTitle();
                final String url = this.presenter.getCurrentTab().getUrl();
                // The web view is captured as a bitmap and passed to ShareHelper with the title,
                // the URL and the IWXAPI handle created in initView.
                final Bitmap bitmap = AppUtils.captureWebView(this.activity, this.presenter.getCurrentTab().getWebView());
                ShareHelper.share(this.activity, title, url, bitmap, this.wxApi);
                break;
            }
            case 1300: {
                // When exit confirmation is on, only the dialog is shown and the exit is left to
                // it.
                if (PrefUtils.isExitConfirmEnabled(this.context)) {
                    this.controller.showExitDialog();
                    return;
                }
                this.presenter.exitBrowser();
                break;
            }
            case 1400: {
                // Flips the stored mode: 1 becomes 2, and any other value becomes 1. It is written
                // before setUserAgentImage(true) so that method reads the new mode, shows its
                // toast and reloads the current tab.
                PrefUtils.setUserAgentMode(this.context, (PrefUtils.getUserAgentMode(this.context) == 1) ? 2 : 1);
                this.applyPageModesToTabs();
                this.setUserAgentImage(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds all three lists from scratch: n 0–9 on page 0 and n 10 up to itemsPerPage − 1
     * (10–13) on page 1. As a result, allItems.get(n) is the entry createItem(n) built, which the
     * grid click mapping in initPages relies on.
     */
    private void initItemLists() {
        this.allItems.clear();
        this.firstPageItems.clear();
        this.secondPageItems.clear();
        for (int i = 0; i < 10; ++i) {
            final BottomItemBean item = this.createItem(i);
            this.firstPageItems.add(item);
        }
        for (int j = 10; j < this.itemsPerPage; ++j) {
            final BottomItemBean item = this.createItem(j);
            this.secondPageItems.add(item);
        }
        this.allItems.addAll(this.firstPageItems);
        this.allItems.addAll(this.secondPageItems);
    }

    /**
     * Builds entry n (0–13) with its drawable, label, text color, red dot, download count and
     * viewID, each chosen from nightMode and the flags and preferences read here. Some branches
     * have side effects: n 4 reloads prefs and noCacheOpen, n 5 sets addBookmarkItem's
     * clickability and addBookmarkEnabled, and n 11 sets shareEnabled. Values outside 0–13 leave
     * drawable 0, an empty name and viewID 0.
     */
    private BottomItemBean createItem(final int n) {
        final BottomItemBean bottomItemBean = new BottomItemBean();
        int defaultColor;
        if (BrowserApplication.nightMode) {
            defaultColor = this.getResources().getColor(R.color.menu_text_night);
        }
        else {
            defaultColor = this.getResources().getColor(R.color.menu_text_day);
        }
        int drawable = 0;
        String name = "";
        int viewID = 0;
        int color = defaultColor;
        // Download count as a string. Only n 7 replaces the "0" default.
        String downloadData = "0";
        boolean redDot = false;
        if (n == 0) {
            if (BrowserApplication.nightMode) {
                drawable = R.drawable.grid_bookmark_night;
            }
            else {
                drawable = R.drawable.grid_bookmark_day;
            }
            name = "收藏历史";
            viewID = 100;
        }
        else if (n == 1) {
            // With notificationsEnabled, the fullscreen entry gets a fixed drawable whatever
            // fullscreenMode is, in line with case 200 returning early in that state.
            if (BrowserApplication.notificationsEnabled) {
                if (BrowserApplication.nightMode) {
                    drawable = R.drawable.grid_fullscreen_off_night;
                }
                else {
                    drawable = R.drawable.fullscreen_disabled_day;
                }
            }
            else if (BrowserApplication.nightMode) {
                if (BrowserApplication.fullscreenMode) {
                    drawable = R.drawable.grid_fullscreen_on_night;
                }
                else {
                    drawable = R.drawable.grid_fullscreen_off_night;
                }
            }
            else if (BrowserApplication.fullscreenMode) {
                drawable = R.drawable.grid_fullscreen_on_day;
            }
            else {
                drawable = R.drawable.grid_fullscreen_off_day;
            }
            name = "全屏模式";
            viewID = 200;
        }
        else if (n == 2) {
            // Night mode gives this entry grid_day_mode and the other label, and day mode gives
            // the reverse.
            name = (BrowserApplication.nightMode ? "日间模式" : "夜间模式");
            if (BrowserApplication.nightMode) {
                drawable = R.drawable.grid_day_mode;
            }
            else {
                drawable = R.drawable.grid_night_mode;
            }
            viewID = 300;
        }
        else if (n == 3) {
            boolean imagesShown;
            if (!"-1".equals(BrowserUtil.getNoImageMode(this.context))) {
                imagesShown = true;
            }
            else {
                imagesShown = false;
            }
            if (BrowserApplication.nightMode) {
                if (imagesShown) {
                    drawable = R.drawable.grid_no_image_off_night;
                }
                else {
                    drawable = R.drawable.grid_no_image_on_night;
                }
            }
            else if (imagesShown) {
                drawable = R.drawable.grid_no_image_off_day;
            }
            else {
                drawable = R.drawable.grid_no_image_on_day;
            }
            name = "无图模式";
            viewID = 400;
        }
        else if (n == 4) {
            // Reads the stored no-cache flag into the shared static, so building the page also
            // resyncs noCacheOpen with preferences. It also sets prefs, which later toggles use
            // for their editors.
            BottomMoreMenuBar.noCacheOpen = (this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context)).getBoolean("noCacheOpen", false);
            if (BrowserApplication.nightMode) {
                if (BottomMoreMenuBar.noCacheOpen) {
                    drawable = R.drawable.grid_no_cache_on_night;
                }
                else {
                    drawable = R.drawable.grid_no_cache_off_night;
                }
            }
            else if (BottomMoreMenuBar.noCacheOpen) {
                drawable = R.drawable.grid_no_cache_on_day;
            }
            else {
                drawable = R.drawable.grid_no_cache_off_day;
            }
            name = "无痕模式";
            viewID = 500;
        }
        else if (n == 5) {
            name = this.getResources().getString(R.string.menu_add);
            // With no layout controller the entry keeps the default color and drawable 0, and
            // addBookmarkEnabled keeps its previous value.
            if (this.controller != null) {
                // Off a web page the entry gets grayed text and the disabled drawable, the fixed
                // addBookmarkItem is made unclickable, and addBookmarkEnabled is cleared so case
                // 600 returns. addBookmarkItem must already be bound by initView here.
                if (!this.controller.isWebPage()) {
                    if (BrowserApplication.nightMode) {
                        color = Color.parseColor("#353c41");
                    }
                    else {
                        color = this.getResources().getColor(R.color.menu_text_disabled);
                    }
                    this.addBookmarkItem.setClickable(false);
                    drawable = R.drawable.grid_add_disabled;
                    BottomMoreMenuBar.addBookmarkEnabled = false;
                }
                else {
                    this.addBookmarkItem.setClickable(true);
                    if (BrowserApplication.nightMode) {
                        drawable = R.drawable.grid_add_night;
                    }
                    else {
                        drawable = R.drawable.grid_add_day;
                    }
                    color = this.getResources().getColor(R.color.menu_text_enabled);
                    BottomMoreMenuBar.addBookmarkEnabled = true;
                }
            }
            viewID = 600;
        }
        else if (n == 6) {
            if (BrowserApplication.nightMode) {
                drawable = R.drawable.grid_images_night;
            }
            else {
                drawable = R.drawable.grid_images_day;
            }
            name = "图片";
            // The dot mirrors the image red-dot preference, which hideImageBadge clears.
            redDot = PrefUtils.isImageRedDot(this.context);
            viewID = 700;
        }
        else if (n == 7) {
            name = this.getResources().getString(R.string.menu_download);
            if (BrowserApplication.nightMode) {
                drawable = R.drawable.grid_download_night;
            }
            else {
                drawable = R.drawable.grid_download_day;
            }
            downloadData = PrefUtils.getDownloadCount(this.context);
            viewID = 800;
        }
        else if (n != 8) {
            if (n == 9) {
                name = this.getResources().getString(R.string.menu_settings);
                if (BrowserApplication.nightMode) {
                    drawable = R.drawable.grid_settings_night;
                }
                else {
                    drawable = R.drawable.grid_settings_day;
                }
                // The settings entry gets a red dot when either hasFeedbackReply or the
                // settings red-dot flag is set.
                if (BrowserApplication.hasFeedbackReply || AppUtils.hasSettingsRedDot(this.context)) {
                    redDot = true;
                }
                viewID = 1000;
            }
            else if (n == 10) {
                if (BrowserApplication.nightMode) {
                    drawable = R.drawable.grid_feedback_night;
                }
                else {
                    drawable = R.drawable.grid_feedback_day;
                }
                name = "客服反馈";
                viewID = 1100;
            }
            else if (n == 11) {
                name = this.getResources().getString(R.string.menu_share);
                if (BrowserApplication.nightMode) {
                    drawable = R.drawable.grid_feedback_night;
                }
                else {
                    drawable = R.drawable.grid_feedback_day;
                }
                // Without a controller the share entry keeps the feedback drawable, the default
                // color and viewID 0, so tapping it only closes the menu.
                if (this.controller != null) {
                    if (BrowserApplication.nightMode) {
                        drawable = R.drawable.grid_share_night;
                    }
                    else {
                        drawable = R.drawable.grid_share_day;
                    }
                    color = this.getResources().getColor(R.color.menu_text_enabled);
                    viewID = 1200;
                    BottomMoreMenuBar.shareEnabled = true;
                }
            }
            else if (n == 12) {
                if (BrowserApplication.nightMode) {
                    drawable = R.drawable.grid_exit_night;
                }
                else {
                    drawable = R.drawable.grid_exit_day;
                }
                name = "退出";
                viewID = 1300;
            }
            else if (n == 13) {
                // Same test as setUserAgentImage: mode 1 gets the mobile drawables, and any other
                // value gets the desktop ones.
                if (PrefUtils.getUserAgentMode(this.context) == 1) {
                    if (BrowserApplication.nightMode) {
                        drawable = R.drawable.menu_ua_mobile_night;
                    }
                    else {
                        drawable = R.drawable.menu_ua_mobile_day;
                    }
                }
                else if (BrowserApplication.nightMode) {
                    drawable = R.drawable.menu_ua_desktop_night;
                }
                else {
                    drawable = R.drawable.menu_ua_desktop_day;
                }
                name = "电脑版";
                viewID = 1400;
            }
        }
        else {
            if (BrowserApplication.nightMode) {
                drawable = R.drawable.grid_refresh_night;
            }
            else {
                drawable = R.drawable.grid_refresh_day;
            }
            name = "刷新";
            viewID = 900;
        }
        // Every setter runs even for an unmatched n, using the defaults declared above.
        bottomItemBean.setIconUrl(drawable);
        bottomItemBean.setName(name);
        bottomItemBean.setNamecolor(color);
        bottomItemBean.setRedDot(redDot);
        bottomItemBean.setDownloadData(downloadData);
        bottomItemBean.setViewID(viewID);
        // Every item takes the static addBookmarkEnabled as it stands here, and only n == 5 changes
        // it. Items 0–4 therefore carry the value left by the previous build, and items 5 onward
        // carry the new one.
        bottomItemBean.setNoAddSelect(BottomMoreMenuBar.addBookmarkEnabled);
        return bottomItemBean;
    }

    /**
     * Casts context to BrowserActivity, so the menu must be built with a BrowserActivity context
     * or this throws ClassCastException. position reaches the bookmark screen as the "position"
     * extra, and both callers pass 0.
     */
    private void openBookmarks(final int position) {
        final Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setClass(this.context, BookmarkHistoryActivity.class);
        ((BrowserActivity)this.context).startActivityForResult(intent, 0);
    }

    /**
     * Page 0 makes the first dot the selected 12dp by 2dp bar and the second a 2dp square, and any
     * other page swaps them. For example, after a swipe to page 1 the first dot becomes 2 by 2 and
     * the second 12 by 2. setLayoutParams is called again at the end so the changed sizes are laid
     * out.
     */
    private void setOvalLayout(final int currentPage) {
        final ImageView firstDot = (ImageView)this.ovalIndicator.getChildAt(0);
        final ImageView secondDot = (ImageView)this.ovalIndicator.getChildAt(1);
        final LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams)firstDot.getLayoutParams();
        final LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams)secondDot.getLayoutParams();
        final int dotSize = AppUtils.dp2px(2);
        if (currentPage == 0) {
            firstParams.width = AppUtils.dp2px(12);
            firstParams.height = dotSize;
            secondParams.width = dotSize;
            secondParams.height = dotSize;
            firstDot.setImageResource(R.drawable.menu_page_dot_selected);
            secondDot.setImageResource(R.drawable.menu_page_dot_normal);
        }
        else {
            firstParams.width = dotSize;
            firstParams.height = dotSize;
            secondParams.width = AppUtils.dp2px(12);
            secondParams.height = dotSize;
            firstDot.setImageResource(R.drawable.menu_page_dot_normal);
            secondDot.setImageResource(R.drawable.menu_page_dot_selected);
        }
        firstDot.setLayoutParams(firstParams);
        secondDot.setLayoutParams(secondParams);
    }

    /**
     * Repaints uaIcon from the stored mode. With pressed true, it also puts the matching user
     * agent on the current tab unless that tab is the home page, reloads or redirects it, and logs
     * an analytics event. The try exists because URLEncoder.encode declares a checked exception;
     * any exception is printed and swallowed, and the steps after it are skipped.
     */
    private void setUserAgentImage(final boolean pressed) {
        try {
            if (PrefUtils.getUserAgentMode(this.context) == 1) {
                if (BrowserApplication.nightMode) {
                    this.uaIcon.setImageResource(R.drawable.menu_ua_mobile_night);
                }
                else {
                    this.uaIcon.setImageResource(R.drawable.menu_ua_mobile_day);
                }
                if (pressed) {
                    Toast.makeText(this.context, "UA已切换为手机版", Toast.LENGTH_LONG).show();
                    if (!this.controller.getCurrentTab().isHomePage()) {
                        this.controller.getCurrentTab().webView.getSettings().setUserAgentString(com.tormetra.publiccode.util.AppUtils.getMobileUserAgent(this.context));
                        this.controller.getCurrentTab().reload();
                    }
                    AppUtils.onEvent("click_phone_ua");
                }
            }
            else {
                if (BrowserApplication.nightMode) {
                    this.uaIcon.setImageResource(R.drawable.menu_ua_desktop_night);
                }
                else {
                    this.uaIcon.setImageResource(R.drawable.menu_ua_desktop_day);
                }
                if (pressed) {
                    Toast.makeText(this.context, "UA已切换为电脑版", Toast.LENGTH_LONG).show();
                    if (!this.controller.getCurrentTab().isHomePage()) {
                        this.controller.getCurrentTab().webView.getSettings().setUserAgentString(com.tormetra.publiccode.util.AppUtils.getDesktopUserAgent(this.context));
                        final String url = this.controller.getCurrentTab().webView.getUrl();
                        // Case-insensitive, matching the (?i) in the replaceAll below.
                        final Matcher matcher = Pattern.compile("https://pan.baidu.com/wap/", Pattern.CASE_INSENSITIVE).matcher(url);
                        if (matcher.find()) {
                            String diskUrl = url.replaceAll("(?i)https://pan.baidu.com/wap/", "https://pan.baidu.com/disk/");
                            // For example, a URL that is exactly the matched prefix becomes the
                            // /disk/ prefix followed by all?path=%2F&vmode=list. A URL already
                            // ending in &vmode=list, in any case, gets nothing appended.
                            if (!diskUrl.toLowerCase().endsWith("&vmode=list")) {
                                diskUrl += "all?path=%2F&vmode=list";
                            }
                            // escaped so the URL cannot break out of the JavaScript string literal
                            final String escapedUrl = diskUrl.replace("\\", "\\\\").replace("'", "\\'");
                            // location.replace loads the rewritten address in place of the current
                            // history entry.
                            this.controller.getCurrentTab().webView.loadUrl("javascript:location.replace('" + escapedUrl + "')");
                        }
                        else {
                            this.controller.getCurrentTab().reload();
                        }
                        // getCurrentUrl is read after the reload or redirect has been started.
                        // Only values starting with "http" are reported: they are URL-encoded as
                        // UTF-8 into the query of a stats request sent with a null third argument.
                        final String currentUrl = this.controller.getCurrentTab().getCurrentUrl();
                        if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("http")) {
                            final String encodedUrl = URLEncoder.encode(currentUrl, "UTF-8");
                            NewsHttpClient.request(this.context, "https://service.browser-stats.example/service/addurlchangepclog?url=" + encodedUrl, null);
                        }
                    }
                    // The analytics event name depends on whether an animation is attached to
                    // uaIcon at the moment of the tap.
                    if (this.uaIcon.getAnimation() != null) {
                        AppUtils.onEvent("click_pc_ua_animation");
                    }
                    else {
                        AppUtils.onEvent("click_pc_ua");
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Night mode uses dialogbg for the container, the divider and the page indicator, and white
     * otherwise, while the overlay is always set transparent. The login button gets its own night
     * or day background and text color.
     */
    private void applyThemeColors() {
        int backgroundResource;
        if (BrowserApplication.nightMode) {
            backgroundResource = R.color.dialogbg;
        }
        else {
            backgroundResource = R.color.white;
        }
        this.loginButton.setBackgroundResource((BrowserApplication.nightMode ? R.drawable.menu_login_bg_night : R.drawable.menu_login_bg_day));
        int color;
        if (BrowserApplication.nightMode) {
            color = this.getResources().getColor(R.color.menu_text_night);
        }
        else {
            color = this.getResources().getColor(R.color.menu_login_text_day);
        }
        this.loginButton.setTextColor(color);
        this.menuContainer.setBackgroundResource(backgroundResource);
        this.menuDivider.setBackgroundResource(backgroundResource);
        this.ovalIndicator.setBackgroundResource((BrowserApplication.nightMode ? R.color.dialogbg : R.color.white));
        this.overlayLayout.setBackgroundResource(R.color.transparency);
    }

    /**
     * Runs from initView and on every showAlphaMenu, rebuilding both pages from fresh entries so
     * their icons, labels and enabled states reflect the flags at that moment. currentPage is
     * reset to 0 and the dots are redrawn before the adapter is replaced.
     */
    private void initPages() {
        this.currentPage = 0;
        //初始化第一页圆点
        this.setOvalLayout(this.currentPage);
        this.initItemLists();

        this.pageViews.clear();
        this.gridPager.removeAllViews();
        // Exactly two pages, matching the two lists from initItemLists and the two dots
        // setOvalLayout expects.
        for (int i = 0; i < 2; ++i) {
            //每一页都是一个GridView
            final GridView gridView = (GridView) this.inflater.inflate(R.layout.menu_grid_page, this.gridPager, false);
            if (BrowserApplication.nightMode) {
                gridView.setSelector(R.drawable.popupwindow_selector_night);
            } else {
                gridView.setSelector(R.drawable.popupwindow_selector);
            }
            if (i == 0) {
                this.firstPageAdapter = new BottomGridViewAdapter(this.context, this.firstPageItems);
                gridView.setAdapter(this.firstPageAdapter);
            } else {
                this.secondPageAdapter = new BottomGridViewAdapter(this.context, this.secondPageItems);
                gridView.setAdapter(this.secondPageAdapter);
            }
            gridView.setVerticalScrollBarEnabled(false);
            // The listener reads currentPage rather than the grid it is attached to, so it relies
            // on onPageSelected having set currentPage for the page being tapped.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int cell, long id) {
                    // Maps a grid cell to an allItems index. Page 1 starts at index 10 because the
                    // first page holds 10 items, not itemsPerPage. For example, page 1, cell 2
                    // gives 10 + 2 = 12, the exit entry, and page 0 gives 0 * 14 + cell = cell. If
                    // the page split in initItemLists changes, this must change with it.
                    int position = (BottomMoreMenuBar.this.currentPage == 1) ?
                            (BottomMoreMenuBar.this.currentPage * 10 + cell) :
                            (BottomMoreMenuBar.this.currentPage * BottomMoreMenuBar.this.itemsPerPage + cell);
                    final BottomItemBean bottomItemBean = BottomMoreMenuBar.this.allItems.get(position);
                    BottomMoreMenuBar.this.handleItemClick(bottomItemBean);

                }
            });
            this.pageViews.add(gridView);


        }
        // A new ViewListPagerAdapter over the freshly built pageViews replaces the previous
        // adapter.
        gridPager.setAdapter(new ViewListPagerAdapter(pageViews));
        // initPages runs on every open; the previous open's listener goes first.
        gridPager.clearOnPageChangeListeners();
        gridPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with the pager, so both the dots and the cell-to-entry
                // mapping follow the visible page.
                currentPage = position;
                setOvalLayout(position);
            }
        });
    }

    /**
     * Turns fullscreen off, clears fullscreenMode and analyticsEnabled, and resets the saved
     * fullscreen button position to -1 on both axes.
     */
    private void disableFullscreen() {
        if (BrowserApplication.nightMode) {
            this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_off_night);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_off_day);
        }
        // Reached when UiUtils.isFullscreen or fullscreenMode was already true. Once the window
        // leaves fullscreen, the toolbar and the bottom bar are shown right away.
        this.controller.setFullScreen(true);
        UiUtils.exitFullscreen(this.controller.activity);
        BrowserApplication.fullscreenMode = false;
        this.controller.showToolbarNow();
        this.controller.showBottomBar();
        BrowserApplication.analyticsEnabled = false;
        Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5173\u95ed", Toast.LENGTH_SHORT).show();
        PrefUtils.setFullscreen(this.activity, false);
        PrefUtils.setFullscreenButtonX(this.activity, -1);
        PrefUtils.setFullscreenButtonY(this.activity, -1);
    }

    /**
     * A user id of 0 is treated as logged out: the login button is shown with its label and the
     * theme's default avatar is set. A logged-in user gets the stored avatar when its URL is
     * non-empty, or the default otherwise, and the login button is hidden. hasAvatar records which
     * happened, so applyTheme leaves a loaded avatar alone.
     */
    public void refreshLoginState() {
        if (PrefUtils.getUserId(this.getContext()) == 0) {
            this.loginButton.setText("\u7acb\u5373\u767b\u5f55");
            this.loginButton.setVisibility(View.VISIBLE);
            if (BrowserApplication.nightMode) {
                this.avatarImage.setImageResource(R.drawable.avatar_default_night);
            }
            else {
                this.avatarImage.setImageResource(R.drawable.avatar_default_day);
            }
            this.hasAvatar = false;
        }
        else {
            final String avatarUrl = PrefUtils.getAvatarUrl(this.getContext());
            this.loginButton.setText("");
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                AvatarLoader.load(this.activity, this.avatarImage, avatarUrl);
                this.hasAvatar = true;
            }
            else {
                if (BrowserApplication.nightMode) {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_night);
                }
                else {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_day);
                }
                this.hasAvatar = false;
            }
            this.loginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the no-cache, fullscreen and report-ad icons for the current theme. It first
     * reloads noCacheOpen from the stored preference, so the static ends up matching what was last
     * committed, and reassigns prefs.
     */
    public void refreshModeIcons() {
        BottomMoreMenuBar.noCacheOpen = (this.prefs =  PreferenceManager.getDefaultSharedPreferences(this.context)).getBoolean("noCacheOpen", false);
        if (BrowserApplication.nightMode) {
            if (BottomMoreMenuBar.noCacheOpen) {
                this.noCacheIcon.setImageResource(R.drawable.no_cache_on_night);
            }
            else {
                this.noCacheIcon.setImageResource(R.drawable.no_cache_off_night);
            }
            if (BrowserApplication.fullscreenMode) {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_night);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_off_night);
            }
            this.reportAdIcon.setImageResource(R.drawable.menu_report_ad_night);
        }
        else {
            this.reportAdIcon.setImageResource(R.drawable.menu_report_ad_day);
            if (BottomMoreMenuBar.noCacheOpen) {
                this.noCacheIcon.setImageResource(R.drawable.no_cache_on_day);
            }
            else {
                this.noCacheIcon.setImageResource(R.drawable.no_cache_off_day);
            }
            if (BrowserApplication.fullscreenMode) {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_day);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_off_day);
            }
        }
    }

    /**
     * With notificationsEnabled, the disabled icon is shown in either theme. Otherwise
     * fullscreenMode picks the on or off icon. refreshModeIcons, by contrast, ignores
     * notificationsEnabled.
     */
    public void refreshFullscreenIcon() {
        if (BrowserApplication.notificationsEnabled) {
            if (BrowserApplication.nightMode) {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_disabled_night);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_disabled_day);
            }
        }
        else if (BrowserApplication.nightMode) {
            this.fullscreenToggleIcon.setImageResource(BrowserApplication.fullscreenMode ? R.drawable.fullscreen_on_night : R.drawable.fullscreen_off_night);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(BrowserApplication.fullscreenMode ? R.drawable.fullscreen_on_day : R.drawable.fullscreen_off_day);
        }
    }

    /**
     * The TypedValue's resourceId becomes the background of the top and bottom layouts and of each
     * view in clickableItems; a resourceId of 0 clears those backgrounds. The avatar is reset to
     * the default only when hasAvatar is false, so a loaded picture survives theme switches.
     */
    public void applyTheme(final TypedValue typedValue) {
        this.bottomLayout.setBackgroundResource(typedValue.resourceId);
        this.topLayout.setBackgroundResource(typedValue.resourceId);
        for (final View view : this.clickableItems) {
            view.setBackgroundResource(typedValue.resourceId);
        }
        if (BrowserApplication.nightMode) {
            this.dividerView.setBackgroundColor(Color.parseColor("#23262B"));
            if (!this.hasAvatar) {
                this.avatarImage.setImageResource(R.drawable.avatar_default_night);
            }
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.shareIcon.setImageResource(R.drawable.menu_share_icon_night);
            this.reportAdIcon.setImageResource(R.drawable.menu_report_ad_night);
        }
        else {
            this.dividerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            if (!this.hasAvatar) {
                this.avatarImage.setImageResource(R.drawable.avatar_default_day);
            }
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.shareIcon.setImageResource(R.drawable.menu_share_icon_day);
            this.reportAdIcon.setImageResource(R.drawable.menu_report_ad_day);
        }
        this.applyThemeColors();
        this.refreshFullscreenIcon();
    }

    /**
     * Binds every view from the layout and registers this class as their click listener, so it
     * must run before any refresh method. Order matters: refreshAllIcons needs imageBadge, uaIcon,
     * loginButton and the container views bound, refreshModeIcons sets prefs, and initPages needs
     * addBookmarkItem, which createItem(5) changes.
     */
    public void initView() {
        this.gridPager = this.contentView.findViewById(R.id.menu_grid_pager);
        this.ovalIndicator = this.contentView.findViewById(R.id.menu_page_indicator);
        this.topLayout = this.contentView.findViewById(R.id.menu_top_layout);
        this.bottomLayout = this.contentView.findViewById(R.id.menu_bottom_layout);
        this.modeIcon = this.contentView.findViewById(R.id.menu_mode_icon);
        this.fullscreenToggleIcon = this.contentView.findViewById(R.id.menu_fullscreen_icon);
        this.noCacheIcon = this.contentView.findViewById(R.id.menu_no_cache_icon);
        this.noImageIcon = this.contentView.findViewById(R.id.menu_no_image_icon);
        this.shareIcon = this.contentView.findViewById(R.id.menu_share_icon);
        (this.loginButton = this.findViewById(R.id.menu_login_button)).setOnClickListener(this);
        this.dividerView = this.findViewById(R.id.menu_divider_line);
        final View exitItem = this.contentView.findViewById(R.id.menu_exit);
        exitItem.setOnClickListener(this);
        this.clickableItems.add(exitItem);
        final View modeItem = this.contentView.findViewById(R.id.menu_mode);
        modeItem.setOnClickListener(this);
        this.clickableItems.add(modeItem);
        this.uaIcon = this.findViewById(R.id.menu_ua_icon);
        final View bookmarksItem = this.contentView.findViewById(R.id.menu_bookmarks);
        bookmarksItem.setOnClickListener(this);
        this.clickableItems.add(bookmarksItem);
        (this.avatarImage = this.contentView.findViewById(R.id.menu_avatar)).setOnClickListener(this);
        if (BrowserApplication.nightMode) {
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.shareIcon.setImageResource(R.drawable.menu_share_icon_night);
            this.avatarImage.setImageResource(R.drawable.avatar_default_night);
        }
        else {
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.shareIcon.setImageResource(R.drawable.menu_share_icon_day);
            this.avatarImage.setImageResource(R.drawable.avatar_default_day);
        }
        (this.reportAdIcon = this.contentView.findViewById(R.id.menu_report_ad)).setOnClickListener(this);
        (this.addBookmarkItem = this.contentView.findViewById(R.id.menu_page_action)).setOnClickListener(this);
        this.clickableItems.add(this.addBookmarkItem);
        final View spareItem = this.contentView.findViewById(R.id.menu_spare_item);
        spareItem.setOnClickListener(this);
        this.clickableItems.add(spareItem);
        final View imagesItem = this.contentView.findViewById(R.id.menu_images);
        imagesItem.setOnClickListener(this);
        this.clickableItems.add(imagesItem);
        final View downloadsItem = this.contentView.findViewById(R.id.menu_downloads);
        downloadsItem.setOnClickListener(this);
        this.clickableItems.add(downloadsItem);
        final View settingsItem = this.contentView.findViewById(R.id.menu_settings);
        settingsItem.setOnClickListener(this);
        this.clickableItems.add(settingsItem);
        final View noCacheItem = this.contentView.findViewById(R.id.menu_no_cache);
        noCacheItem.setOnClickListener(this);
        this.clickableItems.add(noCacheItem);
        final View fullscreenItem = this.contentView.findViewById(R.id.menu_fullscreen);
        fullscreenItem.setOnClickListener(this);
        this.clickableItems.add(fullscreenItem);
        final View noImageItem = this.contentView.findViewById(R.id.menu_no_image);
        noImageItem.setOnClickListener(this);
        this.clickableItems.add(noImageItem);
        this.overlayLayout = this.contentView.findViewById(R.id.menu_overlay);
        this.menuDivider = this.contentView.findViewById(R.id.menu_divider);
        this.addBookmarkIcon = this.contentView.findViewById(R.id.menu_page_action_icon);
        this.refreshText = this.contentView.findViewById(R.id.menu_refresh_text);
        (this.shareItem = this.contentView.findViewById(R.id.menu_share)).setOnClickListener(this);
        this.clickableItems.add(this.shareItem);
        (this.refreshItem = this.contentView.findViewById(R.id.menu_refresh)).setOnClickListener(this);
        this.clickableItems.add(this.refreshItem);
        this.refreshIcon = this.contentView.findViewById(R.id.menu_refresh_icon);
        this.addBookmarkText = this.contentView.findViewById(R.id.menu_page_action_text);
        this.imageBadge = this.contentView.findViewById(R.id.menu_image_badge);
        // Static, so each newly built menu's badge replaces the one that refreshNoCacheBadge and
        // refreshBadges update.
        BottomMoreMenuBar.noCacheBadge = this.contentView.findViewById(R.id.menu_no_cache_badge);
        // For a logged-out user (id 0), the login button keeps its layout state here, and only
        // refreshLoginState sets its text for that case.
        if (PrefUtils.getUserId(this.getContext()) != 0) {
            this.loginButton.setText("");
            this.loginButton.setVisibility(View.GONE);
            final String avatarUrl = PrefUtils.getAvatarUrl(this.getContext());
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                AvatarLoader.load(this.activity, this.avatarImage, avatarUrl);
                this.hasAvatar = true;
            }
            else {
                if (BrowserApplication.nightMode) {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_night);
                }
                else {
                    this.avatarImage.setImageResource(R.drawable.avatar_default_day);
                }
                this.hasAvatar = false;
            }
        }
        this.dismissOverlay = this.contentView.findViewById(R.id.menu_dismiss_area);
        this.menuContainer = this.contentView.findViewById(R.id.menu_container);
        // The listener returns false for every action other than ACTION_DOWN, so those events are
        // not consumed.
        this.dismissOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // The first touch on the overlay hides the menu and consumes the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    BottomMoreMenuBar.this.hideMenu();
                    return true;
                }
                return false;
            }
        });
        this.refreshAllIcons();
        this.refreshModeIcons();
        // Created before initPages and kept for ShareHelper on both share paths, with the app id
        // read from the weixin_appid string resource.
        this.wxApi = WXAPIFactory.createWXAPI(this.context, this.context.getString(R.string.weixin_appid));
        // Without WeChat the SDK answers false here, and again when asked whether it is installed.
        this.wxApi.registerApp(this.context.getString(R.string.weixin_appid));
        this.initPages();
        this.setOvalLayout(this.currentPage);
    }

    /**
     * Runs on each open: browserMode is reloaded from "browser_model" with "day" as the default,
     * and prefs is replaced. With n 1, all icons are repainted before the base class shows the
     * menu. Afterwards refreshPageItems updates the fixed buttons for the current tab and
     * initPages rebuilds the grid, so opening on the home page, for example, rebuilds entry 5 as
     * disabled.
     */
    @Override
    public void showAlphaMenu(final int n) {
        this.browserMode = (this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context)).getString("browser_model", "day");
        if (n == 1) {
            this.refreshAllIcons();
        }
        super.showAlphaMenu(n);
        this.refreshPageItems();
        this.initPages();
    }

    /**
     * Handles the fixed buttons, repeating several grid cases with differences. Refresh also calls
     * presenter.saveState, share skips the shareEnabled check, add-bookmark skips
     * addBookmarkEnabled, and downloads does not clear the new-download flag. Only the no-image
     * button delegates to handleItemClick, which calls hideMenuNow a second time.
     */
    @Override
    public void onClick(final View view) {
        this.hideMenuNow();
        switch (view.getId()) {
            case R.id.menu_avatar: {
                this.openUserCentre();
                break;
            }
            case R.id.menu_login_button: {
                this.openUserCentre();
                break;
            }
            case R.id.menu_report_ad: {
                // Runs a script in the current page that calls the page's toApp.uploadAdInfo. The
                // second argument is 1 when the page has an nr_page element or more than one
                // Readpage element, and 0 otherwise.
                this.presenter.getCurrentTab().getWebView().loadUrl("javascript:if (document.getElementsByClassName(\"nr_page\").length > 0 || document.getElementsByClassName(\"Readpage\").length > 1) {\n            toApp.uploadAdInfo(0, 1, navigator.userAgent, document.URL);\n        } else {\n            toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);\n        }");
                break;
            }
            case R.id.menu_no_cache: {
                // Same toggle as grid case 500, including the commit before refreshModeIcons.
                if (BottomMoreMenuBar.noCacheOpen) {
                    this.noCacheIcon.setImageResource(R.drawable.no_cache_off_day);
                    BottomMoreMenuBar.noCacheOpen = false;
                    Toast.makeText(this.context, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(View.GONE);
                }
                else {
                    this.noCacheIcon.setImageResource(R.drawable.no_cache_on_day);
                    BottomMoreMenuBar.noCacheOpen = true;
                    Toast.makeText(this.context, "无痕浏览已开启", Toast.LENGTH_LONG).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(View.VISIBLE);
                }
                this.refreshModeIcons();
                break;
            }
            case R.id.menu_page_action: {
                if (this.controller.isWebPage()) {
                    this.controller.addBookmark();
                }
                break;
            }
            case R.id.menu_downloads: {
                AppUtils.onEvent("点击进入下载界面");
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, DownloadManagerActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case R.id.menu_exit: {
                if (PrefUtils.isExitConfirmEnabled(this.context)) {
                    this.controller.showExitDialog();
                }
                else {
                    this.presenter.exitBrowser();
                }
                break;
            }
            case R.id.menu_fullscreen: {
                // Same three-way logic as grid case 200.
                if (BrowserApplication.notificationsEnabled) {
                    return;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.fullscreenMode && this.presenter.getCurrentTab().isHomePage()) {
                    BrowserApplication.fullscreenMode = true;
                    if (BrowserApplication.nightMode) {
                        this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_night);
                    }
                    else {
                        this.fullscreenToggleIcon.setImageResource(R.drawable.fullscreen_on_day);
                    }
                    Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", Toast.LENGTH_SHORT).show();
                    PrefUtils.setFullscreen(this.activity, true);
                    break;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.fullscreenMode && !this.presenter.getCurrentTab().isHomePage()) {
                    this.enableFullscreen();
                    break;
                }
                this.disableFullscreen();
                break;
            }
            case R.id.menu_images: {
                AppUtils.onEvent("点击进入下载图片界面");
                this.hideImageBadge();
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, PhotoActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case R.id.menu_mode: {
                AppUtils.onEvent("点击选择日间、夜间模式");
                // Same as grid case 300.
                if ("day".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.browserMode = "night";
                    BrowserApplication.nightMode = true;
                }
                else if ("night".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.browserMode = "day";
                    BrowserApplication.nightMode = false;
                }
                this.controller.switchTheme(this.browserMode);
                this.refreshModeIcons();
                MainTaskQueue.getInstance().getCallback().run();
                break;
            }
            case R.id.menu_no_image: {
                // The fixed no-image entry does what the grid's entry 400 does.
                final BottomItemBean noImageItem = new BottomItemBean();
                noImageItem.setViewID(400);
                this.handleItemClick(noImageItem);
                break;
            }
            case R.id.menu_bookmarks: {
                this.openBookmarks(0);
                break;
            }
            case R.id.menu_refresh: {
                // Unlike grid case 900, the presenter's state is saved after the reload starts.
                this.controller.getCurrentTab().reload();
                this.presenter.saveState();
                break;
            }
            case R.id.menu_settings: {
                AppUtils.onEvent("设置按钮");
                final Intent intent = new Intent();
                intent.setClass(this.controller.activity, SettingActivity.class);
                this.controller.activity.startActivityForResult(intent, 88);
                break;
            }
            case R.id.menu_share: {
                final String title = this.presenter.getCurrentTab().getTitle();
                final String url = this.presenter.getCurrentTab().getUrl();
                final Bitmap bitmap = AppUtils.captureWebView(this.activity, this.presenter.getCurrentTab().getWebView());
                ShareHelper.share(this.activity, title, url, bitmap, this.wxApi);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gives every open tab the stored user agent and no-image mode; new tabs take them when made.
     */
    private void applyPageModesToTabs() {
        // Must run after the no-image or user-agent value has been written, since each tab's
        // settings are rebuilt from the stored values. Every tab must have a WebView here.
        for (final Tab tab : this.presenter.getTabManager().getTabs()) {
            UiUtils.applyPageModes(this.context, tab.getWebView().getSettings());
        }
    }

    public void hideImageBadge() {
        // Clears the preference as well as hiding the view, so refreshBadges and createItem(6)
        // keep the dot off afterwards.
        PrefUtils.setImageRedDot(this.context, false);
        this.imageBadge.setVisibility(View.GONE);
    }

    /**
     * shareItem is always clickable. addBookmarkItem is clickable, and reportAdIcon visible, only
     * on web pages.
     */
    public void refreshPageItems() {
        try {
            // Without a controller, nothing here changes. The catch prints and swallows any
            // exception, leaving the buttons in whatever state they had reached.
            if (this.controller != null) {
                this.refreshIcon.setImageResource(R.drawable.menu_refresh_icon);
                this.refreshText.setTextColor(this.getResources().getColor(R.color.menu_text_enabled));
                this.shareItem.setClickable(true);
                if (!this.controller.isWebPage()) {
                    if (BrowserApplication.nightMode) {
                        this.addBookmarkIcon.setImageResource(R.drawable.menu_page_action_disabled_night);
                        this.addBookmarkText.setTextColor(Color.parseColor("#353c41"));
                    }
                    else {
                        this.addBookmarkIcon.setImageResource(R.drawable.menu_page_action_disabled_day);
                        this.addBookmarkText.setTextColor(this.getResources().getColor(R.color.menu_text_disabled));
                    }
                    this.addBookmarkItem.setClickable(false);
                    this.reportAdIcon.setVisibility(View.GONE);
                }
                else {
                    this.addBookmarkItem.setClickable(true);
                    this.addBookmarkIcon.setImageResource(R.drawable.menu_page_action_enabled);
                    this.addBookmarkText.setTextColor(this.getResources().getColor(R.color.menu_text_enabled));
                    this.reportAdIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isMenuShown() {
        return this.menuShown;
    }

    /**
     * Returns the same inherited menuShown value as isMenuShown.
     */
    public boolean isShowing() {
        return this.menuShown;
    }

    /**
     * Opens the menu when it is closed and closes it when it is open; n as for showAlphaMenu.
     */
    public void toggle(final int n) {
        this.showAlphaMenu(n);
    }

    public void hide() {
        // Uses hideMenu, the call the dismiss overlay makes, not the hideMenuNow used by the click
        // handlers.
        this.hideMenu();
    }

    /**
     * Synchronized on this menu. It returns with no change if context is null and skips each badge
     * whose view is not yet bound. Each dot follows its preference, and controller is then called
     * without a null check, so it must be set.
     */
    public synchronized void refreshBadges() {
        if (this.context == null)
        {
            return;
        }
        if (this.imageBadge != null) {
            this.imageBadge.setVisibility(PrefUtils.isImageRedDot(this.context) ? View.VISIBLE : View.GONE);
        }
        if (BottomMoreMenuBar.noCacheBadge != null)
        {
            BottomMoreMenuBar.noCacheBadge.setVisibility(PrefUtils.isNoCacheBadgeShown(this.context) ? View.VISIBLE : View.GONE);
        }
        this.controller.updateDownloadBadge(1);
    }
    private ImageView uaIcon;
    private ImageView imageBadge;
    /**
     * Public and shared by all menus. It mirrors the "noCacheOpen" preference, is reloaded by
     * createItem(4) and refreshModeIcons, and is flipped by both no-cache toggles.
     */
    public static boolean noCacheOpen;
    private ImageView addBookmarkIcon;
    private CircleImageView avatarImage;
    /**
     * True only after a non-empty avatar URL was handed to AvatarLoader. It stops applyTheme from
     * replacing that picture.
     */
    private boolean hasAvatar;
    private ImageView noCacheIcon;
    private ImageView fullscreenToggleIcon;
    private ImageView modeIcon;
    private TextView dividerView;
    /**
     * firstPageItems followed by secondPageItems, so index n holds createItem(n).
     */
    private List<BottomItemBean> allItems;
    /**
     * Ten entries, n 0–9.
     */
    private List<BottomItemBean> firstPageItems;
    /**
     * Four entries, n 10–13.
     */
    private List<BottomItemBean> secondPageItems;
    private BottomGridViewAdapter firstPageAdapter;
    private BottomGridViewAdapter secondPageAdapter;
    private TextView refreshText;
    private ImageView refreshIcon;
    private TextView addBookmarkText;
    private static ImageView noCacheBadge;
    /**
     * Assigned only by createItem(5) when a controller exists. It is read by case 600 and copied
     * into every entry's noAddSelect.
     */
    private static boolean addBookmarkEnabled;
    private View shareItem;
    private View refreshItem;
    private View addBookmarkItem;
    private TextView loginButton;
    private Activity activity;
    private BrowserController3 presenter;
    /**
     * "day" or "night" as read from "browser_model"; null until showAlphaMenu first runs.
     */
    private String browserMode;
    /**
     * createItem and refreshPageItems check it for null, but the click handlers and refreshBadges
     * call it without a check.
     */
    private BrowserLayoutController controller;
    /**
     * The default SharedPreferences, reassigned by createItem(4), refreshModeIcons and
     * showAlphaMenu. It is first set during initView through refreshModeIcons, and the toggles use
     * it for their editors.
     */
    private SharedPreferences prefs;
    private ImageView shareIcon;
    /**
     * Starts false and is set to true only by createItem(11). Case 1200 returns while it is false.
     */
    private static boolean shareEnabled;
    private IWXAPI wxApi;
    /**
     * 0 or 1, written by initPages and onPageSelected and read by the grid click mapping.
     */
    private int currentPage;
    private final LayoutInflater inflater;
    private LinearLayout menuContainer;
    private View dismissOverlay;
    private ImageView noImageIcon;
    private View menuDivider;
    private RelativeLayout overlayLayout;
    /**
     * The dialog most recently built by case 400, dismissed from its own listener.
     */
    private OptionsDialog noImageDialog;
    /**
     * Bounds the page-1 loop in initItemLists and multiplies the page index in the page-0 click
     * mapping.
     */
    private final int itemsPerPage;
}
