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

public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener
{
    private ImageView nightModeIcon;
    private ViewPager gridPager;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private LinearLayout ovalIndicator;
    private List<View> clickableItems;
    List<View> pageViews;

    /**
     * The BrowserController3 argument is stored as presenter and the BrowserLayoutController as
     * controller. itemsPerPage and the lists must be set before initView, which builds the items.
     */
    public BottomMoreMenuBar(final Activity context, final BrowserController3 controller, final BrowserLayoutController browserController) {
        super(context);
        this.hasAvatar = false;
        this.clickableItems = new ArrayList<View>();
        this.allItems = new ArrayList<BottomItemBean>();
        this.firstPageItems = new ArrayList<BottomItemBean>();
        this.secondPageItems = new ArrayList<BottomItemBean>();
        this.pageViews = new ArrayList<View>();
        this.itemsPerPage = 14;
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        this.controller = browserController;
        this.presenter = controller;
        // The fullscreen mode kept by the last switch is taken up again, as the home-page branch of
        // case 200 does: the flag alone, the controller hides the bars once a web page shows.
        BrowserApplication.crashReportEnabled = PrefUtils.isFullscreen(context);
        this.initView();
    }

    /**
     * Sets crashReportEnabled, the flag case 200 tests and createItem and refreshModeIcons use to
     * pick the fullscreen icons.
     */
    private void enableFullscreen() {
        this.controller.setFullScreen(false);
        UiUtils.enterFullscreen(this.controller.activity);
        this.controller.onBackPressed();
        BrowserApplication.crashReportEnabled = true;
        if (BrowserApplication.adsInitialized) {
            this.fullscreenToggleIcon.setImageResource(2131231340);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(2131231627);
        }
        Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", 0).show();
        PrefUtils.setFullscreen(this.activity, true);
    }

    /**
     * noImage is true when the stored mode is "-1", the value case 400 writes when it switches the
     * mode off.
     */
    private void refreshNoImageIcon() {
        final boolean noImage = "-1".equals(BrowserUtil.getNoImageMode(this.context));
        if (BrowserApplication.adsInitialized) {
            if (noImage) {
                this.noImageIcon.setImageResource(2131231358);
            }
            else {
                this.noImageIcon.setImageResource(2131231342);
            }
        }
        else if (noImage) {
            this.noImageIcon.setImageResource(2131231567);
        }
        else {
            this.noImageIcon.setImageResource(2131231568);
        }
    }

    private void openUserCentre() {
        final Intent intent = new Intent(this.context, UserCentreActivity.class);
        intent.putExtra("from", 10);
        // Started for a result with request code 1070, so the result returns to
        // controller.activity.
        this.controller.activity.startActivityForResult(intent, 1070);
    }

    /**
     * setUserAgentImage(false) only updates the icon; it never changes the tab's user agent.
     */
    private void refreshAllIcons() {
        this.refreshBadges();
        final boolean imagesShown = !"-1".equals(BrowserUtil.getNoImageMode(this.context));
        if ("night".equals(this.browserMode)) {
            this.modeIcon.setImageResource(2131231341);
        }
        else if ("day".equals(this.browserMode)) {
            this.modeIcon.setImageResource(2131231557);
        }
        if (imagesShown) {
            if (BrowserApplication.adsInitialized) {
                this.noImageIcon.setImageResource(2131231342);
            }
            else {
                this.noImageIcon.setImageResource(2131231568);
            }
        }
        else if (BrowserApplication.adsInitialized) {
            this.noImageIcon.setImageResource(2131231358);
        }
        else {
            this.noImageIcon.setImageResource(2131231567);
        }
        this.applyThemeColors();
        this.setUserAgentImage(false);
    }

    /**
     * Static method. It needs some BottomMoreMenuBar to have run initView so that noCacheBadge is
     * set. Visibility 0 is VISIBLE and 8 is GONE.
     */
    public static void refreshNoCacheBadge(final Context context) {
        final boolean shown = PrefUtils.isNoCacheBadgeShown(context);
        BottomMoreMenuBar.noCacheBadge.setVisibility((shown ? 0 : 8));
    }

    /**
     * Dispatches a grid entry by the viewID createItem assigned. The menu is hidden first, so
     * every branch leaves it closed, including the early returns.
     */
    private void handleItemClick(final BottomItemBean bottomItemBean) {
        this.hideMenuNow();
        switch (bottomItemBean.getViewID()) {
            case 2131362609: {
                this.openUserCentre();
                break;
            }
            case 2131362611: {
                this.openUserCentre();
                break;
            }
            case 100: {
                this.openBookmarks(0);
                break;
            }
            case 200: {
                // While notificationsEnabled is set the toggle does nothing; refreshFullscreenIcon
                // shows a separate icon for that state.
                if (BrowserApplication.notificationsEnabled) {
                    return;
                }
                // On the home page only the flag, icon and preference change; the window and
                // toolbars are left alone. On other pages enableFullscreen also hides the
                // toolbars. Any other state, including already fullscreen, turns fullscreen off.
                if (!UiUtils.isFullscreen() && !BrowserApplication.crashReportEnabled && this.presenter.getCurrentTab().isHomePage()) {
                    BrowserApplication.crashReportEnabled = true;
                    if (BrowserApplication.adsInitialized) {
                        this.fullscreenToggleIcon.setImageResource(2131231340);
                    }
                    else {
                        this.fullscreenToggleIcon.setImageResource(2131231627);
                    }
                    Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", 0).show();
                    PrefUtils.setFullscreen(this.activity, true);
                    break;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.crashReportEnabled && !this.presenter.getCurrentTab().isHomePage()) {
                    this.enableFullscreen();
                    break;
                }
                this.disableFullscreen();
                break;
            }
            case 300: {
                AppUtils.onEvent("\u70b9\u51fb\u9009\u62e9\u65e5\u95f4\u3001\u591c\u95f4\u6a21\u5f0f");
                // If browserMode is neither "day" nor "night", nothing flips, but the mode is
                // still passed on and the icons refreshed. adsInitialized is set true for night
                // and false for day, and every icon choice in this class keys off it.
                if ("day".equals(this.browserMode)) {
                    // commit() writes synchronously, so the stored mode is already updated when
                    // the callback below runs.
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.browserMode = "night";
                    BrowserApplication.adsInitialized = true;
                }
                else if ("night".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.browserMode = "day";
                    BrowserApplication.adsInitialized = false;
                }
                this.controller.loadUrl(this.browserMode);
                this.refreshModeIcons();
                // Runs the callback held by MainTaskQueue on this thread; getCallback() must
                // return non-null here.
                MainTaskQueue.getInstance().getCallback().run();
                break;
            }
            case 700: {
                AppUtils.onEvent("\u70b9\u51fb\u8fdb\u5165\u4e0b\u8f7d\u56fe\u7247\u754c\u9762");
                // The image red dot is cleared even when the storage check below fails.
                this.hideImageBadge();
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(2131820889), 0).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, PhotoActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case 800: {
                PrefUtils.setHasNewDownload(this.activity, false);
                AppUtils.onEvent("\u70b9\u51fb\u8fdb\u5165\u4e0b\u8f7d\u754c\u9762");
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(2131820889), 0).show();
                    return;
                }
                final Intent intent2 = new Intent();
                intent2.setClass(this.context, DownloadManagerActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent2);
                break;
            }
            case 400: {
                // Mode "-1" means no-image is off, so tapping offers a dialog that picks "1" or
                // "2". Any other stored value is switched back to "-1".
                if ("-1".equals(BrowserUtil.getNoImageMode(this.context))) {
                    final OptionsDialog.Builder builder = new OptionsDialog.Builder(this.context);
                    builder.setType(1);
                    builder.setNightMode(BrowserApplication.adsInitialized);
                    builder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            switch (view.getId()) {
                                case R.id.tv_bottom_image_4g: {
                                    BrowserUtil.setNoImageMode(BottomMoreMenuBar.this.context, "1");
                                    Toast.makeText(BottomMoreMenuBar.this.context, "\u5df2\u5f00\u542f\u667a\u80fd\u65e0\u56fe\uff0c\u4ec5\u5728WiFi\u4e0b\u663e\u793a\u56fe\u7247", 0).show();
                                    break;
                                }
                                case R.id.tv_bottom_image_no: {
                                    BrowserUtil.setNoImageMode(BottomMoreMenuBar.this.context, "2");
                                    Toast.makeText(BottomMoreMenuBar.this.context, "\u5df2\u5f00\u542f\u65e0\u56fe\u6a21\u5f0f", 0).show();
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
                            // Every button, including unknown ids, ends by dismissing the dialog.
                            BottomMoreMenuBar.this.noImageDialog.dismiss();
                        }
                    });
                    this.noImageDialog = builder.create();
                    this.noImageDialog.show();
                }
                else {
                    Toast.makeText(this.context, "\u5df2\u5173\u95ed\u65e0\u56fe\u6a21\u5f0f", 0).show();
                    BrowserUtil.setNoImageMode(this.context, "-1");
                    this.applyPageModesToTabs();
                }
                // The dialog's listener refreshes the icon again once an option is picked.
                this.refreshNoImageIcon();
                break;
            }
            case 500: {
                // The flag is static and shared by all instances. It is persisted under
                // "noCacheOpen" and mirrored in BottomBar.noCacheView, which must already exist.
                if (BottomMoreMenuBar.noCacheOpen) {
                    this.noCacheIcon.setImageResource(2131231998);
                    BottomMoreMenuBar.noCacheOpen = false;
                    Toast.makeText(this.context, "\u65e0\u75d5\u6d4f\u89c8\u5df2\u5173\u95ed", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(8);
                }
                else {
                    this.noCacheIcon.setImageResource(2131232000);
                    BottomMoreMenuBar.noCacheOpen = true;
                    Toast.makeText(this.context, "\u65e0\u75d5\u6d4f\u89c8\u5df2\u5f00\u542f", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(0);
                }
                this.refreshModeIcons();
                break;
            }
            case 600: {
                if (!BottomMoreMenuBar.clickableFlag) {
                    return;
                }
                if (this.controller.isWebPage()) {
                    this.controller.hideProgress();
                }
                break;
            }
            case 900: {
                this.controller.getCurrentTab().reload();
                break;
            }
            case 1000: {
                AppUtils.onEvent("设置按钮");
                final Intent intent3 = new Intent();
                intent3.setClass(this.controller.activity, SettingActivity.class);
                this.controller.activity.startActivityForResult(intent3, 88);
                break;
            }
            case 1100: {
                final Intent intent4 = new Intent(this.context, FeedbackActivity.class);
                if (!this.presenter.getCurrentTab().isHomePage()) {
                    intent4.putExtra("recentlyurl", this.presenter.getCurrentTab().getUrl());
                }
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent4);
                break;
            }
            case 1200: {
                if (!BottomMoreMenuBar.shareEnabled) {
                    return;
                }
                final String title = this.presenter.getCurrentTab().getTitle();
                final String url = this.presenter.getCurrentTab().getUrl();
                final Bitmap bitmap = AppUtils.captureWebView(this.activity, this.presenter.getCurrentTab().getWebView());
                ShareHelper.share(this.activity, title, url, bitmap, this.wxApi);
                break;
            }
            case 1300: {
                // When exit confirmation is enabled, the controller's dialog decides; the app
                // exits directly only when it is not.
                if (PrefUtils.isExitConfirmEnabled(this.context)) {
                    this.controller.clearHistory();
                    return;
                }
                this.presenter.exitBrowser();
                break;
            }
            case 1400: {
                // Mode 1 becomes 2; any other value, including an unset one, becomes 1.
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
     * Puts indices 0–9 on the first page and 10 to itemsPerPage - 1 (10–13 with itemsPerPage 14)
     * on the second. allItems is the two lists joined, so an allItems index equals the n passed to
     * createItem.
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
            final BottomItemBean item2 = this.createItem(j);
            this.secondPageItems.add(item2);
        }
        this.allItems.addAll(this.firstPageItems);
        this.allItems.addAll(this.secondPageItems);
    }

    /**
     * Builds menu entry n. Index 8 falls to the final else (reload, viewID 900). Any n outside
     * 0–13 gets drawable 0, an empty name and viewID 0, which handleItemClick ignores.
     */
    private BottomItemBean createItem(final int n) {
        final BottomItemBean bottomItemBean = new BottomItemBean();
        int defaultColor;
        if (BrowserApplication.adsInitialized) {
            defaultColor = this.getResources().getColor(2131100061);
        }
        else {
            defaultColor = this.getResources().getColor(2131100060);
        }
        int drawable = 0;
        String name = "";
        int viewID = 0;
        int color = defaultColor;
        String downloadData = "0";
        boolean redDot = false;
        if (n == 0) {
            if (BrowserApplication.adsInitialized) {
                drawable = 2131231941;
            }
            else {
                drawable = 2131231940;
            }
            name = "收藏历史";
            viewID = 100;
        }
        else if (n == 1) {
            if (BrowserApplication.notificationsEnabled) {
                if (BrowserApplication.adsInitialized) {
                    drawable = 2131231939;
                }
                else {
                    drawable = 2131231626;
                }
            }
            else if (BrowserApplication.adsInitialized) {
                if (BrowserApplication.crashReportEnabled) {
                    drawable = 2131231938;
                }
                else {
                    drawable = 2131231939;
                }
            }
            else if (BrowserApplication.crashReportEnabled) {
                drawable = 2131231937;
            }
            else {
                drawable = 2131231936;
            }
            name = "全屏模式";
            viewID = 200;
        }
        else if (n == 2) {
            name = (BrowserApplication.adsInitialized ? "日间模式" : "夜间模式");
            if (BrowserApplication.adsInitialized) {
                drawable = 2131231978;
            }
            else {
                drawable = 2131231951;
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
            if (BrowserApplication.adsInitialized) {
                if (imagesShown) {
                    drawable = 2131231955;
                }
                else {
                    drawable = 2131231954;
                }
            }
            else if (imagesShown) {
                drawable = 2131231953;
            }
            else {
                drawable = 2131231952;
            }
            name = "无图模式";
            viewID = 400;
        }
        else if (n == 4) {
            // Also assigns prefs. The day/night and no-cache handlers write through this field, so
            // it must be set before any toggle runs.
            BottomMoreMenuBar.noCacheOpen = (this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context)).getBoolean("noCacheOpen", false);
            if (BrowserApplication.adsInitialized) {
                if (BottomMoreMenuBar.noCacheOpen) {
                    drawable = 2131231961;
                }
                else {
                    drawable = 2131231960;
                }
            }
            else if (BottomMoreMenuBar.noCacheOpen) {
                drawable = 2131231959;
            }
            else {
                drawable = 2131231958;
            }
            name = "无痕模式";
            viewID = 500;
        }
        else if (n == 5) {
            name = this.getResources().getString(2131820862);
            // With no layout controller the entry keeps the default color and drawable 0, and
            // clickableFlag keeps its previous value.
            if (this.controller != null) {
                if (!this.controller.isWebPage()) {
                    if (BrowserApplication.adsInitialized) {
                        color = Color.parseColor("#353c41");
                    }
                    else {
                        color = this.getResources().getColor(2131099915);
                    }
                    this.downloadItem.setClickable(false);
                    drawable = 2131231929;
                    // handleItemClick case 600 reads this and returns early when it is false.
                    BottomMoreMenuBar.clickableFlag = false;
                }
                else {
                    this.downloadItem.setClickable(true);
                    if (BrowserApplication.adsInitialized) {
                        drawable = 2131231928;
                    }
                    else {
                        drawable = 2131231927;
                    }
                    color = this.getResources().getColor(2131099914);
                    BottomMoreMenuBar.clickableFlag = true;
                }
            }
            viewID = 600;
        }
        else if (n == 6) {
            if (BrowserApplication.adsInitialized) {
                drawable = 2131231957;
            }
            else {
                drawable = 2131231956;
            }
            name = "图片";
            redDot = PrefUtils.isImageRedDot(this.context);
            viewID = 700;
        }
        else if (n == 7) {
            name = this.getResources().getString(2131820866);
            if (BrowserApplication.adsInitialized) {
                drawable = 2131231933;
            }
            else {
                drawable = 2131231932;
            }
            // The stored download count is shown on this entry; every other entry keeps "0".
            downloadData = PrefUtils.getDownloadCount(this.context);
            viewID = 800;
        }
        else if (n != 8) {
            if (n == 9) {
                name = this.getResources().getString(2131820864);
                if (BrowserApplication.adsInitialized) {
                    drawable = 2131231974;
                }
                else {
                    drawable = 2131231973;
                }
                // The settings entry gets a red dot when either hasFeedbackReply or the
                // settings red-dot flag is set.
                if (BrowserApplication.hasFeedbackReply || AppUtils.hasSettingsRedDot(this.context)) {
                    redDot = true;
                }
                viewID = 1000;
            }
            else if (n == 10) {
                if (BrowserApplication.adsInitialized) {
                    drawable = 2131231935;
                }
                else {
                    drawable = 2131231934;
                }
                name = "客服反馈";
                viewID = 1100;
            }
            else if (n == 11) {
                name = this.getResources().getString(2131820874);
                if (BrowserApplication.adsInitialized) {
                    drawable = 2131231935;
                }
                else {
                    drawable = 2131231934;
                }
                // Without a controller, viewID stays 0 and shareEnabled is not set, so tapping the
                // entry does nothing.
                if (this.controller != null) {
                    if (BrowserApplication.adsInitialized) {
                        drawable = 2131231976;
                    }
                    else {
                        drawable = 2131231975;
                    }
                    color = this.getResources().getColor(2131099914);
                    viewID = 1200;
                    // This is static, so once any build sets it, it stays true; handleItemClick
                    // case 1200 returns unless it is set.
                    BottomMoreMenuBar.shareEnabled = true;
                }
            }
            else if (n == 12) {
                if (BrowserApplication.adsInitialized) {
                    drawable = 2131231965;
                }
                else {
                    drawable = 2131231964;
                }
                name = "退出";
                viewID = 1300;
            }
            else if (n == 13) {
                if (PrefUtils.getUserAgentMode(this.context) == 1) {
                    if (BrowserApplication.adsInitialized) {
                        drawable = 2131231558;
                    }
                    else {
                        drawable = 2131230916;
                    }
                }
                else if (BrowserApplication.adsInitialized) {
                    drawable = 2131231559;
                }
                else {
                    drawable = 2131230917;
                }
                name = "电脑版";
                viewID = 1400;
            }
        }
        else {
            if (BrowserApplication.adsInitialized) {
                drawable = 2131231963;
            }
            else {
                drawable = 2131231962;
            }
            name = "刷新";
            viewID = 900;
        }
        bottomItemBean.setIconUrl(drawable);
        bottomItemBean.setName(name);
        bottomItemBean.setNamecolor(color);
        bottomItemBean.setRedDot(redDot);
        bottomItemBean.setDownloadData(downloadData);
        bottomItemBean.setViewID(viewID);
        // Every item takes the static clickableFlag as it stands here, and only n == 5 changes it.
        // Items 0–4 therefore carry the value left by the previous build, and items 5 onward carry
        // the new one.
        bottomItemBean.setNoAddSelect(BottomMoreMenuBar.clickableFlag);
        return bottomItemBean;
    }

    /**
     * context must be a BrowserActivity, or the cast throws. The screen opens with "position" set
     * to the given index and request code 0.
     */
    private void openBookmarks(final int intExtra) {
        final Intent intent = new Intent();
        intent.putExtra("position", intExtra);
        intent.setClass(this.context, BookmarkHistoryActivity.class);
        ((BrowserActivity)this.context).startActivityForResult(intent, 0);
    }

    /**
     * Requires ovalIndicator to have at least two ImageView children with LinearLayout params. The
     * active dot becomes 12dp × 2dp and the other 2dp square. Any page other than 0 highlights the
     * second dot.
     */
    private void setOvalLayout(final int currentPage) {
        final ImageView imageView = (ImageView)this.ovalIndicator.getChildAt(0);
        final ImageView imageView2 = (ImageView)this.ovalIndicator.getChildAt(1);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        final LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)imageView2.getLayoutParams();
        final int n = AppUtils.dp2px(2);
        if (currentPage == 0) {
            layoutParams.width = AppUtils.dp2px(12);
            layoutParams.height = n;
            layoutParams2.width = n;
            layoutParams2.height = n;
            imageView.setImageResource(2131231426);
            imageView2.setImageResource(2131231425);
        }
        else {
            layoutParams.width = n;
            layoutParams.height = n;
            layoutParams2.width = AppUtils.dp2px(12);
            layoutParams2.height = n;
            imageView.setImageResource(2131231425);
            imageView2.setImageResource(2131231426);
        }
        imageView.setLayoutParams(layoutParams);
        imageView2.setLayoutParams(layoutParams2);
    }

    /**
     * Sets the UA icon from the stored mode: 1 is the mobile UA, any other value desktop. With
     * pressed true, it also applies that user agent to the current tab (except on the home page),
     * reloads the tab and logs an event.
     */
    private void setUserAgentImage(final boolean pressed) {
        try {
            if (PrefUtils.getUserAgentMode(this.context) == 1) {
                if (BrowserApplication.adsInitialized) {
                    this.uaIcon.setImageResource(2131231558);
                }
                else {
                    this.uaIcon.setImageResource(2131230916);
                }
                if (pressed) {
                    Toast.makeText(this.context, "UA已切换为手机版", 1).show();
                    if (!this.controller.getCurrentTab().isHomePage()) {
                        this.controller.getCurrentTab().webView.getSettings().setUserAgentString(com.tormetra.publiccode.util.AppUtils.getMobileUserAgent(this.context));
                        this.controller.getCurrentTab().reload();
                    }
                    AppUtils.onEvent("click_phone_ua");
                }
            }
            else {
                if (BrowserApplication.adsInitialized) {
                    this.uaIcon.setImageResource(2131231559);
                }
                else {
                    this.uaIcon.setImageResource(2131230917);
                }
                if (pressed) {
                    Toast.makeText(this.context, "UA已切换为电脑版", 1).show();
                    if (!this.controller.getCurrentTab().isHomePage()) {
                        this.controller.getCurrentTab().webView.getSettings().setUserAgentString(com.tormetra.publiccode.util.AppUtils.getDesktopUserAgent(this.context));
                        final String url = this.controller.getCurrentTab().webView.getUrl();
                        // Flag 2 is Pattern.CASE_INSENSITIVE, matching the (?i) in the replaceAll
                        // below.
                        final Matcher matcher = Pattern.compile("https://pan.baidu.com/wap/", 2).matcher(url);
                        if (matcher.find()) {
                            String replaceAll = url.replaceAll("(?i)https://pan.baidu.com/wap/", "https://pan.baidu.com/disk/");
                            // The suffix is appended unless the rewritten URL already ends with
                            // "&vmode=list", ignoring case. For example, ".../wap/home" becomes
                            // ".../disk/homeall?path=%2F&vmode=list".
                            if (!replaceAll.toLowerCase().endsWith("&vmode=list")) {
                                replaceAll += "all?path=%2F&vmode=list";
                            }
                            // escaped so the URL cannot break out of the JavaScript string literal
                            final String escapedUrl = replaceAll.replace("\\", "\\\\").replace("'", "\\'");
                            // location.replace loads the rewritten URL in place of the current
                            // history entry, so reload() is not called on this path.
                            this.controller.getCurrentTab().webView.loadUrl("javascript:location.replace('" + escapedUrl + "')");
                        }
                        else {
                            this.controller.getCurrentTab().reload();
                        }
                        final String currentUrl = this.controller.getCurrentTab().getCurrentUrl();
                        // Only URLs starting with "http" (which includes https) are reported,
                        // URL-encoded as UTF-8 in the query string.
                        if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("http")) {
                            final String encode = URLEncoder.encode(currentUrl, "UTF-8");
                            NewsHttpClient.request(this.context, "https://service.browser-stats.example/service/addurlchangepclog?url=" + encode, null);
                        }
                    }
                    // The analytics event depends on whether an animation is attached to the UA
                    // icon at tap time.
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
            // Any exception is only printed, including the checked one from URLEncoder.encode. The
            // icon is already set by the time anything here can throw.
            ex.printStackTrace();
        }
    }

    private void applyThemeColors() {
        final int n = R.color.dialogbg;
        int backgroundResource;
        if (BrowserApplication.adsInitialized) {
            backgroundResource = R.color.dialogbg;
        }
        else {
            backgroundResource = R.color.white;
        }
        this.loginButton.setBackgroundResource((BrowserApplication.adsInitialized ? 2131230919 : 2131230918));
        TextView textView = this.loginButton;
        int color;
        if (BrowserApplication.adsInitialized) {
            color = this.getResources().getColor(2131100061);
        }
        else {
            color = this.getResources().getColor(2131100062);
        }
        textView.setTextColor(color);
        this.menuContainer.setBackgroundResource(backgroundResource);
        this.menuDivider.setBackgroundResource(backgroundResource);
        this.ovalIndicator.setBackgroundResource((BrowserApplication.adsInitialized ? n : R.color.white));
        this.overlayLayout.setBackgroundResource(R.color.transparency);
    }

    /**
     * Rebuilds both pages from fresh items on every call, so icons, colors and red dots follow the
     * current state. showAlphaMenu calls this each time the menu opens.
     */
    private void initPages() {
        this.currentPage = 0;
        //初始化第一页圆点
        this.setOvalLayout(this.currentPage);
        this.initItemLists();

        this.pageViews.clear();
        this.gridPager.removeAllViews();
        // There are exactly two pages: page 0 shows firstPageItems and page 1 shows
        // secondPageItems.
        for (int i = 0; i < 2; ++i) {
            //每一页都是一个GridView
            final GridView gridView = (GridView) this.inflater.inflate(2131558489, this.gridPager, false);
            if (BrowserApplication.adsInitialized) {
                gridView.setSelector(2131231086);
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
            gridView.setOnItemClickListener((parent, view, position, rowid) -> {
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    int currentPage = BottomMoreMenuBar.this.currentPage;
                    int n1 = BottomMoreMenuBar.this.itemsPerPage;
                    // Maps a grid cell to an allItems index. Page 1 starts at index 10 because the
                    // first page holds 10 items, not itemsPerPage. For example, page 1, cell 2
                    // gives 10 + 2 = 12, the exit entry, and page 0 gives 0 * 14 + i = i. If the
                    // page split in initItemLists changes, this must change with it.
                    int position = (BottomMoreMenuBar.this.currentPage == 1) ?
                            (BottomMoreMenuBar.this.currentPage * 10 + i) :
                            (BottomMoreMenuBar.this.currentPage * BottomMoreMenuBar.this.itemsPerPage + i);
                    final BottomItemBean bottomItemBean = BottomMoreMenuBar.this.allItems.get(position);
                    BottomMoreMenuBar.this.handleItemClick(bottomItemBean);

                }
            });
            this.pageViews.add(gridView);


        }
        gridPager.setAdapter(new ViewListPagerAdapter(pageViews));
        // initPages runs on every open; the previous open's listener goes first.
        gridPager.clearOnPageChangeListeners();
        gridPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The item click mapping reads currentPage, so it must follow the selected page.
                currentPage = arg0;
                setOvalLayout(arg0);
            }
        });
    }

    /**
     * Turns fullscreen off, clears crashReportEnabled and analyticsEnabled, and resets the saved
     * fullscreen button position to -1 on both axes.
     */
    private void disableFullscreen() {
        if (BrowserApplication.adsInitialized) {
            this.fullscreenToggleIcon.setImageResource(2131231356);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(2131231625);
        }
        this.controller.setFullScreen(true);
        UiUtils.exitFullscreen(this.controller.activity);
        BrowserApplication.crashReportEnabled = false;
        this.controller.showToolbarNow();
        this.controller.showBottomBar();
        BrowserApplication.analyticsEnabled = false;
        Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5173\u95ed", 0).show();
        PrefUtils.setFullscreen(this.activity, false);
        PrefUtils.setFullscreenButtonX(this.activity, -1);
        PrefUtils.setFullscreenButtonY(this.activity, -1);
    }

    /**
     * A user id of 0 means not logged in: the login button shows with the placeholder avatar. A
     * non-empty avatar URL is loaded and sets hasAvatar, so applyTheme will not overwrite it.
     */
    public void refreshLoginState() {
        if (PrefUtils.getUserId(this.getContext()) == 0) {
            this.loginButton.setText("\u7acb\u5373\u767b\u5f55");
            this.loginButton.setVisibility(0);
            if (BrowserApplication.adsInitialized) {
                this.avatarImage.setImageResource(2131231948);
            }
            else {
                this.avatarImage.setImageResource(2131231947);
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
                if (BrowserApplication.adsInitialized) {
                    this.avatarImage.setImageResource(2131231948);
                }
                else {
                    this.avatarImage.setImageResource(2131231947);
                }
                this.hasAvatar = false;
            }
            this.loginButton.setVisibility(8);
        }
    }

    /**
     * Re-reads noCacheOpen from preferences and reassigns prefs, so the static flag follows the
     * stored value.
     */
    public void refreshModeIcons() {
        BottomMoreMenuBar.noCacheOpen = (this.prefs =  PreferenceManager.getDefaultSharedPreferences(this.context)).getBoolean("noCacheOpen", false);
        if (BrowserApplication.adsInitialized) {
            if (BottomMoreMenuBar.noCacheOpen) {
                this.noCacheIcon.setImageResource(2131231343);
            }
            else {
                this.noCacheIcon.setImageResource(2131231359);
            }
            if (BrowserApplication.crashReportEnabled) {
                this.fullscreenToggleIcon.setImageResource(2131231340);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(2131231356);
            }
            this.nightModeIcon.setImageResource(2131230914);
        }
        else {
            this.nightModeIcon.setImageResource(2131230913);
            if (BottomMoreMenuBar.noCacheOpen) {
                this.noCacheIcon.setImageResource(2131232000);
            }
            else {
                this.noCacheIcon.setImageResource(2131231998);
            }
            if (BrowserApplication.crashReportEnabled) {
                this.fullscreenToggleIcon.setImageResource(2131231627);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(2131231625);
            }
        }
    }

    /**
     * notificationsEnabled takes precedence over the day/night choice when picking the toggle
     * icon.
     */
    public void refreshFullscreenIcon() {
        if (BrowserApplication.notificationsEnabled) {
            if (BrowserApplication.adsInitialized) {
                this.fullscreenToggleIcon.setImageResource(2131231357);
            }
            else {
                this.fullscreenToggleIcon.setImageResource(2131231626);
            }
        }
        else if (BrowserApplication.adsInitialized) {
            this.fullscreenToggleIcon.setImageResource(BrowserApplication.crashReportEnabled ? 2131231340 : 2131231356);
        }
        else {
            this.fullscreenToggleIcon.setImageResource(BrowserApplication.crashReportEnabled ? 2131231627 : 2131231625);
        }
    }

    /**
     * hasAvatar keeps a loaded picture from being replaced by the placeholder when the theme
     * changes.
     */
    public void applyTheme(final TypedValue typedValue) {
        this.bottomLayout.setBackgroundResource(typedValue.resourceId);
        this.topLayout.setBackgroundResource(typedValue.resourceId);
        for (final View view : this.clickableItems) {
            view.setBackgroundResource(typedValue.resourceId);
        }
        if (BrowserApplication.adsInitialized) {
            this.dividerView.setBackgroundColor(Color.parseColor("#23262B"));
            if (!this.hasAvatar) {
                this.avatarImage.setImageResource(2131231948);
            }
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.shareIcon.setImageResource(2131231983);
            this.nightModeIcon.setImageResource(2131230914);
        }
        else {
            this.dividerView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            if (!this.hasAvatar) {
                this.avatarImage.setImageResource(2131231947);
            }
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.shareIcon.setImageResource(2131231982);
            this.nightModeIcon.setImageResource(2131230913);
        }
        this.applyThemeColors();
        this.refreshFullscreenIcon();
    }

    /**
     * Order matters: every view that refreshAllIcons, refreshModeIcons and initPages touch must be
     * looked up first. refreshModeIcons also assigns prefs, which the click handlers write
     * through.
     */
    public void initView() {
        this.gridPager = (ViewPager)this.contentView.findViewById(2131363685);
        this.ovalIndicator = (LinearLayout)this.contentView.findViewById(2131362743);
        this.topLayout = (LinearLayout)this.contentView.findViewById(2131362862);
        this.bottomLayout = (LinearLayout)this.contentView.findViewById(2131362075);
        this.modeIcon = (ImageView)this.contentView.findViewById(2131362960);
        this.fullscreenToggleIcon = (ImageView)this.contentView.findViewById(2131362953);
        this.noCacheIcon = (ImageView)this.contentView.findViewById(2131362949);
        this.noImageIcon = (ImageView)this.contentView.findViewById(2131362962);
        this.shareIcon = (ImageView)this.contentView.findViewById(2131362958);
        (this.loginButton = (TextView)this.findViewById(2131362611)).setOnClickListener(this);
        this.dividerView = (TextView)this.findViewById(2131362076);
        final View viewById = this.contentView.findViewById(2131362952);
        viewById.setOnClickListener(this);
        this.clickableItems.add(viewById);
        final View viewById2 = this.contentView.findViewById(2131362959);
        viewById2.setOnClickListener(this);
        this.clickableItems.add(viewById2);
        this.uaIcon = (ImageView)this.findViewById(2131362607);
        final View viewById3 = this.contentView.findViewById(2131362963);
        viewById3.setOnClickListener(this);
        this.clickableItems.add(viewById3);
        (this.avatarImage = (CircleImageView)this.contentView.findViewById(2131362609)).setOnClickListener(this);
        if (BrowserApplication.adsInitialized) {
            this.avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
            this.shareIcon.setImageResource(2131231983);
            this.avatarImage.setImageResource(2131231948);
        }
        else {
            this.avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
            this.shareIcon.setImageResource(2131231982);
            this.avatarImage.setImageResource(2131231947);
        }
        (this.nightModeIcon = (ImageView)this.contentView.findViewById(2131362610)).setOnClickListener(this);
        (this.downloadItem = this.contentView.findViewById(2131362950)).setOnClickListener(this);
        this.clickableItems.add(this.downloadItem);
        final View viewById4 = this.contentView.findViewById(2131362956);
        viewById4.setOnClickListener(this);
        this.clickableItems.add(viewById4);
        final View viewById5 = this.contentView.findViewById(2131362957);
        viewById5.setOnClickListener(this);
        this.clickableItems.add(viewById5);
        final View viewById6 = this.contentView.findViewById(2131362951);
        viewById6.setOnClickListener(this);
        this.clickableItems.add(viewById6);
        final View viewById7 = this.contentView.findViewById(2131362965);
        viewById7.setOnClickListener(this);
        this.clickableItems.add(viewById7);
        final View viewById8 = this.contentView.findViewById(2131362948);
        viewById8.setOnClickListener(this);
        this.clickableItems.add(viewById8);
        final View viewById9 = this.contentView.findViewById(2131362954);
        viewById9.setOnClickListener(this);
        this.clickableItems.add(viewById9);
        final View viewById10 = this.contentView.findViewById(2131362961);
        viewById10.setOnClickListener(this);
        this.clickableItems.add(viewById10);
        this.overlayLayout = (RelativeLayout)this.contentView.findViewById(2131363028);
        this.menuDivider = this.contentView.findViewById(2131363678);
        this.fullscreenIcon = (ImageView)this.contentView.findViewById(2131362592);
        this.loginHintText = (TextView)this.contentView.findViewById(2131362606);
        (this.refreshItem = this.contentView.findViewById(2131362966)).setOnClickListener(this);
        this.clickableItems.add(this.refreshItem);
        (this.settingsItem = this.contentView.findViewById(2131362964)).setOnClickListener(this);
        this.clickableItems.add(this.settingsItem);
        this.pcLoginIcon = (ImageView)this.contentView.findViewById(2131362605);
        this.loginStateText = (TextView)this.contentView.findViewById(2131362013);
        this.imageBadge = (ImageView)this.contentView.findViewById(2131362828);
        // Static field holding the badge of the most recently built menu. refreshNoCacheBadge uses
        // it and throws if no menu has been built.
        BottomMoreMenuBar.noCacheBadge = (ImageView)this.contentView.findViewById(2131362827);
        if (PrefUtils.getUserId(this.getContext()) != 0) {
            this.loginButton.setText("");
            this.loginButton.setVisibility(8);
            final String avatarUrl = PrefUtils.getAvatarUrl(this.getContext());
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                AvatarLoader.load(this.activity, this.avatarImage, avatarUrl);
                this.hasAvatar = true;
            }
            else {
                if (BrowserApplication.adsInitialized) {
                    this.avatarImage.setImageResource(2131231948);
                }
                else {
                    this.avatarImage.setImageResource(2131231947);
                }
                this.hasAvatar = false;
            }
        }
        this.dismissOverlay = this.contentView.findViewById(2131363677);
        this.menuContainer = (LinearLayout)this.contentView.findViewById(2131362742);
        this.dismissOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Action 0 is ACTION_DOWN: the first touch on the overlay hides the menu and
                // consumes the gesture.
                if (motionEvent.getAction() == 0) {
                    BottomMoreMenuBar.this.hideMenu();
                    return true;
                }
                return false;
            }
        });
        // browserMode is still null here, so modeIcon is left unchanged until showAlphaMenu loads
        // the mode.
        this.refreshAllIcons();
        this.refreshModeIcons();
        this.wxApi = WXAPIFactory.createWXAPI(this.context, this.context.getString(R.string.weixin_appid));
        // Without WeChat the SDK answers false here, and again when asked whether it is installed.
        this.wxApi.registerApp(this.context.getString(R.string.weixin_appid));
        this.initPages();
        this.setOvalLayout(this.currentPage);
    }

    @Override
    public void showAlphaMenu(final int n) {
        // Reloads the day/night mode every time the menu opens, defaulting to "day".
        this.browserMode = (this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context)).getString("browser_model", "day");
        // Only n == 1 refreshes all icons before the base class shows the menu.
        if (n == 1) {
            this.refreshAllIcons();
        }
        super.showAlphaMenu(n);
        this.refreshUserState();
        this.initPages();
    }

    /**
     * Handles the fixed views registered in initView, keyed by view id; grid entries go through
     * handleItemClick instead. The menu is hidden first.
     */
    @Override
    public void onClick(final View view) {
        this.hideMenuNow();
        switch (view.getId()) {
            case 2131362609: {
                this.openUserCentre();
                break;
            }
            case 2131362611: {
                this.openUserCentre();
                break;
            }
            case 2131362610: {
                // Relies on a JavaScript interface named toApp on the current WebView. The second
                // argument is 1 when the page has an "nr_page" element or more than one "Readpage"
                // element, and 0 otherwise.
                this.presenter.getCurrentTab().getWebView().loadUrl("javascript:if (document.getElementsByClassName(\"nr_page\").length > 0 || document.getElementsByClassName(\"Readpage\").length > 1) {\n            toApp.uploadAdInfo(0, 1, navigator.userAgent, document.URL);\n        } else {\n            toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);\n        }");
                break;
            }
            case 2131362948: {
                if (BottomMoreMenuBar.noCacheOpen) {
                    this.noCacheIcon.setImageResource(2131231998);
                    BottomMoreMenuBar.noCacheOpen = false;
                    Toast.makeText(this.context, "无痕浏览已关闭", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(8);
                }
                else {
                    this.noCacheIcon.setImageResource(2131232000);
                    BottomMoreMenuBar.noCacheOpen = true;
                    Toast.makeText(this.context, "无痕浏览已开启", 1).show();
                    this.prefs.edit().putBoolean("noCacheOpen", BottomMoreMenuBar.noCacheOpen).commit();
                    BottomBar.noCacheView.setVisibility(0);
                }
                this.refreshModeIcons();
                break;
            }
            case 2131362950: {
                if (this.controller.isWebPage()) {
                    this.controller.hideProgress();
                }
                break;
            }
            case 2131362951: {
                AppUtils.onEvent("点击进入下载界面");
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(2131820889), 0).show();
                    return;
                }
                final Intent intent = new Intent();
                intent.setClass(this.context, DownloadManagerActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent);
                break;
            }
            case 2131362952: {
                if (PrefUtils.isExitConfirmEnabled(this.context)) {
                    this.controller.clearHistory();
                }
                else {
                    this.presenter.exitBrowser();
                }
                break;
            }
            case 2131362954: {
                if (BrowserApplication.notificationsEnabled) {
                    return;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.crashReportEnabled && this.presenter.getCurrentTab().isHomePage()) {
                    BrowserApplication.crashReportEnabled = true;
                    if (BrowserApplication.adsInitialized) {
                        this.fullscreenToggleIcon.setImageResource(2131231340);
                    }
                    else {
                        this.fullscreenToggleIcon.setImageResource(2131231627);
                    }
                    Toast.makeText(this.activity, "\u5168\u5c4f\u6a21\u5f0f\u5df2\u5f00\u542f", 0).show();
                    PrefUtils.setFullscreen(this.activity, true);
                    break;
                }
                if (!UiUtils.isFullscreen() && !BrowserApplication.crashReportEnabled && !this.presenter.getCurrentTab().isHomePage()) {
                    this.enableFullscreen();
                    break;
                }
                this.disableFullscreen();
                break;
            }
            case 2131362957: {
                AppUtils.onEvent("点击进入下载图片界面");
                this.hideImageBadge();
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(this.context, this.context.getString(2131820889), 0).show();
                    return;
                }
                final Intent intent2 = new Intent();
                intent2.setClass(this.context, PhotoActivity.class);
                com.tormetra.publiccode.util.AppUtils.startActivity(this.context, intent2);
                break;
            }
            case 2131362959: {
                AppUtils.onEvent("点击选择日间、夜间模式");
                if ("day".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "night").commit();
                    this.browserMode = "night";
                    BrowserApplication.adsInitialized = true;
                }
                else if ("night".equals(this.browserMode)) {
                    this.prefs.edit().putString("browser_model", "day").commit();
                    this.browserMode = "day";
                    BrowserApplication.adsInitialized = false;
                }
                this.controller.loadUrl(this.browserMode);
                this.refreshModeIcons();
                MainTaskQueue.getInstance().getCallback().run();
                break;
            }
            case 2131362961: {
                // The fixed no-image entry does what the grid's entry 400 does.
                final BottomItemBean noImageItem = new BottomItemBean();
                noImageItem.setViewID(400);
                this.handleItemClick(noImageItem);
                break;
            }
            case 2131362963: {
                this.openBookmarks(0);
                break;
            }
            case 2131362964: {
                this.controller.getCurrentTab().reload();
                // Unlike the grid reload entry, this one also calls showBottomMenu(false) after
                // reloading.
                this.presenter.saveState();
                break;
            }
            case 2131362965: {
                AppUtils.onEvent("设置按钮");
                final Intent intent3 = new Intent();
                intent3.setClass(this.controller.activity, SettingActivity.class);
                this.controller.activity.startActivityForResult(intent3, 88);
                break;
            }
            case 2131362966: {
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
        for (final Tab tab : this.presenter.getTabManager().getTabs()) {
            UiUtils.applyPageModes(this.context, tab.getWebView().getSettings());
        }
    }

    /**
     * Clears the stored red-dot flag as well as the badge, so the next build of entry 6 has no
     * dot.
     */
    public void hideImageBadge() {
        PrefUtils.setImageRedDot(this.context, false);
        this.imageBadge.setVisibility(8);
    }

    /**
     * refreshItem is always clickable. downloadItem is clickable, and nightModeIcon visible, only
     * on web pages.
     */
    public void refreshUserState() {
        try {
            if (this.controller != null) {
                this.pcLoginIcon.setImageResource(2131231533);
                this.loginHintText.setTextColor(this.getResources().getColor(2131099914));
                this.refreshItem.setClickable(true);
                if (!this.controller.isWebPage()) {
                    if (BrowserApplication.adsInitialized) {
                        this.fullscreenIcon.setImageResource(2131231348);
                        this.loginStateText.setTextColor(Color.parseColor("#353c41"));
                    }
                    else {
                        this.fullscreenIcon.setImageResource(2131231349);
                        this.loginStateText.setTextColor(this.getResources().getColor(2131099915));
                    }
                    this.downloadItem.setClickable(false);
                    this.nightModeIcon.setVisibility(8);
                }
                else {
                    this.downloadItem.setClickable(true);
                    this.fullscreenIcon.setImageResource(2131231347);
                    this.loginStateText.setTextColor(this.getResources().getColor(2131099914));
                    this.nightModeIcon.setVisibility(0);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the base class's menuShown, not the static shareEnabled flag.
     */
    public boolean isShareEnabled() {
        return this.menuShown;
    }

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
        this.hideMenu();
    }

    /**
     * The null checks let this run before the badge views exist, but controller is used
     * unconditionally and must be set.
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
        this.controller.setProgress(1);
    }
    private ImageView uaIcon;
    private ImageView imageBadge;
    public static boolean noCacheOpen;
    private ImageView fullscreenIcon;
    private CircleImageView avatarImage;
    private boolean hasAvatar;
    private ImageView noCacheIcon;
    private ImageView fullscreenToggleIcon;
    private ImageView modeIcon;
    private TextView dividerView;
    private List<BottomItemBean> allItems;
    private List<BottomItemBean> firstPageItems;
    private List<BottomItemBean> secondPageItems;
    private BottomGridViewAdapter firstPageAdapter;
    private BottomGridViewAdapter secondPageAdapter;
    private TextView loginHintText;
    private ImageView pcLoginIcon;
    private TextView loginStateText;
    private static ImageView noCacheBadge;
    private static boolean clickableFlag;
    private View refreshItem;
    private View settingsItem;
    private View downloadItem;
    private TextView loginButton;
    private Activity activity;
    private BrowserController3 presenter;
    private String browserMode;
    private BrowserLayoutController controller;
    private SharedPreferences prefs;
    private ImageView shareIcon;
    private static boolean shareEnabled;
    private IWXAPI wxApi;
    private int currentPage;
    private final LayoutInflater inflater;
    private LinearLayout menuContainer;
    private View dismissOverlay;
    private ImageView noImageIcon;
    private View menuDivider;
    private RelativeLayout overlayLayout;
    private OptionsDialog noImageDialog;
    private final int itemsPerPage;
}
