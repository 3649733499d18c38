/*
 * Drives the phone browser UI on top of BrowserLayoutController. It routes the back and menu keys,
 * and it shows and hides the navScreen overlay, the search screen and the history view. It also
 * handles long-press context menus, QR results, marking ads, day and night themes and a brightness
 * dialog. It mounts an inline MyJzvdStd player above the current web view and keeps that player's
 * download indicator in step with the download-task table in downloadDao and with the callbacks on
 * downloadListener. Fields carry the state that methods share: videoPlayer and currentVideoUrl
 * link startVideoPlayback, playVideo and updateDownloadState; navAnimating and navScreenShowing
 * gate showTab; backPressCount drives the double-press exit.
 */
package com.tormetra.wbrowser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

import cn.jzvd.Jzvd;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.wbrowser.AddFavoriteActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.ZxingResultActivity;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.entity.AdEntity;
import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.utils.AnimationUtils;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FeatureFlags;
import com.tormetra.wbrowser.utils.FileDownloader;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.StatUtils;
import com.tormetra.wbrowser.utils.ThemeManager;
import com.tormetra.wbrowser.webViewVideo.VideoDao;
import com.tormetra.wbrowser.webViewVideo.VideoFullscreenHelper;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.HistoryView;
import com.tormetra.wbrowser.view.NavScreen;
import com.tormetra.wbrowser.view.NewSearchScreen;
import com.tormetra.wbrowser.view.dialog.PopupMenuDialog;
import com.tormetra.wbrowser.view.popup.ContextMenuPopup;
import com.tormetra.wbrowser.webViewVideo.MyJzvdStd;
import com.tormetra.wbrowser.webhost.HomeNewsFragment;
import com.media.cache.d_2;
import com.media.cache.g.a;
import com.media.cache.model.VideoTaskItem;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The view and helper fields used below (bottomBar, titleBar, shareButton, nightModeButton,
 * frameLayout, rootLayout, toolbarContainer, tipManager, tabManager, currentTab) are not declared
 * in this class, so they come from BrowserLayoutController.
 */
public class BrowserController2 extends BrowserLayoutController {
    /**
     * browserHost and browserController both hold the controller passed to the constructor.
     * browserHost is used only for shutdown when back closes the search screen.
     */
    private final BrowserController3 browserHost;
    private final BrowserController3 browserController;
    /**
     * Alias of the inherited themeManager. It receives the day and night switches and the live
     * overlay colour from the brightness dialog.
     */
    private final ThemeManager themeOverlay;
    /**
     * Alias of bottomBar. Only playDownloadAnimation reads it, to pick the landing height.
     */
    private final View secondaryBar;
    /**
     * Stays null when DownloadDbHelper returns no database. Every use is null-guarded: playVideo
     * treats a missing dao as no record, and the download events fall back to player state 6.
     */
    private CacheInitializer downloadDao;
    private NewSearchScreen searchScreen;
    private HistoryView historyView;
    /**
     * True from the start of hideNavAnimated until its animation ends. showTab returns early while
     * it is set.
     */
    private boolean navAnimating;
    private PopupMenuDialog popupDialog;
    /**
     * Set by showNavScreen and cleared at the start of showTab. bindTabView releases the current
     * tab's view only while it is true.
     */
    boolean navScreenShowing = false;
    /**
     * Cleared through setVideoEnabled(false), which turns startVideoPlayback into a no-op until it
     * is enabled again.
     */
    private boolean videoEnabled = true;
    /**
     * Index last shown by showTab. A different index on the next call makes showTab reset night
     * mode.
     */
    private int currentTabIndex;
    /**
     * Holds 0 or 1: whether a first back press on the home page is waiting for a second one.
     */
    private int backPressCount = 0;
    /**
     * Read by startVideoPlayback only when autoPlayMode is 1, and cleared after every player
     * mount.
     */
    private boolean fullscreenPending = false;
    private ContextMenuPopup sharePopup;
    /**
     * Random UUID plus an extension, chosen in showContextMenu. saveImage uses it as the target
     * file name inside AppFlags.downloadDir.
     */
    private String downloadFileName = "";
    private NavScreen navScreen;
    /**
     * True while the last searchHistory call had a non-empty title. restoreHistoryView re-adds the
     * view only while it is set.
     */
    private boolean historyVisible = false;
    /**
     * Scratch flag for the domain search in recordAdBlock. That method sets it and clears it again
     * within the same call.
     */
    private boolean adDomainMatched = false;
    /**
     * Player mounted for the current tab, or null. startVideoPlayback and playVideo replace it,
     * and releaseVideoPlayer clears it.
     */
    private MyJzvdStd videoPlayer;
    /**
     * URL last handed to playVideo. updateDownloadState ignores task callbacks for any other URL.
     */
    private String currentVideoUrl = "";

    /**
     * Points the bottom bar back at this UI and aliases the inherited views. It then creates
     * downloadDao only when the helper yields a database.
     */
    public BrowserController2(Activity activity, BrowserController3 controller) {
        super(activity, controller);
        bottomBar.setPhoneUI(this);
        browserHost = controller;
        browserController = controller;
        themeOverlay = themeManager;
        secondaryBar = bottomBar;
        // Java runs field initializers right after super(), so downloadListener already exists
        // when registerListeners passes it on here.
        registerListeners();
        DownloadDbHelper manager = DownloadDbHelper.getInstance(this.activity);
        SQLiteDatabase database = manager.getDatabase();
        // With no database, downloadDao stays null and both download event types set player state
        // 6 instead of saving a task.
        if (database != null) {
            downloadDao = new CacheInitializer(database, this.activity);
        }
    }

    /**
     * Builds an AdEntity whose list starts with this one item and appends it to the given list.
     * The caller saves the list afterwards.
     */
    private void addAdEntry(String domain, String ad, ArrayList<AdEntity> arrayList) {
        AdEntity adEntity = new AdEntity();
        adEntity.setDomain(domain);
        ArrayList<String> value = new ArrayList<>();
        value.add(ad);
        adEntity.setMlist(value);
        arrayList.add(adEntity);
    }

    /**
     * Binds videoUrl and title into the player attached to webView, creating and attaching a
     * MyJzvdStd on first use, and seeds its download indicator from downloadDao. It does not start
     * playback; startVideoPlayback decides that after this returns.
     */
    private void playVideo(String videoUrl, String title, int autoPlayMode, BrowserWebView webView) {
        try {
            cn.jzvd.JZDataSource videoJzData = new cn.jzvd.JZDataSource(videoUrl, title);
            // Reusing the web view's own player keeps a single player per web view across repeated
            // calls.
            videoPlayer = webView.getMyJzvdStd();
            if (videoPlayer == null) {
                videoPlayer = new MyJzvdStd(activity);
                videoPlayer.setUI(this);
                webView.setMyJzvdStd(videoPlayer);
            }
            videoPlayer.setCurrentUrl(webView.getUrl());
            // Recorded so updateDownloadState can match later task callbacks to this video.
            currentVideoUrl = videoUrl;
            // SAVE_PROGRESS is a static on Jzvd, so clearing it before setUp affects every player
            // of that library, not just this one.
            Jzvd.SAVE_PROGRESS = false;
            videoPlayer.setUp(
                    videoJzData,
                    0,
                    FeatureFlags.getMediaInterface()
            );
            // The same mapping as updateDownloadState: -2 becomes 0, and any other value is passed
            // through. Without downloadDao there is no record either.
            int taskState = downloadDao != null ? downloadDao.queryTaskState(videoUrl) : -2;
            // -2: no download record
            if (taskState == -2) {
                taskState = 0;
            }
            if (videoPlayer != null) {
                videoPlayer.setDownloadState(taskState);
            }
            // The share button stays hidden while a video is bound. hideVideoPlayer shows it
            // again, and so does releaseVideoPlayer for mp3 URLs.
            shareButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Failures are reported through MobclickAgent instead of thrown, so startVideoPlayback
            // carries on with whatever videoPlayer holds.
            MobclickAgent.reportError(activity, e);
        }
    }

    @Override
    public void playDownloadAnimation() {
        float touchX = BrowserWebView.touchX;
        float touchY = BrowserWebView.touchY;
        ImageView flyView = new ImageView(activity);
        flyView.setImageResource(R.drawable.fullscreen_fly_icon);
        int iconWidth = AppUtils.dp2px(35);
        int iconHeight = AppUtils.dp2px(35);
        // The landing point sits higher when the secondary bar is visible (120 dp) than when it is
        // not (75 dp). With fullscreenMode set it is 15 dp either way.
        int bottomOffsetDp = secondaryBar != null && secondaryBar.getVisibility() == View.VISIBLE ? 120 : 75;
        int bottomOffset = AppUtils.dp2px(BrowserApplication.fullscreenMode ? 15 : bottomOffsetDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        int startX = (int) touchX;
        int startY = (int) touchY;
        // The left margin puts the icon a third of its width left of the touch, and the top margin
        // puts it a full icon height above it. Example: touch (500, 1000) with dp2px(35) = 105
        // gives left 465 and top 895.
        params.setMargins(startX - iconWidth / 3, startY - iconHeight,
                AppFlags.screenWidth - startX, AppFlags.screenHeight - startY);
        toolbarContainer.addView(flyView, params);
        // Horizontal waypoint at two fifths of the remaining width, less a fifth of the icon. With
        // screen width 1080, touch x 500 and icon 105: (1080 - 500 - 21) * 2 / 5 = 223.
        int midX = (AppFlags.screenWidth - startX - iconWidth / 5) * 2 / 5;
        // vertical distance from the touch point to the bottom target
        int distanceY = AppFlags.screenHeight - startY - bottomOffset;
        AnimatorSet translateAnimatorSet = new AnimatorSet();
        // Example: screen height 1920, touch y 1000 and a 225 px bottom offset give distanceY 695.
        // The first leg then ends at 695 * 2 / 5 = 278 in integer math.
        ObjectAnimator animatorTYTmp = ObjectAnimator.ofFloat(flyView, "translationY"
                , 0f
                , distanceY * 2 / 5);
        animatorTYTmp.setInterpolator(new LinearInterpolator());
        animatorTYTmp.setDuration(250);
        ObjectAnimator animatorTXTmp = ObjectAnimator.ofFloat(flyView, "translationX"
                , 0f
                , midX);
        animatorTXTmp.setInterpolator(new LinearInterpolator());
        animatorTXTmp.setDuration(250);
//第二次
        ObjectAnimator animatorTY = ObjectAnimator.ofFloat(flyView, "translationY"
                , distanceY * 2 / 5
                , distanceY - 10.0f);
        animatorTY.setInterpolator(new LinearInterpolator());
        animatorTY.setDuration(300);
        // The second leg ends at the remaining width minus the icon and 8 dp. With the numbers
        // above and dp2px(8) = 24: 1080 - 500 - 105 - 24 = 451.
        ObjectAnimator animatorTX = ObjectAnimator.ofFloat(flyView, "translationX"
                , midX
                , AppFlags.screenWidth - startX - iconWidth - com.tormetra.publiccode.util.AppUtils.dp2px(activity, 8));
        animatorTX.setInterpolator(new LinearInterpolator());
        animatorTX.setDuration(300);
//第三次
        ObjectAnimator animatorTYPing = ObjectAnimator.ofFloat(flyView, "translationY"
                , distanceY - 10.0f
                , distanceY - 10.0f);
        animatorTYPing.setInterpolator(new LinearInterpolator());
        animatorTYPing.setDuration(1500);
//第四次
        ObjectAnimator animatorTYXia = ObjectAnimator.ofFloat(flyView, "translationY"
                , distanceY - 10.0f
                , distanceY + 110.0f);
        animatorTYXia.setInterpolator(new LinearInterpolator());
        animatorTYXia.setDuration(600);
//第五次
        ObjectAnimator animatorTYShang = ObjectAnimator.ofFloat(flyView, "translationY"
                , distanceY - 10.0f
                , distanceY - 60.0f);
        animatorTYShang.setInterpolator(new LinearInterpolator());
        animatorTYShang.setDuration(100);
//第6次
        ObjectAnimator animatorTY6 = ObjectAnimator.ofFloat(flyView, "translationY"
                , distanceY - 60.0f
                , distanceY - 10.0f);
        animatorTY6.setInterpolator(new LinearInterpolator());
        animatorTY6.setDuration(100);

        // Removing the view in the last step's end listener stops toolbarContainer from collecting
        // icons across repeated downloads.
        animatorTYXia.addListener(new AnimatorListenerAdapter() {
            //                动画结束时执行
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                toolbarContainer.removeView(flyView);
            }
        });

        ObjectAnimator animatorSX = ObjectAnimator.ofFloat(flyView, "scaleX", 1f, 0.7f);
        ObjectAnimator animatorSY = ObjectAnimator.ofFloat(flyView, "scaleY", 1f, 0.7f);
        animatorSY.setInterpolator(new LinearInterpolator());
        animatorSX.setInterpolator(new LinearInterpolator());
        animatorSY.setDuration(100);
        animatorSX.setDuration(100);

        // Grows the icon to 1.2 over 100 ms, played together with the hold.
        ObjectAnimator animatorSXFang = ObjectAnimator.ofFloat(flyView, "scaleX", 1f, 1.2f);
        ObjectAnimator animatorSYFang = ObjectAnimator.ofFloat(flyView, "scaleY", 1f, 1.2f);
        animatorSXFang.setInterpolator(new LinearInterpolator());
        animatorSYFang.setInterpolator(new LinearInterpolator());
        animatorSXFang.setDuration(100);
        animatorSYFang.setDuration(100);

        translateAnimatorSet.setStartDelay(500); //延迟开始
        // Playback order after the delay: leg one (250 ms), leg two (300 ms), bounce up and back
        // (100 ms each), scale with hold (1500 ms), then the drop (600 ms).
        translateAnimatorSet.play(animatorTYTmp).with(animatorTXTmp);
        translateAnimatorSet.play(animatorTY).with(animatorTX).after(animatorTYTmp);
        translateAnimatorSet.play(animatorTYShang).after(animatorTY);
        translateAnimatorSet.play(animatorTY6).after(animatorTYShang);
        // The drop is chained after the 1500 ms hold rather than after the 100 ms scale, so it
        // waits for the full hold.
        translateAnimatorSet.play(animatorSXFang).with(animatorSYFang).with(animatorTYPing).after(animatorTY6);
        translateAnimatorSet.play(animatorTYXia).after(animatorTYPing);
        translateAnimatorSet.start();
    }

    public void stopNavigation() {
        titleBar.stopLoading();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //处理返回视频全屏情况
                try {
                    // A MyJzvdStd that handles back itself wins; otherwise the library's backPress
                    // gets a chance. Exceptions from the library are printed and the chain
                    // continues.
                    Jzvd currentPlayer = Jzvd.CURRENT_JZVD;
                    if (currentPlayer != null && currentPlayer instanceof MyJzvdStd && ((MyJzvdStd) currentPlayer).handleBack()) {
                        return true;
                    }
                    if (Jzvd.backPress()) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasCustomView()) {
                    exitCustomView();
                    return true;
                }
                if (isNavShowing()) {
                    // Closing navScreen shows the current tab again instead of leaving the page.
                    showTab(tabManager.getCurrentIndex(), false);
                    return true;
                }
                if (isSearchScreenShowing()) {
                    // Host shutdown runs before the search screen is hidden, and the key is
                    // consumed.
                    browserHost.shutdown();
                    hideSearchScreen();
                    return true;
                }
                if (titleBar != null) {
                    if (titleBar.isMenuShowing()) {
                        titleBar.hideMenu();
                        return true;
                    }
                }
                if (moreMenuBar.isShowing()) {
                    // Same toggle call as showSearchPage but with argument 2, and the press is
                    // consumed.
                    moreMenuBar.toggle(2);
                    return true;
                }
                if (VideoFullscreenHelper.isFullscreen(activity)) {
                    exitVideoFullscreen();
                    return true;
                }

                // 正在转码中
                if (NovelTranscodeState.isTranscoding) {
                    // While isTranscoding is set, back only calls setNightMode(true) and is
                    // consumed.
                    browserController.setNightMode(true);
                    return true;
                }

                // On the home page back never navigates. It either opens the exit dialog or runs
                // the double-press logic.
                Tab currentTab = getCurrentTab();
                if (currentTab.isHomePage()) {
                    if (PrefUtils.isExitConfirmEnabled(activity)) {
                        showPopupDialog();
                    } else {
                        // Double press to exit. The first press shows a toast, arms backPressCount
                        // and posts one message after 2000 ms. A press while it is armed posts the
                        // other message after 100 ms and disarms it. resetBackPress also disarms it.
                        if (backPressCount == 0) {
                            AppUtils.showToast(activity.getString(R.string.press_again_to_exit));
                            backPressCount = 1;
                            tipManager.sendMessageDelayed(R.integer.msg_reset_back_press, 2000L);
                            return true;
                        }
                        tipManager.sendMessageDelayed(R.integer.msg_exit_browser, 100L);
                        backPressCount = 0;
                    }
                    return true;
                }
                // Off the home page, back goes to the previous entry of the current tab and is
                // consumed.
                currentTab.goBack();
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (!isNavShowing() && !isSearchScreenShowing()) {
                    // The menu key never consumes the event, even when it opens the search page.
                    showSearchPage();
                }
                return false;
            default:
        }
        return false;
    }

    @Override
    public void onPageStarted(Tab tab) {
        BrowserWebView currentWebView = ((BrowserWebView) tab.getWebView());
        if (currentWebView != null) {
            currentWebView.setFragment(this);
        }
    }

    @Override
    public void resetBackPress() {
        backPressCount = 0;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * Hides the search screen before loading so the page is visible. The null first argument goes
     * to the controller as it stands.
     */
    public void loadUrlInCurrentTab(String url) {
        hideSearchScreen();
        browserController.loadUrl(null, url);
    }

    /**
     * Fades navScreen and its dimmed cover out over 370 ms while sliding navScreen half a screen
     * width to the right. navAnimating is set right after start and cleared in onAnimationEnd,
     * where both views become GONE.
     */
    private void hideNavAnimated() {
        ObjectAnimator coverFade = ObjectAnimator.ofFloat(frameLayout, "alpha", 1.0f, 0f);
        ObjectAnimator navSlide = ObjectAnimator.ofFloat(navScreen, "x", 0, PrefUtils.getScreenWidth(activity) / 2);
        ObjectAnimator navFade = ObjectAnimator.ofFloat(navScreen, "alpha", 1.0f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(370);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(navFade, navSlide, coverFade);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                navAnimating = false;
                navScreen.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
            }
        });
        set.start();
        navAnimating = true;
    }

    /**
     * Closes navScreen and shows tab n, where -1 means the current index. Nothing happens unless
     * navScreen is visible and not already animating out, but navScreenShowing is cleared in every
     * case. With noAnimation true and an existing tab, the view is not re-attached and navScreen
     * is not hidden here; only the index bookkeeping and onResume run.
     */
    public void showTab(int n, boolean noAnimation) {
        navScreenShowing = false;
        if (!isNavShowing() || navAnimating) {
            return;
        }

        if (n == -1) {
            n = tabManager.getCurrentIndex();
        }
        Tab tab = browserController.getTabManager().getTab(n);
        // A missing tab or an animated close re-attaches a view: the requested tab if it exists,
        // otherwise the current tab when there are any tabs.
        if (tab == null || !noAnimation) {
            if (tab != null) {
                attachTabView(tab);
                bindTabView(tab);
            } else if (tabManager.getTabCount() > 0) {
                attachTabView(tabManager.getCurrentTab());
                bindTabView(tabManager.getCurrentTab());
            }
            toolbarContainer.setVisibility(View.VISIBLE);
            hideNavAnimated();
        }
        if (n != currentTabIndex) {
            // 如果还是当前的tab, 就不修改夜间模式标记.
            browserController.setNightMode(false);
        }
        currentTabIndex = n;
        // onResume refreshes searchScreenOpen along with the inherited resume work.
        onResume();
    }

    /**
     * Calls switchScreen(1, true) on the mounted player and does nothing when there is none.
     */
    public void exitVideoFullscreen() {
        if (null != videoPlayer) {
            videoPlayer.switchScreen(1, true);
        }
    }

    @Override
    public void hideSearchScreen() {
        try {
            searchScreen.setVisibility(View.GONE);
            searchScreen.onHide();
            rootLayout.setVisibility(View.GONE);
            titleBar.onSearchClosed();
            getWebView().requestFocus();
        } catch (Exception e) {
        }
    }

    private void bindTabView(Tab tab) {
        if (navScreenShowing) {
            releaseTabView(currentTab);
        }

        BrowserWebView webView = (BrowserWebView) tab.getWebView();
        // webview 可能已经被销毁，没必要进行后续操作
        if (webView == null) {
            return;
        }
        // Same hookup as in onPageStarted and onWebViewCreated.
        webView.setFragment(this);
    }

    @Override
    public void addBookmark() {
        if (currentTab != null) {
            Intent bookMarkIntent = new Intent(activity, AddFavoriteActivity.class);
            String title = currentTab.getPageState().pageTitle;
            String url = currentTab.getPageState().url;
            bookMarkIntent.putExtra("collecttype", 2);
            bookMarkIntent.putExtra("title", title);
            bookMarkIntent.putExtra("url", url);
            bookMarkIntent.putExtra("parentfileid", 0);
            bookMarkIntent.putExtra("createfoldername", "收藏");
            com.tormetra.publiccode.util.AppUtils.startActivitySafely(activity, bookMarkIntent);
        }
    }

    @Override
    public void showExitDialog() {
        showPopupDialog();
    }

    /**
     * Passed to PopupMenuDialog as a callback. Once it runs, the next showPopupDialog builds a new
     * dialog.
     */
    private void clearPopupDialog() {
        popupDialog = null;
    }

    /**
     * Maps a stored brightness level to a percentage with 153 as 100%. Integer division truncates,
     * so 76 gives 49.
     */
    private int brightnessToPercent(int brightness) {
        return brightness * 100 / 153;
    }

    @Override
    public void updateDownloadBadge(int progress) {

        // Only progress 1 is acted on. The download badge shows while any of the download hint,
        // the update hint or hasFeedbackReply is set.
        if (progress == 1) {
            boolean downloadHint = PrefUtils.isDownloadHintOn(activity);
            boolean updateHint = PrefUtils.isUpdateHintOn(activity);


            if (!(downloadHint || updateHint || BrowserApplication.hasFeedbackReply)) {
                bottomBar.setDownloadBadgeVisible(false);
            } else {
                bottomBar.setDownloadBadgeVisible(true);
            }
        }
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    /**
     * Re-adds the history view one position below the top child, so it lies beneath whatever is
     * topmost. Example: with three children including it, removal leaves two, and adding at index
     * 1 places it second from the top.
     */
    public void restoreHistoryView() {
        if (historyVisible && historyView != null) {
            rootLayout.removeView(historyView);
            rootLayout.addView(historyView,
                    rootLayout.getChildCount() - 1,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void removeHistoryView() {
        if (historyView != null && rootLayout != null) {
            rootLayout.removeView(historyView);
            historyView = null;
        }
    }


    private void handleScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(activity, "Scan failed!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        resultIntent.putExtras(bundle);

        if (!(result.startsWith("http://") || result.startsWith("https://") || result.startsWith("www."))) {
            Intent intent = new Intent();
            intent.setClass(activity, ZxingResultActivity.class);
            intent.putExtra("qrcode_result", result);
            com.tormetra.publiccode.util.AppUtils.startActivitySafely(activity, intent);
        } else {
            // Lower-casing applies only to this prefix check. If the app is missing, the link is
            // loaded like any other URL.
            if (result.toLowerCase().startsWith("http://weixin.qq.com/r/")) {
                if (AppUtils.isAppInstalled(activity, "com.tencent.mm")) {
                    AppUtils.openWeChat(activity);
                    return;
                }
            }
            browserController.loadUrl(null, result);
        }
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public void switchTheme(String mode) {
        if ("day".equals(mode)) {
            activity.setTheme(R.style.AppTheme_Day);
            themeOverlay.applyDayMode();
            bottomContainer.setBackgroundColor(Color.WHITE);
            BrowserApplication.nightMode = false;
        } else if ("night".equals(mode)) {
            activity.setTheme(R.style.AppTheme_Night);
            themeOverlay.applyNightMode();
            showBrightnessDialog();
            bottomContainer.setBackgroundColor(Color.BLACK);
            BrowserApplication.nightMode = true;
        }
        refreshTheme();
    }


    /**
     * Pushes the resolved attributes into the bottom bar, more menu, title bar and search screen.
     * It then lets every tab re-theme and refreshes any home fragment found under the tag "home"
     * plus that tab's hashCode. It ends with a fire-and-forget GET to a stats endpoint carrying
     * the package name, and failures there are only printed.
     */
    private void refreshTheme() {
        TypedValue background = new TypedValue();
        TypedValue textColor = new TypedValue();
        TypedValue type = new TypedValue();

        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.item_bg_color, background, true);
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.bottomBarTheme, textColor, true);
        theme.resolveAttribute(com.tormetra.wbrowser.R.attr.bottomButtonTheme, type, true);


        bottomBar.applyTheme();

        moreMenuBar.applyTheme(textColor);

        titleBar.applyTheme();

        if (null != searchScreen) {
            searchScreen.applyTheme(background);
        }

        // 刷新起始页新闻
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            // 刷新所有tab的对象
            Tab tab = getTabManager().getTab(i);
            tab.applyTheme();

            HomeNewsFragment homeFragment = ((HomeNewsFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTab(i).hashCode()));
            if (homeFragment != null) {
                homeFragment.refresh();
            }
        }

        try {
            String statsUrl = "http://log.stats.example:81/" + "clickChangeModel?browsertype=" + activity.getPackageName();
            NewsHttpClient.get(activity, statsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchToTab(Tab tab) {
        // The position is read before selectTab runs, and that value is what gets stored as the
        // current tab index.
        int tabPosition = getTabManager().indexOfTab(tab);
        if (tab != getCurrentTab()) {
            browserController.selectTab(tab);
            showTab(tabPosition, false);
        } else {
            showTab(-1, false);
        }
        ((ControllerHost) browserController).saveTabUrls();
        PrefUtils.setCurrentTabIndex(activity, tabPosition);
        PrefUtils.setTabCount(activity, getTabManager().getTabCount());
    }

    public void showSearchPage() {
        moreMenuBar.toggle(1);
    }

    @Override
    public void showContextMenu(View v, final String src, final String srcParent, final int kind) {
        // 设置文件名, 保持结尾的.jpg .gif 等
        if (src != null) {
            // The extension is picked by substring order, so a src containing both .gif and .png
            // gets .gif, and anything else gets .jpg. A null src keeps the previous name.
            if (src.contains(".gif")) {
                downloadFileName = UUID.randomUUID().toString() + ".gif";
            } else if (src.contains(".png")) {
                downloadFileName = UUID.randomUUID().toString() + ".png";
            } else {
                downloadFileName = UUID.randomUUID().toString() + ".jpg";
            }
        }

        Tab tab = getCurrentTab();

        tab.getUrl();

        if (kind == 2 && !PrefUtils.isLongPressMenuEnabled(activity)) return;

        // The popup is kept in sharePopup so that onQrCodeDecoded can hand a scan result back to
        // it.
        sharePopup = new ContextMenuPopup(activity, 5,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, src != null, kind, srcParent);
        sharePopup.setListener(new ContextMenuPopup.ContextMenuListener() {
            @Override
            public void openInNewTab() {
                // Posting to the main looper queues the tab switch after the current event. At the
                // tab limit a toast shows and the current tab is re-shown instead. Night mode is
                // reset in both branches.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().canAddTab()) {
                            Tab newTab = getTabManager().addTab(srcParent, false);
                            switchToTab(newTab);
                            updateTabCount();
                        } else {
                            showTabLimitToast();
                            showTab(-1, false);
                        }
                        browserController.setNightMode(false);
                    }
                });


            }

            @Override
            public void openInBackground() {
                // runOnUiThread runs at once when already on the UI thread. The new tab is added
                // without switching to it, and startFlyAnimation plays.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getTabManager().canAddTab()) {
                            getTabManager().addTab(srcParent, false);
                            startFlyAnimation();
                        } else {
                            showTabLimitToast();
                        }
                    }
                });
            }

            @Override
            public void saveImage() {
                // Needs available storage; otherwise a toast shows and no download starts.
                if (!FileUtils.isStorageAvailable()) {
                    Toast.makeText(activity, activity.getString(R.string.sdcard_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes tipManager, the current page URL and the image src. The file lands in
                // AppFlags.downloadDir under downloadFileName.
                FileDownloader.downloadImage(tipManager, currentTab.webView.getUrl(), src,
                        AppFlags.downloadDir + "/" + downloadFileName
                );
            }

            @Override
            public void onScanResult(String result) {
                handleScanResult(result);
            }

            @Override
            public void markAsAd() {
                // The long-pressed src becomes recordAdBlock's srcParent parameter.
                recordAdBlock(src, kind);
            }
        });


        try {
            int x = ((int) BrowserWebView.touchX);
            int y = ((int) BrowserWebView.touchY);
            // The popup's top-left goes 60 px up and to the left of the touch. A failure to show
            // is only printed.
            sharePopup.showAtLocation(v, Gravity.NO_GRAVITY, x - 60, y - 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records a marked element for the current page's host in three places. They are the cached
     * AdEntity list under the key ad_filename, the rule table through DownloadViewHolder when a
     * database exists, and the live page, where a filter script for this one item is injected.
     */
    private void recordAdBlock(String srcParent, int kind) {
        Tab currentTab = getCurrentTab();
        BrowserWebView webView = (BrowserWebView) currentTab.getWebView();

        String domain = AppUtils.getHost(webView.getUrl()); // 获取域名

        ArrayList<AdEntity> adEntries = (ArrayList<AdEntity>) AppUtils.readObject("ad_filename", activity); // 获取缓存
        if (adEntries != null) {
            // 有缓存时, 遍历查找,
            for (int i = 0; i < adEntries.size(); i++) {
                if (domain.equals(adEntries.get(i).getDomain())) {
                    // 已经记录过该域名
                    adDomainMatched = true;
                    adEntries.get(i).getMlist().add(srcParent);
                    break;
                }
            }

            // 有缓存但是第一次记录该域名
            if (adDomainMatched) {
                adDomainMatched = false;
            } else {
                addAdEntry(domain, srcParent, adEntries);
            }
        } else {
            // 第一次进app
            adEntries = new ArrayList<>();
            addAdEntry(domain, srcParent, adEntries);
        }
        // The whole list is written back after each mark, so the cache always holds the new item.
        AppUtils.saveObject("ad_filename", activity, adEntries);
        SQLiteDatabase ruleDb = DatabaseManager.getInstance().getDatabase();
        if (ruleDb != null) {
            new DownloadViewHolder(ruleDb, activity).addAdRule(domain, webView.getTitle(), srcParent);
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(srcParent);
        // Filter script first, then a second injected script calls toApp.uploadAdInfo. Its second
        // argument is 1 when the page has any nr_page element or more than one Readpage element,
        // otherwise 0.
        webView.loadUrl("javascript:" + AppUtils.buildAdFilterScript(arrayList));
        //上传广告页面信息
        webView.loadUrl("javascript:" +
                "if (document.getElementsByClassName(\"nr_page\").length > 0 || document.getElementsByClassName(\"Readpage\").length > 1) {\n" +
                "            toApp.uploadAdInfo(1, 1, navigator.userAgent, document.URL);\n" +
                "        } else {\n" +
                "            toApp.uploadAdInfo(1, 0, navigator.userAgent, document.URL);\n" +
                "        }");
    }

    /**
     * Shows the dialog used for exit, reusing one instance until clearPopupDialog resets it.
     * Outside touches do not dismiss it, and errors while showing it are only printed.
     */
    private void showPopupDialog() {
        try {
            if (null == popupDialog) {
                popupDialog = new PopupMenuDialog(activity, browserController,
                        this::clearPopupDialog);
            }
            popupDialog.setCanceledOnTouchOutside(false);
            popupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-width, undimmed dialog holding a seek bar. Moving the bar recolours themeOverlay live,
     * and only cancelling the dialog saves the position.
     */
    private void showBrightnessDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 1.0);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setDimAmount(0.0f);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.dialog_brightness);
        final TextView percentText = window.findViewById(R.id.brightness_percent);
        final SeekBar bar = window.findViewById(R.id.brightness_seek_bar);
        // The seek position and the stored brightness are the same number, so the bar starts at
        // the saved level.
        final int current = PrefUtils.getBrightness(activity);
        percentText.setText(brightnessToPercent(current) + "%");
        final int overlayMin = 16;
        bar.setProgress(current);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                percentText.setText(brightnessToPercent(progress) + "%");
                // Overlay alpha falls as brightness rises, with 16 at progress 153. Progress 153
                // gives 16, hex 10, colour #10000000; progress 0 gives 169, hex a9, colour
                // #a9000000.
                final int alpha = 153 - progress + overlayMin;
                themeOverlay.setColor("#" + Integer.toHexString(alpha) + "000000");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Only cancellation, such as back or an outside touch, saves the seek position to
        // preferences.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PrefUtils.setBrightness(activity, bar.getProgress());
            }
        });
    }

    private boolean isNavShowing() {
        return navScreen != null && navScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Without a mounted player, it looks up a stored video URL for the current tab's URL, loads it
     * into the tab and re-enables video; exceptions on that path are printed. With a player, it
     * collapses the player and animates it into view, hiding the share button at the end.
     */
    public void toggleVideoPlayback() {
        if (null == videoPlayer) {
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                VideoDao dao = new VideoDao(db, BrowserApplication.getInstance());
                browserController.getUi().setVideoEnabled(true);
                String videoUrl = dao.getVideoUrl(browserController.getCurrentTab().getUrl());
                browserController.getCurrentTab().loadVideo(videoUrl);
                FeatureFlags.videoPlaying = true;
                shareButton.setVisibility(View.INVISIBLE);
                shareButton.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        videoPlayer.setExpanded(false);
        AnimationUtils.animateShow(videoPlayer, (View) videoPlayer.getParent(), nightModeButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureFlags.videoPlaying = true;
                shareButton.setVisibility(View.INVISIBLE);
                shareButton.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }

    private void onVideoButtonClick(View view) {
        try {
            toggleVideoPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands downloadListener to d_2.k().h and makes the share button toggle video playback.
     */
    private void registerListeners() {
        d_2.k().h(downloadListener);
        shareButton.setOnClickListener(v -> onVideoButtonClick(v));
    }

    @Override
    public void onDownloadEvent(DownloadEvent downloadEvent) {
        String type = downloadEvent.getType();
        switch (type) {
            case "ClickDownload":
                try {
                    if (activity == null || downloadDao == null) {
                        if (videoPlayer != null) {
                            videoPlayer.setDownloadState(6);
                        }
                        return;
                    }
                    // ClickDownload plays the fly animation, saves the task, hands it to d_2.k().u
                    // and sets player state 3. Any exception shows a retry toast and sets state 6.
                    VideoTaskItem videoTaskItem = downloadEvent.getTaskItem();
                    playDownloadAnimation();
                    Boolean isWifi = AppUtils.isWifi(activity);
                    if (isWifi != null) {
                        videoTaskItem.setConnectType(isWifi ? 0 : 1);
                    }
                    // The hint flag is set before updateDownloadBadge(1), so the badge check there sees
                    // it.
                    PrefUtils.setHasNewDownload(activity, true);
                    updateDownloadBadge(1);
                    downloadDao.saveTask(videoTaskItem);
                    d_2.k().u(videoTaskItem);
                    if (videoPlayer != null) {
                        videoPlayer.setDownloadState(3);
                    }
                } catch (Exception e) {
                    if (activity != null) {
                        Toast.makeText(activity, "缓存失败，请重新缓存", Toast.LENGTH_SHORT).show();
                        if (videoPlayer != null) {
                            videoPlayer.setDownloadState(6);
                        }
                    }
                }
                break;
            case "ClickWaitWifiDownload":
                if (activity == null || downloadDao == null) {
                    if (videoPlayer != null) {
                        videoPlayer.setDownloadState(6);
                    }
                    return;
                }
                VideoTaskItem videoTaskItem = downloadEvent.getTaskItem();
                AppUtils.showToast(activity, "缓存任务已创建，将在接入WIFI后缓存", 4000L);
                Boolean isWifi = AppUtils.isWifi(activity);
                if (isWifi != null) {
                    videoTaskItem.setConnectType(isWifi ? 0 : 1);
                }
                // ClickWaitWifiDownload saves the task with state 7. Unlike ClickDownload, it does
                // not call d_2.k().u, play the animation or change the player state.
                videoTaskItem.setTaskState(7);
                downloadDao.saveTask(videoTaskItem);
                PrefUtils.setHasNewDownload(activity, true);
                updateDownloadBadge(1);
                break;
        }
    }

    /**
     * Adds a player for the URL in hrefMap at the top of the current web view's parent. Does
     * nothing while setVideoEnabled(false) is in effect, or when that URL is already in the player.
     */
    public void startVideoPlayback(Bundle hrefMap) {
        if (!videoEnabled) {
            return;
        }
        try {
            String videoUrl = hrefMap.getString("videoUrl");
            // Bottom-bar video mode and the play icon apply to every non-mp3 URL, even when the
            // check below returns early for the same URL.
            if(bottomBar !=null && !videoUrl.contains("mp3")){
                bottomBar.videoMode = true;
                nightModeButton.setVisibility(View.VISIBLE);
                nightModeButton.setImageResource(org.adblockplus.libadblockplus.R.drawable.video_icon_bkplay);
                nightModeButton.setClickable(false);
            }

            try {
                if (null!=videoPlayer) {
                    // If the same URL is already loaded, the current player is kept. A different
                    // URL detaches the old player, and a new mount follows.
                    if (videoPlayer.jzDataSource.getCurrentUrl().toString().equals(videoUrl)) {
                        return;
                    }
                    ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                    videoPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            int screenWidth = com.tormetra.publiccode.util.AppUtils.getScreenWidth(activity);
            // The player box is full width at 16:9: a width of 1080 px gives 1080 * 9 / 16 = 607
            // px.
            int videoHeight = screenWidth * 9 / 16;

            BrowserWebView webview = browserController.getCurrentTab().webView;

            int autoPlayMode = AppUtils.getAutoPlayMode(activity);
            playVideo(videoUrl, webview.getTitle(), autoPlayMode, webview);

            // autoPlayMode 2 always starts playback, 1 starts it only when fullscreenPending is
            // set, and any other value leaves it unstarted.
            if (autoPlayMode==2 || (autoPlayMode==1&&fullscreenPending) ) {
                videoPlayer.startVideo();
            }

            videoPlayer.setScreenNormal();
            StatUtils.record(activity, 1, webview.getUrl());
            // fullscreenPending is single-use: it is cleared after each mount.
            fullscreenPending = false;
            // The player is wrapped in a LinearLayout and placed at the top-left of the web view's
            // parent, which must be a FrameLayout for the cast to hold.
            FrameLayout parent = (FrameLayout)webview.getParent();
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(screenWidth, videoHeight,0,0);
            LinearLayout playerLayout = new LinearLayout(activity);
            playerLayout.addView(videoPlayer, -1,-1);
            parent.addView(playerLayout,layoutParams);
            webview.setTag("0");
            FeatureFlags.videoPlaying = true;
            // The wrapper is set GONE before animateEnter is called on it.
            playerLayout.setVisibility(View.GONE);
            AnimationUtils.animateEnter(playerLayout);
        } catch (Exception e) {
            // Any failure in mounting leaves videoPlaying false.
            FeatureFlags.videoPlaying = false;
            e.printStackTrace();
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        titleBar.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchScreen != null) {
            // searchScreenOpen follows the search screen's visibility; it is left unchanged until the
            // screen has been created.
            BrowserApplication.searchScreenOpen = searchScreen.getVisibility() == View.VISIBLE;
        }

    }


    /**
     * A non-empty title shows the history view filtered by that title, creating the view once. A
     * null or empty title removes the view through removeHistoryView.
     */
    @Override
    public void searchHistory(String title) {
        if (title != null && !"".equals(title)) {
            historyVisible = true;
            if (historyView == null) {
                historyView = new HistoryView(activity, this);
            }
            historyView.search(title);
            return;
        }
        historyVisible = false;
        if (historyView != null) {
            removeHistoryView();
        }
    }

    @Override
    public void onQrCodeDecoded(String result) {
        // sharePopup is created in showContextMenu and must exist before a result arrives.
        sharePopup.setQrCodeResult(result);
    }

    @Override
    public void onWebViewCreated(WebView webView) {
        ((BrowserWebView) webView).setFragment(this);
    }

    /**
     * Builds a new NavScreen on each call, replacing whatever frameLayout held, over a translucent
     * black cover, and slides it in. navScreenShowing becomes true here and false in showTab. The
     * current tab's thumbnail is updated before the overlay is brought to the front.
     */
    public void showNavScreen() {
        // 如果more菜单显示 先隐藏more菜单
        if (moreMenuBar.isShowing()) {
            moreMenuBar.hide();
        }

        navScreenShowing = true;
        navScreen = new NavScreen(activity, browserController, this);

        frameLayout.removeAllViews();

        frameLayout.addView(navScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setVisibility(View.VISIBLE);
        currentTab.updateThumbnail();
        frameLayout.bringToFront();

        frameLayout.setBackgroundColor(Color.parseColor("#c3000000"));
        showNavAnimation();

    }

    public void showSearchScreen() {
        showSearchScreenAtTab(0);
    }

    /**
     * Creates the search screen once, starting at position. Later calls reuse it, select position
     * and call onShow, and a screen that is already visible is left alone. A HistoryView is
     * discarded when the URL input is empty.
     */
    public void showSearchScreenAtTab(int position) {
        if (isSearchScreenShowing()) {
            return;
        }
        if (searchScreen == null) {
            searchScreen = new NewSearchScreen(activity, browserController, this, position);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(searchScreen, layoutParams);
            rootLayout.bringToFront();
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            searchScreen.setVisibility(View.VISIBLE);
            searchScreen.setVpSelectItem(position);
            searchScreen.onShow();
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
        }
        // 有可能url上有字符,有的话不修改HistoryView
        if (historyView !=null && (titleBar.urlInput.getText().toString() == null || "".equals(titleBar.urlInput.getText().toString()))) {
            rootLayout.removeView(historyView);
            historyView = null;
        }
    }

    public boolean isSearchScreenShowing() {
        return searchScreen != null && searchScreen.getVisibility() == View.VISIBLE;
    }

    /**
     * Counterpart of hideNavAnimated: over 370 ms with deceleration, navScreen slides in from half
     * the screen width and the cover fades from 0.3 to 1. navAnimating is not touched here.
     */
    private void showNavAnimation() {
        ObjectAnimator coverFade = ObjectAnimator.ofFloat(frameLayout, "alpha", 0.3f, 1.0f);
        ObjectAnimator navSlide = ObjectAnimator.ofFloat(navScreen, "x", PrefUtils.getScreenWidth(activity) / 2, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(370);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(coverFade, navSlide);
        set.start();
    }

    /**
     * Requires a mounted player. It collapses the player and animates it out, restoring the share
     * button when the animation ends. videoPlayer keeps its reference.
     */
    public void hideVideoPlayer() {
        videoPlayer.setExpanded(false);
        AnimationUtils.animateHide(videoPlayer, (View) videoPlayer.getParent(), nightModeButton, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureFlags.videoPlaying = false;
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Releases all library players, but only when this UI holds one.
     */
    public void releaseVideo() {
        try {
            if (videoPlayer != null) {
                Jzvd.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseVideoPlayer(boolean enabled) {
        try {
            if (null != videoPlayer) {
                if (enabled) {
                    videoPlayer.setExpanded(false);
                    MyJzvdStd.releaseFrom(getCurrentTab().webView);
                    AnimationUtils.animateHide(videoPlayer, (View) videoPlayer.getParent(), nightModeButton, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                FeatureFlags.videoPlaying = false;
                                if (videoPlayer != null) {
                                    if (videoPlayer.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                                        shareButton.setVisibility(View.VISIBLE);
                                        shareButton.setClickable(true);
                                    } else {
                                        nightModeButton.setVisibility(View.VISIBLE);
                                        nightModeButton.setImageResource(org.adblockplus.libadblockplus.R.drawable.video_play_bottom_bt);
                                        nightModeButton.setClickable(true);
                                    }
                                }
                                videoPlayer = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    MyJzvdStd.releaseFrom(getCurrentTab().webView);
                    FeatureFlags.videoPlaying = false;
                    ((ViewGroup) videoPlayer.getParent()).removeView(videoPlayer);
                    if (videoPlayer != null) {
                        if (videoPlayer.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                            shareButton.setVisibility(View.VISIBLE);
                            shareButton.setClickable(true);
                        } else {
                            nightModeButton.setVisibility(View.VISIBLE);
                            nightModeButton.setImageResource(org.adblockplus.libadblockplus.R.drawable.video_play_bottom_bt);
                            nightModeButton.setClickable(true);
                        }
                    }
                    videoPlayer = null;
                }
                getCurrentTab().webView.loadUrl("javascript:resumeAllVideo();");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks on this listener all take a VideoTaskItem. l, i and j only refresh the player's
     * download state. e and a refresh it and also update the stored task, and f, g and b only
     * update the stored task. c refreshes the state and sends a failure report, while d, h and k
     * do nothing.
     */
    private a downloadListener = new a() {
        @Override
        public void l(VideoTaskItem item) {
            String message = "onDownloadStart: " + item.getFileName();
            updateDownloadState(item);
        }

        @Override
        public void i(VideoTaskItem item) {
            updateDownloadState(item);
        }

        @Override
        public void d(VideoTaskItem item) {

        }

        @Override
        public void e(VideoTaskItem item) {
            String message = "onDownloadSuccess: " + item.getFileName();
            updateDownloadState(item);
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }

        @Override
        public void f(VideoTaskItem item) {
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }

        @Override
        public void g(VideoTaskItem item) {
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }

        @Override
        public void h(VideoTaskItem item) {
        }

        @Override
        public void j(VideoTaskItem item) {
            String message = "onDownloadDefault: " + item.getFileName();
            updateDownloadState(item);
        }

        @Override
        public void k(VideoTaskItem item) {

        }

        @Override
        public void b(VideoTaskItem item) {
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }

        @Override
        public void a(VideoTaskItem item) {
            String message = "onDownloadPause: " + item.getFileName();
            updateDownloadState(item);
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }

        @Override
        public void c(VideoTaskItem item) {
            String message = "onDownloadError: " + item.getFileName();
            updateDownloadState(item);
            //添加后台监控缓存失败信息
            try {
                // Both URLs are encoded as UTF-8. Any failure, such as a null page URL, is only
                // printed.
                String statsUrl = "http://log.stats.example:81/" + "videodownfail?browsertype=" + activity.getPackageName()
                        + "&videourl=" + URLEncoder.encode(item.getUrl(), "utf-8")
                        + "&weburl=" + URLEncoder.encode(browserController.getCurrentTab().webView.getUrl(), "utf-8");
                NewsHttpClient.get(activity, statsUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies a task's state to the player only when the task is for currentVideoUrl. If the table
     * returns -2, the player shows 0, the same mapping as in playVideo; otherwise it shows the
     * item's own state rather than the table's.
     */
    public void updateDownloadState(VideoTaskItem item) {
        if (videoPlayer != null && item != null && downloadDao != null && !TextUtils.isEmpty(currentVideoUrl)
                && currentVideoUrl.equals(item.getUrl())) {
            if (downloadDao != null && downloadDao.queryTaskState(item.getUrl()) == -2) { //没有下载记录
                videoPlayer.setDownloadState(0);
            } else {
                videoPlayer.setDownloadState(item.getTaskState());
            }
        }
    }

}
