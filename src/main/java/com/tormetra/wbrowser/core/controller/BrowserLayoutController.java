/*
 * Builds and drives the browser's main screen: the constructor inflates the layout into the
 * activity's content frame, looks up its containers, creates the title bar, bottom bar and
 * more-menu, and adds the reader fragment that hosts tab views. attachTab hands a tab's
 * ViewFlipper to that fragment and then refreshes the title, progress and stale-tab state, while
 * the other BrowserUi callbacks show or hide the toolbar, bottom bar, mask, error view and page
 * progress. A global layout listener infers the soft keyboard from the visible display frame; it
 * adds or removes the quick-input and copied-text strips and pushes the bottom bar out of sight.
 * Video full screen runs from onShowCustomView to exitCustomView, with left and right touch areas
 * adjusting brightness and volume through the shared savedBrightnessLevel and savedVolume
 * baselines, which are reset to -1 on each finger lift.
 */
package com.tormetra.wbrowser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ld.error.view.ErrorView;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.publiccode.util.ScreenUtils;
import com.tormetra.publiccode.view.ConfirmDialog;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserUtils;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.entity.TitleEnum;
import com.tormetra.wbrowser.tips.TipManager;
import com.tormetra.wbrowser.utils.AnimUtils;
import com.tormetra.wbrowser.utils.AnimationUtils;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.ThemeManager;
import com.tormetra.wbrowser.view.BottomBar;
import com.tormetra.wbrowser.view.BottomMoreMenuBar;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.InputQuickView;
import com.tormetra.wbrowser.view.MyNestedScrollParent;
import com.tormetra.wbrowser.view.PageProgressView;
import com.tormetra.wbrowser.view.Point;
import com.tormetra.wbrowser.view.PointEvaluator;
import com.tormetra.wbrowser.view.TitleBar;
import com.tormetra.wbrowser.view.TopCopyView;
import com.tormetra.wbrowser.webViewVideo.VideoDao;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;

import java.util.List;

/**
 * Abstract base for the browser UI; subclasses inherit all of the view wiring done in the
 * constructor, which assumes the given activity is a FragmentActivity.
 */
public abstract class BrowserLayoutController implements BrowserUi {
    /**
     * Created at the end of the constructor; onShareClick uses it to map the current page URL to a
     * stored video URL.
     */
    private VideoDao historyDao = null;
    public ImageView nightModeButton;
    public ImageView shareButton;
    /**
     * Last measured gap between the display height and the visible frame bottom; the layout
     * listener reacts only when this value changes.
     */
    private int keyboardHeight = 0;
    //进度条
    protected PageProgressView pageProgressView;
    protected RelativeLayout maskLayout;
    protected RelativeLayout topCopyLayer;
    /**
     * Tab whose views are currently attached; set only by attachTab and null until the first tab
     * is attached.
     */
    protected Tab currentTab;
    protected FrameLayout frameLayout;
    /**
     * Reader fragment that receives each attached tab's ViewFlipper; added to the
     * fiction_webview_parent container in the constructor.
     */
    protected FictionReaderFragment tabFragment;
    protected RelativeLayout rootLayout;
    protected TitleBar titleBar;
    protected FrameLayout bottomMenuContainer;
    protected BottomBar bottomBar;
    protected BottomMoreMenuBar moreMenuBar;
    protected TipManager tipManager;
    public Activity activity;
    public ThemeManager themeManager;
    FrameLayout toolbarContainer;
    /**
     * 错误提示
     */
    protected ErrorView errorView;
    protected FrameLayout webViewContainer;
    RelativeLayout topContainer;
    RelativeLayout bottomContainer;
    TabManager tabManager;
    /**
     * Source of the tab manager and of the current tab used in the toolbar animations.
     */
    BrowserController3 controller;
    private MyNestedScrollParent nestedScrollParent;
    private ImageView flyIcon;
    private RelativeLayout volumeLayout;
    private RelativeLayout brightnessLayout;
    private RelativeLayout tipLayout;
    private FragmentManager fragmentManager;
    private View dimView;
    private FrameLayout contentFrame;
    private InputMethodManager inputMethodManager;
    private View focusView;
    private InputQuickView inputQuickView;
    private TopCopyView topCopyView;
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Start of the tab-fly animation, taken from the last touch point on a BrowserWebView.
     */
    private Point flyStartPoint;
    /**
     * Rebuilt on every startFlyAnimation call, so each run uses fresh start and end points.
     */
    private ValueAnimator flyAnimator;
    private FrameLayout leftTouchArea;
    private FrameLayout rightTouchArea;
    private GestureDetector leftGestureDetector;
    private GestureDetector rightGestureDetector;
    private ProgressBar volumeProgress;
    private ProgressBar brightnessProgress;
    private LinearLayout fullscreenLayout;
    /**
     * Window brightness captured when a custom view is shown, so exitCustomView can undo the
     * brightness gestures.
     */
    private float savedBrightness;
    /**
     * Callback of the custom view now on screen; exitCustomView reports the view as hidden through
     * it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Visible-frame height from the last accepted keyboard check; zero means nothing has been
     * measured yet.
     */
    private int lastVisibleHeight;

    /**
     * Everything here must run in order: the layout is inflated before any findViewById, and
     * dimView and moreMenuBar exist before addQuickViews adds them to their containers.
     */
    public BrowserLayoutController(Activity activity, BrowserController3 controller) {
        String aboutUrl = "http://host.example/about/" + AppFlags.aboutPageId + ".html";
        this.activity = activity;
        this.controller = controller;
        tabManager = controller.getTabManager();
        themeManager = new ThemeManager(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        contentFrame =
                activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentFrame.setBackgroundResource(R.drawable.browser_background);
        // Inflating into contentFrame attaches the layout at once, so every later lookup searches
        // contentFrame.
        LayoutInflater.from(activity).inflate(R.layout.activity_fiction, contentFrame);
        fullscreenContainer = contentFrame.findViewById(R.id.fullscreen_container);
        topContainer = contentFrame.findViewById(R.id.top_container);
        bottomContainer = contentFrame.findViewById(R.id.bottom_container);
        toolbarContainer = contentFrame.findViewById(R.id.toolbar_container);
        nestedScrollParent = contentFrame.findViewById(R.id.nestedScrollParent);
        flyIcon = contentFrame.findViewById(R.id.iv_fly_icon);
        // Page type 0 is taken as the home page and any other value as a web page, which also
        // refreshes the tab's page state; the more menu is closed after either change.
        nestedScrollParent.setOnChangePageCallback(new MyNestedScrollParent.OnChangePageCallback() {
            @Override
            public void onChangePage(int currentPageType) {
                if (currentPageType == 0) {
                    controller.getCurrentTab().onHomePageSelected();
                } else {
                    controller.getCurrentTab().onWebPageSelected();
                    controller.getCurrentTab().refreshPageState();
                }
                hideMoreMenu();
            }
        });
        // Toolbar show and hide requests from the scroll parent are routed to onToolbarShowHide,
        // which applies the reader and transcode checks.
        nestedScrollParent.setOnShowHideAnimationCallback(
                (visibility) -> onToolbarShowHide(visibility));
        volumeLayout = contentFrame.findViewById(R.id.volume_layout);
        brightnessLayout = contentFrame.findViewById(R.id.brightness_layout);
        tipLayout = contentFrame.findViewById(R.id.tip_layout);
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTip();
            }
        });
        // The cast requires the hosting activity to be a FragmentActivity; any other Activity
        // throws ClassCastException here.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        tabFragment = FictionReaderFragment.newInstance(controller);
        // commit() only schedules the transaction, so the fragment is attached later on the main
        // thread, not by the time this line returns.
        fragmentManager.beginTransaction().add(R.id.fiction_webview_parent, tabFragment).commit();

        webViewContainer = contentFrame.findViewById(R.id.webview_parent);
        frameLayout = contentFrame.findViewById(R.id.cover_layout);
        rootLayout = contentFrame.findViewById(R.id.main_rl_layout);
        // The left area adjusts brightness and the right area adjusts volume; these detectors
        // receive events only after onShowCustomView installs touch listeners on those areas.
        leftGestureDetector = new GestureDetector(activity, new BrightnessGestureListener(activity));
        rightGestureDetector = new GestureDetector(activity, new VolumeGestureListener(activity));
        leftTouchArea = contentFrame.findViewById(R.id.left_touch_area);
        rightTouchArea = contentFrame.findViewById(R.id.right_touch_area);
        fullscreenContainer = contentFrame.findViewById(R.id.fullscreen_container);
        fullscreenLayout = contentFrame.findViewById(R.id.fullscreen_layout);
        volumeProgress = contentFrame.findViewById(R.id.volume_progress);
        brightnessProgress = contentFrame.findViewById(R.id.brightness_progress);
        // A maximum of 100 lets both indicators take a percentage directly as their progress.
        brightnessProgress.setMax(100);
        volumeProgress.setMax(100);
        dimView = new TextView(activity);
        dimView.setBackgroundColor(Color.parseColor("#50000000"));
        dimView.setLayoutParams(createFullScreenLayoutParams());
        dimView.setVisibility(View.GONE);

        // Title and bottom bars are built against toolbarContainer and get this controller so they
        // can call back into it.
        titleBar = new TitleBar(activity, controller, this, toolbarContainer);
        bottomMenuContainer = (FrameLayout) this.contentFrame.findViewById(R.id.bottom_menu_container);
        bottomBar = new BottomBar(activity, controller, this, toolbarContainer);
        moreMenuBar = new BottomMoreMenuBar(activity, controller, this);
        moreMenuBar.setAlphaView(dimView);

        // dimView and moreMenuBar must already exist here; the menu then starts hidden.
        addQuickViews();
        moreMenuBar.setVisibility(View.GONE);
        addTitleBar(titleBar);
        tipManager = TipManager.getInstance();
        pageProgressView = contentFrame.findViewById(R.id.pageProgress);
        maskLayout = contentFrame.findViewById(R.id.mask_layout);
        topCopyLayer = contentFrame.findViewById(R.id.top_copy_layer);
        // Tapping the mask hides the page controls, restores the 48 offset, hides the bottom bar,
        // and then turns the browser mode on or refreshes it if it is already on.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BrowserWebView webView = currentWebView();
                // No current tab or no web view means the mask stays as it is.
                if (webView == null) {
                    return;
                }
                webView.hideControls();
                setBottomOffset(false);
                hideBottomBar();
                if (!BrowserUtils.isModeEnabled()) {
                    BrowserUtils.enableMode(activity);
                } else {
                    BrowserUtils.refreshBrowserState(activity);
                }
                maskLayout.setVisibility(View.GONE);
                // Clearing this flag lets updateProgress, onLoadStarted and onLoadFinished drive
                // the page progress view while full-screen mode is on.
                BrowserApplication.analyticsEnabled = false;
            }
        });


        leftGestureDetector = new GestureDetector(activity, new BrightnessGestureListener(activity));
        rightGestureDetector = new GestureDetector(activity, new VolumeGestureListener(activity));
        webViewContainer = contentFrame.findViewById(R.id.webview_parent);
        bottomMenuContainer = (FrameLayout) this.contentFrame.findViewById(R.id.bottom_menu_container);
        leftTouchArea = contentFrame.findViewById(R.id.left_touch_area);
        rightTouchArea = contentFrame.findViewById(R.id.right_touch_area);
        fullscreenContainer = contentFrame.findViewById(R.id.fullscreen_container);
        fullscreenLayout = contentFrame.findViewById(R.id.fullscreen_layout);
        volumeProgress = contentFrame.findViewById(R.id.volume_progress);
        brightnessProgress = contentFrame.findViewById(R.id.brightness_progress);
        brightnessProgress.setMax(100);
        volumeProgress.setMax(100);

        frameLayout = contentFrame.findViewById(R.id.cover_layout);
        errorView = contentFrame.findViewById(R.id.errorView);
        contentFrame.findViewById(R.id.error_frame);
        // This dim view replaces the one created earlier in the field, and it is the one handed to
        // moreMenuBar on the following lines.
        dimView = new TextView(activity);
        dimView.setBackgroundColor(Color.parseColor("#64000000"));
        dimView.setLayoutParams(createFullScreenLayoutParams());
        dimView.setVisibility(View.GONE);

        bottomBar = new BottomBar(activity, controller, this, toolbarContainer);
        moreMenuBar = new BottomMoreMenuBar(activity, controller, this);
        moreMenuBar.setAlphaView(dimView);
        addQuickViews();
        moreMenuBar.setVisibility(View.GONE);
        FrameLayout toolView = contentFrame.findViewById(R.id.tool_view);
        tipManager = TipManager.getInstance();
        // From here on, every layout pass of the content frame rechecks the keyboard state.
        listenKeyboard(contentFrame);
        // Creates the quick-input and copied-text views; hideTopCopy later drops them and
        // showKeyboardView builds them again on demand.
        initInputViews();
        // Retry reloads the attached tab, so it needs attachTab to have run first.
        errorView.setErrorListener(new ErrorView.ErrorListener() {
            @Override
            public void onRetry() {
                getCurrentTab().reload();
            }
        });
        // The night-mode button's click goes to onShareClick, which loads a stored video URL for
        // the current page.
        nightModeButton = (ImageView) contentFrame.findViewById(R.id.night_mode_button);
        shareButton = (ImageView) contentFrame.findViewById(R.id.share_button);
        nightModeButton.setOnClickListener(v -> onShareClick(v));
        // The video DAO reads from the app-wide database held by the DatabaseHelper singleton.
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getDatabase();
        historyDao = new VideoDao(sqLiteDatabase, BrowserApplication.getInstance());
    }

    /**
     * dimView covers the toolbar container at full size, and the more menu is pinned to the bottom
     * of the bottom-menu container.
     */
    private void addQuickViews() {
        toolbarContainer.addView(dimView);
        bottomMenuContainer.addView(moreMenuBar, createBottomLayoutParams());
    }

    private void addTitleBar(View titleBar) {
        topContainer.addView(titleBar);
    }

    /**
     * Attach the given tab to the content view.
     *
     * @param tab the WebView of the tab will be attached.
     */
    protected void attachTabView(Tab tab) {
        // A null tab is ignored, so the fragment keeps whatever flipper it already had.
        if (tab == null) {
            return;
        }
        ViewFlipper viewFlipper = tab.getViewFlipper();
        // The tab's content is shown by lending its ViewFlipper to the reader fragment rather than
        // adding it here.
        tabFragment.setFlipper(viewFlipper);
    }

    /**
     * Reloads the tab if its hash code is in the stored stale list and removes it from that list.
     */
    private void closeStaleTabs(Tab tab) {
        // Stale tabs are stored by the decimal text of hashCode; a tab whose hashCode is 12345
        // matches the entry "12345", is reloaded, and the list is saved again without that entry.
        List<String> stales = PrefUtils.getStaleTabIds(activity);
        if (stales.size() > 0) {
            for (int i = 0; i < stales.size(); i++) {
                if (("" + tab.hashCode()).equals(stales.get(i))) {
                    tab.reload();
                    stales.remove("" + tab.hashCode());
                    PrefUtils.saveStaleTabIds(activity, stales);
                }
            }
        }
    }

    /**
     * For a visible frame with top 63 and bottom 1200, this returns 1137, meaning the visible
     * height below the status bar.
     */
    private int visibleFrameHeight(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        //rBottom显示出来的rootView的可视区域,top是状态栏高度(一般是以rootView的左上角为坐标原点)
        return r.bottom - r.top;
    }

    /**
     * Both views are new each time, so the listeners below must be reattached whenever this runs
     * again.
     */
    private void initInputViews() {
        inputQuickView = new InputQuickView(activity);
        topCopyView = new TopCopyView(activity);
        topCopyView.setOnButtonClickListener(new TopCopyView.OnButtonClickListener() {
            @Override
            public void onButtonClick(String word) {
                // An empty word does nothing, and so does a word of one or two characters.
                if (!word.isEmpty()) {
                    if (word.length() < 3) {

                    } else {
                        // For "abcdef" the prefix is "ab" and the suffix is "def", taken from
                        // index 3 to the end.
                        String prefix = word.substring(0, 2);
                        String suffix = word.substring(3, word.length());
                        titleBar.fillCopiedText(prefix, suffix);
                    }
                }
            }
        });
        inputQuickView.setOnButtonClickListener(new InputQuickView.SuggestionClickListener() {

            @Override
            public void onSuggestionClick(String url) {
                // The tapped suggestion is passed to the title bar's input as typed text.
                titleBar.inputQuickText(url);
            }
        });
    }

    /**
     * Setting the baselines to -1 makes the next brightness or volume gesture read the current
     * level again instead of adding to an old one.
     */
    private void hideSideIndicators() {
        savedVolume = -1;
        savedBrightnessLevel = -1.0f;
        volumeLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
    }

    private FrameLayout.LayoutParams createBottomLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private FrameLayout.LayoutParams createFullScreenLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Guarded on inputQuickView, so a second call does nothing; topCopyView is dropped together
     * with it, and showKeyboardView recreates both.
     */
    private void hideTopCopy() {
        if (inputQuickView != null) {
            inputQuickView.hide();
            topCopyView.dismiss();
            rootLayout.removeView(inputQuickView);
            topCopyLayer.removeView(topCopyView);
            inputQuickView = null;
            topCopyView = null;
            topCopyLayer.setVisibility(View.GONE);

            // Returns the root layout's top offset to 48 after a 96 set by showKeyboardView.
            AnimUtils.setTopOffset(rootLayout, 48);
        }
    }

    /**
     * Builds, but does not start, the animator: it begins 20dp above the last web-view touch, ends
     * at the bottom bar's last left place 58dp above the screen bottom, and uses a control point
     * halfway across and 100dp above the start. With one px per dp, a touch at (300,820), an end x
     * of 500 and a screen height of 1920 give start (300,800), end (500,1862) and control
     * (400,700).
     */
    private void animateFlyToTabs() {
        int[] iconLocationInWindow = new int[2];
        flyIcon.getLocationInWindow(iconLocationInWindow);

        flyStartPoint = new Point((int) BrowserWebView.touchX,
                (int) BrowserWebView.touchY - AppUtils.dp2px(20));

        Point endPoint = new Point(this.bottomBar.getAnimotionLastLeftPlace(),
                ScreenUtils.getScreenHeight(activity) - AppUtils.dp2px(58));

        Point controlPoint = new Point(
                (flyStartPoint.x + endPoint.x) / 2,
                flyStartPoint.y - AppUtils.dp2px(100)
        );

        flyAnimator = ValueAnimator.ofObject(new PointEvaluator(controlPoint),
                flyStartPoint, endPoint);
        flyAnimator.setDuration(600);
        // Each frame moves the icon to the point produced by PointEvaluator.
        flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Point currentPoint = (Point) animation.getAnimatedValue();
                flyIcon.setX(currentPoint.x);
                flyIcon.setY(currentPoint.y);
                String scaleText = "" + currentPoint.scale;
            }
        });
        flyAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // After landing, the icon is hidden, the tab count is refreshed from the tab manager,
            // and the bottom bar plays its tab-added effect.
            @Override
            public void onAnimationEnd(Animator animation) {
                flyIcon.setVisibility(View.GONE);
                updateTabCount();
                bottomBar.playTabAddedAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    /**
     * Keyboard state comes from the visible display frame because nothing here receives keyboard
     * events directly.
     */
    private void listenKeyboard(View container) {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            //当键盘弹出隐藏的时候会 调用此方法。
            @Override
            public void onGlobalLayout() {
                final int screenHeight = activity.getWindowManager()
                        .getDefaultDisplay().getHeight();
                final Rect rect = new Rect();
                container.getWindowVisibleDisplayFrame(rect);
                // A display height of 1920 and a visible bottom of 1100 give 820, read as an open
                // keyboard; a bottom back at 1920 gives 0, read as closed.
                int heightDifference = screenHeight - rect.bottom;
                // The strips change only on a new difference, so repeated layout passes with the
                // keyboard still open do not rebuild them.
                if (heightDifference != keyboardHeight) {
                    keyboardHeight = heightDifference;
                    if (keyboardHeight > 0) {
                        showKeyboardView();
                    } else {
                        hideTopCopy();
                    }
                }
                // Runs on every layout pass whatever the keyboard branch did; its own baseline
                // decides whether anything moves.
                adjustBottomForKeyboard(container);

            }
        };

        container.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Any failure, including a null focusView, is caught and printed, so the keyboard may simply
     * stay open.
     */
    private void hideKeyboard2() {
        try {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visibility 0 asks for the toolbar to be shown and any other value asks for it to be hidden;
     * nothing moves while novel transcoding is on.
     */
    private void onToolbarShowHide(int visibility) {
        if (NovelTranscodeState.enabled) {
            return;
        }
        setTopMargin(0); // a page the reader left gives the bar's place back
        if (visibility == 0) {//显示顶部工具栏
            // The tab's hidden-toolbar flag is updated before the animation, even when reader mode
            // skips the show animation.
            currentTab.setToolbarHidden(false);
            //如果不是阅读模式
            if (!getCurrentTab().isReaderMode()) {
                AnimUtils.showTopBar(nestedScrollParent, topContainer, 300);
            }

        } else {//即将显示隐藏顶部工具栏
            currentTab.setToolbarHidden(true);
            AnimUtils.hideTopBar(nestedScrollParent, topContainer, 300, controller.getCurrentTab(), false);
        }
        // In video mode the night-mode button is faded in while the toolbar hides and faded out
        // while it shows.
        if (bottomBar != null && bottomBar.videoMode) {
            AnimationUtils.animateVisibility(nightModeButton, visibility != 0);
        }
    }

    /**
     * Turns video on in the UI, asks the DAO for the video URL saved for the current page URL, and
     * loads that URL in the current tab; any exception is printed and the page is left as is.
     */
    private void onShareClick(View v) {
        try {
            controller.getUi().setVideoEnabled(true);
            String urlStr = historyDao.getVideoUrl(controller.getCurrentTab().getUrl());
            controller.getCurrentTab().loadUrl(urlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the remembered focusView; with a null focus view the failure is caught and printed.
     */
    private void showKeyboard() {
        try {
            inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped in full-screen mode; the first call only records a baseline, and later calls act
     * only when the visible height has changed.
     */
    private void adjustBottomForKeyboard(View container) {
        if (BrowserApplication.fullscreenMode) {
            return;
        }
        int visibleFrameHeight = visibleFrameHeight(container);
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleFrameHeight;
        } else if (visibleFrameHeight == lastVisibleHeight) {
            return;
        } else {
            // The threshold is a quarter of the root height: with a root of 2000 and a visible
            // height of 1200, diff is 800 (at least 500), so the bar is pushed 48dp below the
            // screen; a later height of 1900 gives diff 100, but its change of 700 still passes,
            // so the margin returns to 0.
            int diff = container.getRootView().getHeight() - visibleFrameHeight;
            int size = container.getRootView().getHeight();
            if (diff >= (size / 4) || Math.abs(visibleFrameHeight - lastVisibleHeight) >= (size
                    / 4)) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar
                        .getLayoutParams();
                if (diff >= (size / 4)) {
                    params.bottomMargin = -AppUtils.dp2px(48);
                } else {
                    params.bottomMargin = AppUtils.dp2px(0);
                }
                bottomBar.setLayoutParams(params);
                // The baseline moves only when a threshold is met, so smaller shifts keep being
                // compared with the older height.
                lastVisibleHeight = visibleFrameHeight;
            } else {
                return;
            }
        }
    }

    /**
     * Detach the given tab from the content view.
     *
     * @param tab the WebView of the tab will be detached.
     */
    private void detachTabView(Tab tab) {
        // Callers pass a non-null tab; the flipper is removed from the reader fragment, leaving
        // the tab itself untouched.
        ViewFlipper viewFlipper = tab.getViewFlipper();
        tabFragment.removeFlipper(viewFlipper);
    }

    /**
     * Return the WebView of the current tab.
     *
     * @return the WebView of the current tab or null if no one.
     */
    private BrowserWebView currentWebView() {
        // Reads the tab manager's current tab rather than the currentTab field, so it can differ
        // before attachTab has run for a new tab.
        Tab tab = tabManager.getCurrentTab();
        if (tab == null) {
            return null;
        }
        BrowserWebView webView = (BrowserWebView) tab.getWebView();
        return webView;
    }

    /**
     * Returns at once if the bar is already visible; otherwise it becomes visible at the start and
     * its bottom margin goes from -48dp to 0 over 10 ms.
     */
    public void showBottomBar() {
        if (this.bottomBar != null && this.bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(AppUtils.dp2px(48), 0);
        valueAnimator.setDuration(10);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar
                        .getLayoutParams();
                params.bottomMargin = -animatedValue;
                bottomBar.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.start();
    }

    /**
     * hideTopCopy may have nulled either view, so both are rebuilt before use.
     */
    private void showKeyboardView() {
        if (inputQuickView == null || topCopyView == null) {
            initInputViews();
        }
        // Each view is removed before it is added back, because adding a view that already has a
        // parent throws IllegalStateException.
        topCopyLayer.removeView(topCopyView);
        // Checked before the strip is shown, so an empty clipboard keeps the strip away.
        boolean sign = topCopyView.hasCopiedText();

        rootLayout.removeView(inputQuickView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );

        rootLayout.addView(inputQuickView, layoutParams);
        // The copied-text strip appears only when text is present and searchScreenOpen is set. The
        // flag is cleared right after, so the strip shows once per setting. The offset is 96 while
        // the strip is up; hideTopCopy returns it to 48.
        if (sign && BrowserApplication.searchScreenOpen) {
            topCopyLayer.setVisibility(View.VISIBLE);
            topCopyLayer.addView(topCopyView, layoutParams);
            AnimUtils.setTopOffset(rootLayout, 96);
        }
        BrowserApplication.searchScreenOpen = false;

    }

    @Override
    public void hideMenu() {
        // Returning the title bar to URL-input mode is this class's way of hiding the menu;
        // stopLoading makes the same call.
        titleBar.switchMode(TitleEnum.INPUTURL, 1);
    }

    /**
     * A null tab is ignored; otherwise the previous tab is detached only if it differs, the new
     * tab is stored before its views are attached, and the title bar is raised over them.
     */
    @Override
    public void attachTab(Tab tab) {
        if (tab == null) {
            return;
        }
        Tab currentTab = this.currentTab;
        if (tab != currentTab && currentTab != null) {//释放视图
            detachTabView(currentTab);
        }
        this.currentTab = tab;
        attachTabView(tab);
        titleBar.bringToFront();

        // The UI updates and the stale check all run against the tab that was just attached.
        updateFromTab(tab);
        updateProgress(tab);
        closeStaleTabs(this.currentTab);
        // The application-wide reader flag follows the attached tab, so it changes on every tab
        // switch.
        BrowserApplication.readerMode = tab.isReaderMode();
    }

    /**
     * Adds the view straight to the web-view container, bypassing the reader fragment.
     */
    public void addWebView(View view) {
        this.webViewContainer.addView(view);
    }

    /**
     * Only the foreground tab updates the UI; the title bar shows progress for pages other than
     * home, while the page progress view shows it only in full-screen mode with analytics off and
     * progress display on, and is hidden otherwise.
     */
    @Override
    public void updateProgress(Tab tab) {
        int progress = tab.getLoadProgress();
        if (tab.isForeground()) {
            if (!tab.isHomePage()) {
                titleBar.setProgress(progress);
            }
            if (BrowserApplication.fullscreenMode && !BrowserApplication.analyticsEnabled
                    && BrowserUtils.isProgressVisible()) {
                pageProgressView.setProgress(progress);
            } else {
                pageProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing changes without a web view or a URL, an empty title falls back to the URL, and only
     * a foreground tab updates the title bar.
     */
    @Override
    public void updateTitle(Tab tab) {
        WebView webview = tab.getWebView();
        if (webview == null) {
            return;
        }
        String url = webview.getUrl();
        String title = webview.getTitle();
        if (url == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = url;
        }

        if (tab.isForeground()) {
            // Error pages and pages marked urlAsTitle show a display title built from the URL;
            // pages under the home URL show one built from the page title; the rest show the raw
            // title.
            if (tab.getPageState().hasError || tab.getPageState().urlAsTitle) {
                String urlTitle = AppUtils.getDisplayTitle(activity, url);
                titleBar.setUrlTitle(urlTitle);
            } else {
                if (url.contains(AppUtils.getHomeUrl())) {
                    String urlTitle = AppUtils.getDisplayTitle(activity, title);
                    titleBar.setUrlTitle(urlTitle);
                } else {
                    titleBar.setUrlTitle(title);
                }
            }
        }
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Public entry point so callers can release a tab's flipper from the reader fragment.
     */
    public void releaseTabView(Tab tab) {
        detachTabView(tab);
    }

    /**
     * Writes straight into the title bar's URL field without changing the title bar mode.
     */
    @Override
    public void showUrl(String url) {
        TitleBar titleBar = this.titleBar;
        titleBar.urlInput.setText(url);
    }

    /**
     * true clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and lets the window draw the system
     * bar background; false sets both flags and, on Lollipop and later, a translucent status bar.
     * onShowCustomView passes false and exitCustomView passes true.
     */
    public void setFullScreen(boolean isFullScreen) {
        final int currentApiVersion = Build.VERSION.SDK_INT;
        final WindowManager.LayoutParams attrs = this.activity.getWindow().getAttributes();
        if (isFullScreen) {
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = this.activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            // ANDing with the complement clears only the fullscreen bit and keeps every other
            // window flag.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.activity.getWindow().setAttributes(attrs);
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams
                    .FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams
                        .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.activity.getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.activity.getWindow().setAttributes(attrs);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void showTabLimitToast() {
        // Uses the activity's context, so the toast text follows its resources and locale.
        Toast.makeText(activity, activity.getString(R.string.home_wait), Toast.LENGTH_SHORT)
                .show();
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    /** Whether a web page, not the home page, is showing; false before the first tab. */
    public boolean isWebPage() {
        return currentTab != null && !currentTab.isHomePage();
    }

    /**
     * A non-null view becomes the remembered focus, with inputQuickView as the fallback; the
     * keyboard is hidden only while the quick view is visible, and runOnUiThread runs the call at
     * once if already on the UI thread.
     */
    @Override
    public void hideKeyboardFrom(View view) {
        if (view != null) {
            focusView = view;
        }
        if (focusView == null) {
            focusView = inputQuickView;
        }
        if (inputQuickView != null && inputQuickView.getVisibility() == View.VISIBLE && inputMethodManager != null) {
            activity.runOnUiThread(() -> hideKeyboard2());
        }
    }

    @Override
    public void updateTitleBar(Tab tab, int progress) {
        // Background tabs never change the title bar, whatever progress is passed.
        if (!tab.isForeground()) {
            return;
        }
        titleBar.updateFromTab(tab);
    }

    /**
     * False while the fragment transaction from the constructor is still pending, as well as after
     * the fragment is hidden.
     */
    public boolean isTabFragmentVisible() {
        return tabFragment.isVisible();
    }

    /**
     * Reads the attached tab field, unlike currentWebView, which asks the tab manager.
     */
    WebView getWebView() {
        Tab tab = this.currentTab;
        if (tab != null) {
            return tab.getWebView();
        }
        return null;
    }

    /**
     * Back hides the page controls and the bottom bar; with no web view it does nothing.
     */
    @Override
    public void onBackPressed() {
        final BrowserWebView webView = currentWebView();
        if (webView == null) {
            return;
        }
        webView.hideControls();
        hideBottomBar();
    }

    @Override
    public void restoreHomeFragment(Tab tab) {
        // Home fragments are looked up by the tag "home" plus the tab's hashCode; if none is
        // found, null is set on the tab.
        Fragment applicationFragment =
                fragmentManager.findFragmentByTag("home" + tab.hashCode());
        tab.setHomeFragment(applicationFragment);
    }

    /**
     * A zero duration shows the toolbar at once, and the zero margin gives back any space
     * toggleToolbar took from it.
     */
    public void showToolbarNow() {
        AnimUtils.showTopBar(nestedScrollParent, topContainer, 0);
        setTopMargin(0);
    }

    /**
     * True from onShowCustomView until exitCustomView removes the view.
     */
    boolean hasCustomView() {
        return customView != null;
    }

    @Override
    public void scrollReaderPage(int direction) {
        tabFragment.scrollPage(direction);
    }

    @Override
    public void setTopContainerVisibility(int visibility) {
        // 0 shows the container and any other value hides it; hideTopBar then runs in either case.
        if (visibility == 0) {
            topContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.GONE);
        }
        hideTopBar();
    }

    @Override
    public void showUrlTitle(String str) {
        // Empty or null text leaves the title unchanged; text containing the home URL is swapped
        // for its display title.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String originalUrl2;
        String originalUrl = str;
        if (originalUrl.contains(AppUtils.getHomeUrl())) {
            originalUrl2 = AppUtils.getDisplayTitle(activity, originalUrl);
        } else {
            originalUrl2 = originalUrl;
        }
        titleBar.setUrlTitle(originalUrl2);
    }

    @Override
    public void updateTabState(Tab tab, boolean secure) {
        // Background tabs are ignored; the secure flag goes only to the bottom bar.
        if (!tab.isForeground()) {
            return;
        }
        titleBar.updateTabState(tab);
        bottomBar.updateForTab(tab, secure);
    }

    @Override
    public void onLoadFinished() {
        titleBar.onLoadFinished();
        // The progress view is hidden on load end only under the same full-screen, analytics-off
        // condition that onLoadStarted uses to show it.
        if (BrowserApplication.fullscreenMode && !BrowserApplication.analyticsEnabled) {
            pageProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFromTab(Tab tab) {
        // Same as updateTabState, but it always passes false as the secure flag to the bottom bar.
        if (!tab.isForeground()) {
            return;
        }
        titleBar.updateFromTab(tab);
        bottomBar.updateForTab(tab, false);
    }

    @Override
    public void refreshTabs() {
        // The toolbar is hidden with the stop flag, the bottom bar is shown, and the bottom offset
        // is set to 0.
        toggleToolbar(true);
        showBottomBar();
        setBottomOffset(true);
    }

    @Override
    public void hidePageProgress() {
        // Only a visible progress view is changed.
        if (pageProgressView != null && pageProgressView.getVisibility() == View.VISIBLE) {
            pageProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideStatusBar() {
        // The mask is shown only in full-screen mode; tapping it runs the handler set in the
        // constructor.
        if (BrowserApplication.fullscreenMode) {
            maskLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void goBack() {
        // The toolbar comes back at once while the bottom bar hides and the 48 offset returns.
        showToolbarNow();
        hideBottomBar();
        setBottomOffset(false);
    }

    public void hideMoreMenu() {
        // Acts only while the menu is shown; onConfigurationChanged uses the same call.
        if (moreMenuBar.isMenuShown()) {
            moreMenuBar.showAlphaMenu(1);
        }
    }

    @Override
    public void setBottomOffset(boolean isfixedShow) {
        WindowManager.LayoutParams attri = activity.getWindow().getAttributes();
        if (isfixedShow) {
            AnimUtils.setBottomOffset(nestedScrollParent, 0);
        } else {
            AnimUtils.setBottomOffset(nestedScrollParent, 48);
        }
    }

    @Override
    public void applySavedTheme() {
        // The theme comes from the "browser_model" preference, which defaults to "day"; any other
        // value leaves the current theme as it is.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String browserModel = sp.getString("browser_model", "day");
        if ("day".equals(browserModel)) {
            themeManager.applyDayMode();
        } else if ("night".equals(browserModel)) {
            themeManager.applyNightMode();
        }
    }

    @Override
    public void hideTopBar() {
        if (NovelTranscodeState.enabled) {
            return;
        }
        // Zero duration hides the bar at once; the last argument is false, unlike toggleToolbar,
        // which passes its stop flag.
        AnimUtils.hideTopBar(nestedScrollParent, topContainer, 0, controller.getCurrentTab(), false);

    }

    /**
     * Only makes the error view visible; the code and message are not used here.
     */
    @Override
    public void showError(int error, String message) {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadStarted() {
        titleBar.onLoadStarted();
        if (BrowserApplication.fullscreenMode && !BrowserApplication.analyticsEnabled) {
            pageProgressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands focus handling to the title bar, which shows its URL input.
     */
    @Override
    public void showTitleInput() {
        titleBar.showInput();
    }

    public void showTitleBarNow() {
        titleBar.showNow();
    }

    @Override
    public void closeFindBar() {
        // The mask is hidden even when no tab exists; with a tab, its controls and the bottom bar
        // come back first.
        Tab tab = tabManager.getCurrentTab();
        if (tab == null) {
            maskLayout.setVisibility(View.GONE);
            return;
        }
        BrowserWebView webView = ((BrowserWebView) tab.getWebView());
        if (webView != null) {
            webView.showControls();
        }
        showBottomBar();
        maskLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only outside full-screen mode with notifications enabled and a tab attached: the bottom
     * offset goes to 0, the mode is restored, and the progress view and mask are hidden around the
     * tab's restore.
     */
    public void restoreAfterNewTab() {
        final Tab currentTab = getCurrentTab();
        if (!BrowserApplication.fullscreenMode && BrowserApplication.notificationsEnabled && currentTab != null) {
            setBottomOffset(true);
            BrowserUtils.restoreMode(activity);
            hidePageProgress();
            currentTab.restore();
            hideMask();
        }
    }

    /**
     * Landscape is requested at once, unless the view is refused because one is already shown.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is kept at a time. A second one is refused at once through its own
        // callback, leaving the shown one as it is.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // Landscape is requested before the container is filled, and both full-screen layers stay
        // hidden while the view is added.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullscreenContainer.setVisibility(View.GONE);
        fullscreenLayout.setVisibility(View.GONE);
        // Brightness is saved before the side gestures can change it, so exitCustomView can restore
        // it on exit.
        savedBrightness = activity.getWindow().getAttributes().screenBrightness;

        // The container now holds the view and customView remembers it, which also blocks a second
        // onShowCustomView call.
        fullscreenContainer.addView(view);
        customView = view;
        // Both touch areas consume every event by returning true; lifting the finger hides the
        // indicators and resets the baselines, so each swipe starts from the current level.
        leftTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                leftGestureDetector.onTouchEvent(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideSideIndicators();
                }
                return true;
            }
        });
        rightTouchArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                rightGestureDetector.onTouchEvent(motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideSideIndicators();
                }
                return true;
            }
        });
        // Stored only after a view was accepted, so a refused view never replaces the callback of
        // the one on screen.
        customViewCallback = callback;
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenLayout.setVisibility(View.VISIBLE);

        // The flag is saved before the tip appears, so the gesture tip is shown at most once per
        // stored preference, for 5000 ms.
        if (!PrefUtils.isFullscreenTipShown(activity)) {
            PrefUtils.setFullscreenTipShown(activity, true);
            tipLayout.setVisibility(View.VISIBLE);
            tipManager.showTip(R.integer.tip_fullscreen_gesture, 5000);
        }

        // false here sets FLAG_FULLSCREEN and lets the layout extend past the window limits for
        // the video.
        setFullScreen(false);
    }

    @Override
    public void hideTip() {
        // Only a visible tip layout is hidden; a tap on the tip layout calls this as well.
        if (tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleFind() {
        // Controls are reset before the bottom bar returns, and a visible mask is then removed.
        BrowserWebView view = (BrowserWebView) tabManager.getCurrentTab().getWebView();
        if (view != null) {
            view.resetControls();
        }
        showBottomBar();
        if (maskLayout.getVisibility() == View.VISIBLE) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshLoginState() {
        moreMenuBar.refreshLoginState();
    }

    /**
     * Needs toolbarContainer to have LinearLayout params, or the cast throws ClassCastException;
     * the params are set again only when the margin actually changes, which avoids needless layout
     * requests.
     */
    public void setTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbarContainer
                .getLayoutParams();
        if (params.topMargin != margin) {
            params.topMargin = margin;
            toolbarContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onPause() {

    }

    public void setCurrentTabFlag(boolean flag) {
        // Writes the attached tab's hidden-toolbar flag directly, so a tab must already be
        // attached.
        currentTab.setToolbarHidden(flag);
    }

    @Override
    public void refreshFullscreenIcon() {
        // The more menu may be absent, so the icon refresh is skipped in that case.
        if (moreMenuBar != null) {
            moreMenuBar.refreshFullscreenIcon();
        }
    }

    public void onUrlTyped(String url) {

    }

    @Override
    public void hideBottomBar() {
        if (this.bottomBar != null && this.bottomBar.getVisibility() == View.GONE) {
            return;
        }
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, AppUtils.dp2px(48));
        valueAnimator.setDuration(10);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar
                        .getLayoutParams();
                // Null params are skipped, so the bar can still be marked GONE at the end without
                // a margin change.
                if (params != null) {
                    params.bottomMargin = -animatedValue;
                    bottomBar.setLayoutParams(params);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomBar.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    /**
     * A non-null view becomes the remembered focus; with no view ever given, nothing is shown.
     */
    public void showKeyboardLater(View view) {
        if (view != null) {
            focusView = view;
        }
        if (focusView == null) {
            return;
        }
        if (inputMethodManager != null) {
            activity.runOnUiThread(() -> showKeyboard());
        }

    }

    public void pauseProgressIfNeeded(Tab tab) {
        // Only a reader-mode tab hides the toolbar, and it is hidden with the stop flag false.
        if ((tab != null) && (tab.isReaderMode())) {
            toggleToolbar(false);
        }
    }

    @Override
    public void exitCustomView() {
        // Order matters: orientation is released, the layers are hidden, the page is told the view
        // is gone, the view is removed, brightness is restored, and the window leaves full screen.
        // If no custom view was shown, customViewCallback is null, the exception from that call is
        // caught, and the steps after it do not run.
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenLayout.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();

            fullscreenContainer.setVisibility(View.GONE);

            if (customView != null) {
                fullscreenContainer.removeView(customView);
                customView = null;
            }

            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Brings back the brightness saved in onShowCustomView, undoing any change made by the
            // left-side gesture.
            params.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(params);

            setFullScreen(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change closes an open more menu with the same call hideMoreMenu uses.
        if (moreMenuBar != null && moreMenuBar.isMenuShown()) {
            moreMenuBar.showAlphaMenu(1);
        }
    }

    @Override
    public void onResume() {
        // Resume only refreshes the bottom bar; onPause does nothing.
        bottomBar.refresh();
    }

    @Override
    public void stopLoading() {
        titleBar.switchMode(TitleEnum.INPUTURL, 1);
    }

    public void toggleToolbar(boolean isStop) {
        // The toolbar is hidden with no animation, and the stop flag is passed through.
        AnimUtils.hideTopBar(nestedScrollParent, topContainer, 0, controller.getCurrentTab(), isStop);
        // The reader takes the hidden bar's place instead of sliding its top out of sight under it.
        nestedScrollParent.setTranslationY(0);
        // Copies topContainer's translationY into the toolbar container's top margin, truncated to
        // an int, so a translation of -144.6 becomes a margin of -144.
        setTopMargin((int) topContainer.getTranslationY());
    }

    @Override
    public void hideMask() {
        // Only a visible mask is changed.
        if (maskLayout.getVisibility() == View.VISIBLE) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The animator must be rebuilt before the icon is shown and started, because the start point
     * follows the latest touch.
     */
    public void startFlyAnimation() {
        animateFlyToTabs();
        flyIcon.setVisibility(View.VISIBLE);
        flyAnimator.start();
    }


    @Override
    public void showTabs() {
        // With no current tab nothing happens; otherwise controls are reset, the bottom bar shown,
        // and the mask laid over the page.
        Tab tab = tabManager.getCurrentTab();
        if (tab == null) {
            return;
        }
        BrowserWebView view = (BrowserWebView) tab.getWebView();
        if (view != null) {
            view.resetControls();
        }
        showBottomBar();
        maskLayout.setVisibility(View.VISIBLE);
    }

    public void updateTabCount() {
        // The count comes from the tab manager, not from the tabs attached here.
        bottomBar.setTabCount(controller.getTabManager().getTabCount());
    }

    @Override
    public void clearErrorView(int orientation) {
        // The error view is hidden only if it is on screen and the attached tab reports no error;
        // the orientation is not used.
        if (errorView.isShown() && !getCurrentTab().getPageState().hasError) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public FictionReaderFragment getReaderFragment() {
        // Created lazily only if missing; the constructor normally created it already, and a
        // fragment made here is not added to the fragment manager.
        if (tabFragment == null) {
            tabFragment = FictionReaderFragment.newInstance(controller);
        }
        return tabFragment;
    }

    @Override
    public void applyReadingStyle() {
        // Passes the reading style change to the reader fragment that hosts the tab views.
        tabFragment.applyReadingStyle();
    }

    @Override
    public void clearFocus() {
        // Guarded because the title bar may be absent; only its input focus is cleared.
        if (titleBar != null) {
            titleBar.clearInputFocus();
        }
    }

    @Override
    public void showUrlInput() {
        // The mode switch to URL input happens only if the user confirms the dialog.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setOnConfirmClickListener(new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onClick() {
                titleBar.switchMode(TitleEnum.INPUTURL, 1);
            }
        });
        dialog.show();
    }

    /**
     * Changes window brightness from vertical swipes on the left touch area and shows the level in
     * brightnessProgress.
     */
    private class BrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Activity activity;

        BrightnessGestureListener(Context context) {
            this.activity = (Activity) context;
        }

        /**
         * @param percent Scroll percent
         */
        private void adjustBrightness(float percent) {
            // The baseline is read once per gesture; a window brightness of 0 or below, such as
            // the default -1 meaning no override, starts the gesture from 0.5.
            if (savedBrightnessLevel < 0) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                savedBrightnessLevel = attrs.screenBrightness;
                if (savedBrightnessLevel <= 0.0f) {
                    savedBrightnessLevel = 0.5f;
                }
                if (savedBrightnessLevel < 0.01f) {
                    savedBrightnessLevel = 0.01f;
                }
            }
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // A baseline of 0.5 plus 0.3 sets 0.8 and shows 80; plus 0.7 gives 1.2, which is
            // clamped to 1.0 and shows 100; results below 0.01 are raised to 0.01.
            float setBrightness = savedBrightnessLevel + percent;
            attrs.screenBrightness = setBrightness;
            if (setBrightness > 1.0f) {
                attrs.screenBrightness = 1.0f;
            } else if (setBrightness < 0.01f) {
                attrs.screenBrightness = 0.01f;
            }
            activity.getWindow().setAttributes(attrs);

            brightnessLayout.setVisibility(View.VISIBLE);
            brightnessProgress.setProgress((int) (attrs.screenBrightness * 100));
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int window_height = activity.getWindowManager().getDefaultDisplay().getHeight();
            // The swipe fraction is the start y minus the current raw y over the display height,
            // so swiping up is positive: 900 minus 600 over 1080 is about 0.278.
            adjustBrightness((e1.getY() - (int) e2.getRawY()) / window_height);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Changes music stream volume from vertical swipes on the right touch area and shows it in
     * volumeProgress.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private AudioManager audioManager;
        private Activity activity;
        private int maxVolume;

        VolumeGestureListener(Context context) {
            this.activity = (Activity) context;
            initVolume();
        }

        private void initVolume() {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // The maximum is read once, when the listener is created in the constructor.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * @param percent Scroll percent
         */
        private void adjustVolume(float percent) {
            // -1 means no baseline yet, so the current music volume is read once per gesture and a
            // negative reading is treated as 0.
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }

            int setVolume;
            // With a maximum of 15, a baseline of 5 and a fraction of 0.3, 4.5 truncates to 4,
            // giving 9 and progress 9*100/15 = 60; results are clamped to the range 0 to 15.
            int gestureVolume = (int) (percent * maxVolume) + savedVolume;
            if (gestureVolume > maxVolume) {
                setVolume = maxVolume;
            } else if (gestureVolume < 0) {
                setVolume = 0;
            } else {
                setVolume = gestureVolume;
            }
            int progress = setVolume * 100 / maxVolume;

            volumeLayout.setVisibility(View.VISIBLE);
            volumeProgress.setProgress(progress);
            // Flags 0 change the volume without the system volume panel, leaving volumeLayout as
            // the only indicator.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int window_height = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Same fraction as the brightness gesture, so a full-height upward swipe adds about
            // the whole volume range.
            adjustVolume((e1.getY() - (int) e2.getRawY()) / window_height);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Saved Volume
     */
    private int savedVolume;
    /**
     * Saved Brightness level
     */
    private float savedBrightnessLevel;

    {
        // An instance initializer runs before the constructor body, so both baselines are already
        // -1 when the gesture listeners are created, even though these fields are declared last.
        savedVolume = -1;
        savedBrightnessLevel = -1;
    }
}
