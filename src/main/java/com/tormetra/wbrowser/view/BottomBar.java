/*
 * Browser bottom toolbar that inflates bottombar_secondary, keeps the back and forward buttons in
 * step with the current tab, shows the tab count and badges, and routes button clicks to the
 * browser controllers. BrowserController3 supplies the current tab and the browser actions.
 * BrowserLayoutController hosts the bar and owns nightModeButton and shareButton, which
 * updateVideoButton toggles for video and mp3 pages. For the search and navigation screens,
 * BrowserLayoutController is cast to BrowserController2. refresh re-attaches the bar and updates
 * the tab count, updateForTab syncs the buttons with a tab, and applyTheme recolors everything
 * from BrowserApplication.nightMode.
 */
package com.tormetra.wbrowser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import download.cache.data.db.DownloadDbHelper;
import download.cache.data.db.CacheInitializer;

import cn.jzvd.Jzvd;

import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.publiccode.util.AdStatsUtil;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.core.controller.BrowserLayoutController;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.core.controller.BrowserController3;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.FeatureFlags;
import com.tormetra.wbrowser.webViewVideo.VideoDao;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * The bar that appears on the bottom of the browser.
 * This contains the secondary navigational controls for the browser.
 */
@SuppressWarnings("deprecation")
public class BottomBar extends RelativeLayout implements
        View.OnClickListener {
  /**
   * The views work in pairs shown one at a time: firstButton with backButton (video_button), and
   * secondButton with forwardButton (tools_button).
   */
  private View firstButton, secondButton, forwardButton,
      menuButton, reloadButton, backButton, tabsButton;
  private LinearLayout toolbarContainer;
  public ImageView moreMenuIcon;

  /**
   * Holds all seven clickable buttons in inflation order so applyButtonTheme can give each one the
   * same background.
   */
  private List<View> buttons = new ArrayList<>();
  private TextView tabCountText, bottomTitle;
  private BrowserController3 browserController;
  private SharedPreferences prefs;
  private BrowserLayoutController tabActions;
  private BrowserController2 phoneTabController;
  private VideoDao videoDao;
  private boolean titleBarVisible;
  /**
   * The slide animation currently running, if any; cancelTitleBarAnimator cancels it and clears
   * this field.
   */
  private Animator titleBarAnimator;
  private ImageView animationIcon;
  private FrameLayout containerLayout;
  private ImageView sideButton, leftIcon, rightIcon, downIcon, upIcon, tabsIcon;
  public boolean videoMode = false; // Determine whether play button visible or not

  /**
   * This field is static, so it holds the view from whichever BottomBar ran initViews most
   * recently, and that view is shared by every instance.
   */
  public static View noCacheView;
  private boolean noCacheEnabled;
  /**
   * When true, slideIn snaps the bar into place instead of animating, and getEmbeddedHeight
   * returns 0.
   */
  private boolean titleBarLocked;
  /**
   * Set to true by attachToParent. Once set, a later refresh returns early for as long as the bar
   * still has a parent.
   */
  private boolean embedded;
  private boolean skipTitleBarAnimations;
  private Context context;

  /**
   * @param context  the Context for this View
   * @param browserController the main controller
   * @param tabActions the layout controller the bar is attached to
   * @param containerLayout the layout used when the bar is not embedded
   */
  public BottomBar(Context context, final BrowserController3 browserController, BrowserLayoutController tabActions, FrameLayout containerLayout) {
      // Skip over attr constructor
      super(context, null);
    this.context = context;
    this.browserController = browserController;
    this.tabActions = tabActions;
    this.containerLayout = containerLayout;
    // initViews must run after the fields above are assigned, because applyTheme ends by calling
    // browserController.applyReadingStyle.
    initViews();
  }

  private void goBack() {
    // Any error view is hidden and loading is stopped before navigating back, so the current load
    // does not finish over the previous page.
    tabActions.hideErrorView();
    browserController.getCurrentTab().stopLoading();
    browserController.getCurrentTab().goBack();
  }

  private void initViews() {
    LayoutInflater.from(context).inflate(R.layout.bottombar_secondary, this);
    toolbarContainer = findViewById(R.id.bar);
    firstButton = findViewById(R.id.first_button);
    // Each button is added to buttons right after it is found, so the list matches the inflated
    // layout.
    buttons.add(firstButton);
    backButton = findViewById(R.id.video_button);
    buttons.add(backButton);
    secondButton = findViewById(R.id.second_button);
    buttons.add(secondButton);
    forwardButton = findViewById(R.id.tools_button);
    buttons.add(forwardButton);
    menuButton = findViewById(R.id.fifth_button);
    buttons.add(menuButton);
    reloadButton = findViewById(R.id.reload_button);
    buttons.add(reloadButton);
    tabsButton = findViewById(R.id.seventh_button);
    buttons.add(tabsButton);
    tabCountText = findViewById(R.id.tab_number);
    bottomTitle = findViewById(R.id.title_tab);

    moreMenuIcon = findViewById(R.id.btn_more_menu);
    sideButton = findViewById(R.id.side_button);
    noCacheView = findViewById(R.id.textNoCache);
    leftIcon = findViewById(R.id.left_icon);
    rightIcon = findViewById(R.id.right_icon);
    downIcon = findViewById(R.id.v_down);
    upIcon = findViewById(R.id.v_up);
    tabsIcon = findViewById(R.id.seventh_icon);
    animationIcon = findViewById(R.id.add_list_ico);

    backButton.setOnClickListener(this);
    firstButton.setOnClickListener(this);
    forwardButton.setOnClickListener(this);
    secondButton.setOnClickListener(this);
    menuButton.setOnClickListener(this);
    reloadButton.setOnClickListener(this);
    tabsButton.setOnClickListener(this);
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The "noCacheOpen" preference decides at build time whether noCacheView shows; it defaults to
    // hidden.
    noCacheEnabled = prefs.getBoolean("noCacheOpen", false);
    if (noCacheEnabled) {
      noCacheView.setVisibility(View.VISIBLE);
    } else {
      noCacheView.setVisibility(View.GONE);
    }
    // The theme is applied only after every view above has been found, because applyTheme writes
    // to most of them.
    applyTheme();

    SQLiteDatabase db = DownloadDbHelper.getInstance(context).getDatabase();
    if (db == null) {
      // With no download database, the method returns here and skips both CacheInitializer and the
      // badge check below.
      return;
    }
    new CacheInitializer(db, context);
    updateMoreIcon();
  }

  private void updateMoreIcon() {
    // This only ever makes the icon visible; hiding it is left to setDownloadBadgeVisible and the
    // search button.
    if (AppUtils.hasMoreMenuBadge(context)) {
      moreMenuIcon.setVisibility(VISIBLE);
    }
  }

  private ViewGroup.LayoutParams createLayoutParams() {
    // FrameLayout params for containerLayout: full parent width, with the bar's height wrapping
    // its content.
    return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  private void attachToParent() {
    ViewGroup parent = (ViewGroup) this.getParent();
    // A bar that is already embedded and still has a parent is left where it is.
    if (embedded && parent != null) {
      return;
    }

    embedded = true;
    // Turning skip on around slideIn makes it set translation 0 and VISIBLE at once, with no
    // animation. It is turned off again so that later slideIn calls animate.
    setSkipTitleBarAnimations(true);
    slideIn();
    setSkipTitleBarAnimations(false);

    if (parent != null) {
      // A View can have only one parent, so it is detached before being added again; otherwise
      // addView throws IllegalStateException.
      parent.removeView(this);
    }

    if (embedded) {
      this.tabActions.addWebView(this);
    } else {
      this.containerLayout.addView(this, createLayoutParams());
    }
  }

  private void handleVideoTab(Tab tab) {
    // No tab state is touched while a video is fullscreen. Video URLs go to handleVideoPage, and
    // every other page, including the home page, gets refreshState.
    if (AppFlags.isVideoFullscreen()) {
      return;
    }

    if (tab.isHomePage()) {
      tab.refreshState();
    } else if (com.tormetra.wbrowser.webViewVideo.VideoFullscreenHelper.isVideoUrl(tab.getUrl())) {
      tab.handleVideoPage();
    } else {
      tab.refreshState();
    }
  }

  public void playTabAddedAnimation() {
    animationIcon.setVisibility(View.VISIBLE);
    AnimatorSet animatorSet = new AnimatorSet();
    // The scale-up runs twice, 500 ms each because of repeatCount 1. Then both scale-down
    // animators shrink the icon from 1.2 to 0 over 200 ms, so the whole effect takes about 1200
    // ms.
    ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(animationIcon, "scaleX", 0.9f, 1.2f);
    ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(animationIcon, "scaleY", 0.9f, 1.2f);
    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(animationIcon, "scaleX", 1.2f, 0.0f);
    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(animationIcon, "scaleY", 1.2f, 0.0f);
    scaleUpX.setDuration(500);
    scaleUpY.setDuration(500);
    scaleDownX.setDuration(200);
    scaleDownY.setDuration(200);
    scaleUpX.setRepeatCount(1);
    scaleUpY.setRepeatCount(1);
    scaleDownX.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        // INVISIBLE hides the icon but keeps its layout space, so the getAnimotion* positions stay
        // valid.
        animationIcon.setVisibility(View.INVISIBLE);
      }
    });
    animatorSet.setInterpolator(new DecelerateInterpolator());
    // Both scale-down animators are ordered after scaleUpX, so they start together once the two
    // scale-up runs end.
    animatorSet.play(scaleUpX).with(scaleUpY).before(scaleDownX).before(scaleDownY);
    animatorSet.start();
  }

  void cancelTitleBarAnimator(boolean reset) {
    if (titleBarAnimator != null) {
      titleBarAnimator.cancel();
      titleBarAnimator = null;
    }

    if (reset) {
      // Passing reset puts the bar back at its resting position with translation 0.
      setTranslationY(0);
    }
  }

  public int getAnimotionLastLeftPlace() {
    // Adds the reload button's right edge to the icon's left offset, for example 300 + 20 = 320
    // px.
    return reloadButton.getRight() + animationIcon.getLeft();
  }

  public int getAnimotionLastTopPlace() {
    return animationIcon.getTop();
  }

  /**
   * Returns the hidden height while the bar is neither locked nor embedded, 0 otherwise.
   */
  public int getEmbeddedHeight() {
    if (!titleBarLocked && !embedded) {
      return getHiddenHeight();
    }

    return 0;
  }

  private int getHiddenHeight() {
    return 0;
  }

  private int getVisibleTitleHeight() {
    return 0;
  }

  public void refresh() {
    this.attachToParent();
    // The bar is attached first, then the tab count is read fresh from the tab manager.
    this.setTabCount(browserController.getTabManager().getTabCount());
  }

  /**
   * Update the state of the bottom bar
   *
   * @param tab  the currently active tab
   * @param news when true, the video buttons are left unchanged
   */
  public void updateForTab(Tab tab, boolean news) {

    // This runs before the null check, so a null tab still hides nightModeButton and shareButton
    // unless news is set.
    updateVideoButton(tab, news);
    if (tab == null) {
      return;
    }

    if (tab.canGoBack()) {
      // While back is possible, video_button replaces the first button; its click goes back
      // through goBack. AppFlags.canGoBack mirrors this state.
      firstButton.setVisibility(View.GONE);
      backButton.setVisibility(View.VISIBLE);
      AppFlags.canGoBack = true;
    } else {
      AppFlags.canGoBack = false;
      firstButton.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.GONE);
    }

    if (tab.canGoForward()) {
      // tools_button takes over from the second button while forward is possible, and its click
      // calls goForward. AppFlags.canGoForward mirrors this state.
      AppFlags.canGoForward = true;
      secondButton.setVisibility(View.GONE);
      forwardButton.setVisibility(View.VISIBLE);
    } else {
      AppFlags.canGoForward = false;
      secondButton.setVisibility(View.VISIBLE);
      forwardButton.setVisibility(View.GONE);
    }
    tabActions.pauseProgressIfNeeded(tab);
    handleVideoTab(tab);
  }

  @SuppressWarnings("UnusedParameters")
  void slideIn() {
    // The running animation is cancelled without a reset, so the bar keeps its current translation
    // as the starting point.
    cancelTitleBarAnimator(false);

    if (titleBarLocked || skipTitleBarAnimations) {
      setVisibility(VISIBLE);
      setTranslationY(0.0f);
    } else {
      final int visibleHeight = getVisibleTitleHeight();
      float startPos = -getEmbeddedHeight() + visibleHeight;
      if (getTranslationY() != 0) {
        // if the state has changed we need to animate beginning from the
        // current position (in case the previous animation hasn't yet
        // finished)
        startPos = Math.max(startPos, getTranslationY());
      }

      titleBarAnimator = ObjectAnimator.ofFloat(
          this, "translationY", startPos, 0);
      setupTitleBarAnimator(titleBarAnimator);
      titleBarAnimator.start();
    }
    titleBarVisible = true;
  }

  public void setDownloadBadgeVisible(boolean isVisible) {
    if (moreMenuIcon == null) return;
    // The incognito count preference is reset to "0" every time this is called, whether the badge
    // is being shown or hidden.
    PrefUtils.setIncognitoCount(context, "0");
    if (isVisible) {
        moreMenuIcon.setVisibility(View.VISIBLE);
    }
    else {
        moreMenuIcon.setVisibility(View.GONE);
    }
    BottomMoreMenuBar.refreshNoCacheBadge(context);
    // This runs last, so a badge reported by AppUtils.hasMoreMenuBadge makes the icon visible
    // again even after isVisible was false.
    updateMoreIcon();
  }
  public void updateVideoButton(Tab tab, boolean news) {
      if(news)
          return;
    try {
      // videoMode is cleared first, so only the video branch below can leave it true.
      videoMode = false;
      if (tab == null) {
        tabActions.nightModeButton.setVisibility(View.INVISIBLE);
        tabActions.shareButton.setVisibility(View.INVISIBLE);
        return;
      }

      if(tab.isHomePage()) {
        tabActions.nightModeButton.setVisibility(View.INVISIBLE);
        tabActions.shareButton.setVisibility(View.INVISIBLE);
        return;
      }

      // The VideoDao is created lazily, once, from the shared video database.
      if (videoDao == null) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        videoDao = new VideoDao(db, BrowserApplication.getInstance());
      }

      // An id of -1 means the URL has no record, so neither media button is shown.
      if(videoDao.getId(tab.getUrl()) == -1) {
        tabActions.nightModeButton.setVisibility(View.INVISIBLE);
        tabActions.shareButton.setVisibility(View.INVISIBLE);
      } else {
        String type = videoDao.getType(tab.getUrl());
        if( type.contains("mp3") ) {
          // For mp3 entries, shareButton is shown only while no video is playing, and
          // nightModeButton stays hidden.
          if (!FeatureFlags.videoPlaying) {
            tabActions.shareButton.setVisibility(View.VISIBLE);
            tabActions.shareButton.setClickable(true);
          }
          tabActions.nightModeButton.setVisibility(View.INVISIBLE);
        } else {
          videoMode = true;
          tabActions.nightModeButton.setVisibility(View.VISIBLE);
          tabActions.shareButton.setVisibility(View.INVISIBLE);
          // While a video plays, the button shows a different icon and cannot be clicked.
          if (FeatureFlags.videoPlaying) {
            tabActions.nightModeButton.setImageResource(R.drawable.video_icon_bkplay);
            tabActions.nightModeButton.setClickable(false);
          } else {
            tabActions.nightModeButton.setImageResource(R.drawable.video_play_bottom_bt);
            tabActions.nightModeButton.setClickable(true);
          }
        }
      }
    } catch (Exception e) {
      // Any exception thrown above leaves both media buttons hidden.
      tabActions.nightModeButton.setVisibility(View.INVISIBLE);
      tabActions.shareButton.setVisibility(View.INVISIBLE);
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View clicked) {
    if (phoneTabController != null) {
      // Every click first releases video through the phone controller, if one was set with
      // setPhoneUI.
      phoneTabController.releaseVideo();
    }
    switch (clicked.getId()) {
      case R.id.video_button:
        // When Jzvd.backPress() returns true, the press has been used by the player, so no
        // navigation happens.
        if (Jzvd.backPress()) {
          return;
        }

        // While NovelTranscodeState.active is set, both back and forward call setNightMode(true)
        // instead of navigating.
        if (NovelTranscodeState.active) {
          browserController.setNightMode(true);
        } else {
          goBack();
        }
        break;
      case R.id.tools_button:
        if (NovelTranscodeState.active) {
          browserController.setNightMode(true);
        } else {
          tabActions.hideErrorView();
          browserController.getCurrentTab().goForward();
        }
        break;
      case R.id.reload_button:
        // Reload runs in this order: record event 5, hide the more menu, reload, leave reader mode
        // if it is active, then refresh the tab's state.
        AdStatsUtil.recordEvent(context, 5);
        tabActions.hideMoreMenu();
        browserController.getCurrentTab().reload();
        if (NovelTranscodeState.active) {
          browserController.exitReader();
        }
        browserController.getCurrentTab().refreshState();
        break;
      case R.id.fifth_button:
        ((BrowserController2)tabActions).showSearchPage();
        moreMenuIcon.setVisibility(View.GONE);
        break;
      case R.id.seventh_button:
        // The transcode state is set before the nav screen is shown.
        NovelTranscodeState.setState(context, true);
        ((BrowserController2)tabActions).showNavScreen();
        tabActions.hideMoreMenu();
        break;
      // first_button and second_button also come here but match no case, so a click on them only
      // does the video release above.
      default:
        break;
    }
  }

  private void applyButtonTheme() {
    TypedValue buttonTheme = new TypedValue();
    TypedValue barTheme = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // The third argument resolves references, so resourceId holds the final drawable or color
    // resource.
    theme.resolveAttribute(R.attr.bottomButtonTheme, buttonTheme, true);
    theme.resolveAttribute(R.attr.bottomBarTheme, barTheme, true);

    for (View button : buttons) {
      button.setBackgroundResource(buttonTheme.resourceId);
    }

    toolbarContainer.setBackgroundResource(barTheme.resourceId);
  }

  public void applyTheme() {
    applyButtonTheme();

    // Two fixed palettes for icons and text, chosen by nightMode.
    if(BrowserApplication.nightMode) {
      bottomTitle.setBackgroundColor(Color.parseColor("#23262B"));
      rightIcon.setImageResource(R.drawable.ic_go_forward);
      leftIcon.setImageResource(R.drawable.ic_go_back_black);
      upIcon.setImageResource(R.drawable.scroll_up_icon);
      downIcon.setImageResource(R.drawable.scroll_down_icon_black);
      tabsIcon.setBackgroundResource(R.drawable.image_ic_home_black);
      sideButton.setBackgroundResource(R.drawable.bk_ic_back_black);
      tabCountText.setBackgroundResource(R.drawable.bk_tab_number_black);
      tabCountText.setTextColor(Color.parseColor("#999999"));
      noCacheView.setBackgroundResource(R.drawable.incognito_tab_n_bk);
    } else {
      bottomTitle.setBackgroundColor(Color.parseColor("#DADADA"));
      rightIcon.setImageResource(R.drawable.ic_go_forward);
      leftIcon.setImageResource(R.drawable.ic_go_back);
      upIcon.setImageResource(R.drawable.scroll_up_icon);
      downIcon.setImageResource(R.drawable.scroll_down_icon);
      tabsIcon.setBackgroundResource(R.drawable.bk_white_home_page);
      sideButton.setBackgroundResource(R.drawable.bk_ic_back);
      tabCountText.setBackgroundResource(R.drawable.bk_tab_number);
      tabCountText.setTextColor(Color.parseColor("#222222"));
      noCacheView.setBackgroundResource(R.drawable.incognito_tab_n);
    }

    // This call needs browserController, which the constructor assigns before initViews.
    this.browserController.applyReadingStyle();
  }

  public void setPhoneUI(BrowserController2 ui) {
    // Stays null until this is called, and onClick skips the video release while it is null.
    phoneTabController = ui;
  }

  void setSkipTitleBarAnimations(boolean skip) {
    this.skipTitleBarAnimations = skip;
  }

  public void setTabCount(int count) {
    tabCountText.setText(String.valueOf(count));
  }

  void setupTitleBarAnimator(Animator animator) {
    animator.setInterpolator(new DecelerateInterpolator(2.5f));
    // Every slide uses 200 ms with a DecelerateInterpolator of factor 2.5, so the bar starts fast
    // and eases into place.
    animator.setDuration(200);
  }
}
