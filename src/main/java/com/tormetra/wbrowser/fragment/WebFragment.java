/*
 * Runs an in-browser novel reader with several parts: a paged reading view driven by a
 * PageController taken from the current Tab, a menu and settings overlay, a chapter catalogue
 * drawer, read-aloud controls, and a banner carousel shown while no novel is being read. The
 * catalogue is filled by loading the book's catalogue page into an off-screen WebView. A script is
 * run there that reports chapter JSON back through the toApp bridge, and the reply is handled on
 * uiHandler. The same handler also carries catalogue timeouts, reader opening, banner paging and
 * auto-scroll ticks. Chapter loads go out through Tab and come back through onChapterLoaded and
 * setNavigationState, and the pageReady flag lets only one such request run at a time. Read-aloud
 * state arrives as EventBus events from ReadAloudService, and per-tab reading positions live in
 * novelInfos, indexed by ConfigUtils.getCurrentIndex.
 */
package com.tormetra.wbrowser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.adapter.CatalogueAdapter;
import com.tormetra.publiccode.bean.NovelTextInfo;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.bean.chapter.ChapterListEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.interfaces.EndlessRecyclerOnScrollListener;
import com.tormetra.publiccode.net.http.client.WebLauncher;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelSettings;
import com.tormetra.publiccode.noveltranscode.NovelStatus;
import com.tormetra.publiccode.noveltranscode.PagerScrollTransformer;
import com.tormetra.publiccode.noveltranscode.adapter.BannerPagerAdapter;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.publiccode.util.ChapterLauncher;
import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.publiccode.util.ErrorReporter;
import com.tormetra.publiccode.util.NetworkUtils;
import com.tormetra.publiccode.util.TextViewUtils;
import com.tormetra.publiccode.util.TipPrefs;
import com.tormetra.publiccode.util.Toaster;
import com.tormetra.publiccode.util.ViewUtils;
import com.tormetra.publiccode.view.AutoReadDialog;
import com.tormetra.publiccode.view.ChapterDialog;
import com.tormetra.publiccode.view.FictionDialog;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.publiccode.view.MyWebView;
import com.tormetra.publiccode.view.RefreshHeader;
import com.tormetra.publiccode.view.ReportHelper;
import com.tormetra.wbrowser.BookmarkHistoryActivity;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserHelper;
import com.tormetra.wbrowser.FeedbackActivity;
import com.tormetra.wbrowser.adapter.ReadSpeedAdapter;
import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.entity.ReadSpeedBean;
import com.tormetra.wbrowser.event.MessageEvent;
import com.tormetra.wbrowser.reader.ReaderSettings;
import com.tormetra.wbrowser.reader.aloud.AloudManager;
import com.tormetra.wbrowser.reader.aloud.ReadAloudUtils;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.ThemeManager;
import com.tormetra.wbrowser.utils.ViewVisibility;
import com.tormetra.wbrowser.yuedu.page.PageController;
import com.tormetra.wbrowser.yuedu.page.PageView;
import com.tormetra.wbrowser.yuedu.page.animation.PageAnimation;
import com.tormetra.wbrowser.yuedu.service.ReadAloudService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Menu buttons all share this one click listener and are told apart by view id in onClick.
 * PageController.PageListener and PageView.TouchListener bring page and tap events from the
 * reading view back into the fragment.
 */
public class WebFragment extends StatisticFragment implements View.OnClickListener, PageController.PageListener, PageView.TouchListener, ViewVisibility.MenuListener {
    private TextView backWebText;
    private TextView chapterNavText;
    private TextView chapterTitleText;
    private TextView chapterSortText;
    private ImageView chapterSortIcon;
    private LinearLayout chapterSortLayout;
    private View navLine;
    private TextView settingsText;
    private TextView bookmarkText;
    private TextView themeBtn0;
    private TextView themeBtn1;
    private TextView themeBtn2;
    private TextView themeBtn3;
    private TextView themeBtn4;
    private TextView autoPlayText;
    private DrawerLayout drawerLayout;
    private ImageView dayNightIcon;
    private TextView modeText;
    private TextView brightnessText;
    private TextView fontSizeText;
    private TextView pageTurnHint;
    private LinearLayout bookmarkLayout;
    private View themeView1;
    private View themeView2;
    private View themeView3;
    private View themeView4;
    private ImageView pageModeIcon1;
    private ImageView pageModeIcon2;
    private ImageView pageModeIcon3;
    private ImageView pageModeIcon4;
    private LinearLayout lineSpacingLargeBtn;
    private LinearLayout lineSpacingMediumBtn;
    private LinearLayout lineSpacingSmallBtn;
    private RecyclerView chapterRecycler;
    private SmartRefreshLayout chapterRefreshLayout;
    private LinearLayout loadingLayout;
    private LinearLayout catalogueLoadedLayout;
    private TextView loadingNavText;
    private TextView catalogueStatusText;
    private TextView emptyCatalogueText;
    private ReadSpeedAdapter speedAdapter;
    private CatalogueAdapter catalogueAdapter;
    private ImageView loadingIcon;
    private RelativeLayout playControlLayout;
    private RelativeLayout tipLayout;
    private RelativeLayout chapterDrawerLayout;
    private ViewFlipper flipper;
    private FrameLayout flipperContainer;
    private ImageView pauseIcon;
    private ImageView playPauseIcon;
    private RecyclerView speedRecycler;
    private ViewPager bannerPager;
    private RelativeLayout rootLayout;
    private RelativeLayout settingsPanel;
    private RelativeLayout menuLayout;
    private LinearLayout catalogueLayout;
    private RelativeLayout readerLayout;
    private LinearLayout bannerLayout;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Last banner page reported by onPageSelected; msgBannerNext stops advancing once this reaches
     * twice the number of banner images.
     */
    private int currentPageIndex;
    /**
     * Page the banner was last told to scroll to; automatic advance only continues while it is
     * below 8.
     */
    private int bannerTargetPage;
    private LinearLayout webLoadingLayout;
    private ImageView errorIcon;
    private FictionDialog fictionDialog;
    /**
     * Scraping browser for catalogue pages; it is created in code rather than taken from the
     * layout, and its results come back through JsBridge.setMenuInfo.
     */
    private MyWebView webView;
    /**
     * Kept so onConfigurationChanged can rebuild it with the same settings when it is showing
     * during a configuration change.
     */
    private LoadingDialog configDialog;
    private AutoReadDialog autoReadDialog = null;
    /**
     * Static, so every instance shares it and each newInstance call replaces it; nearly every
     * member reads it, so newInstance must run before the view is created.
     */
    private static BrowserController browserController;
    /**
     * Pending analytics flags: when one is set, the next hide of the menu in showSettingsMenu
     * reports the current value once and clears it.
     */
    boolean backgroundChanged = false;
    boolean fontSizeChanged = false;
    boolean lineSpacingChanged = false;
    /**
     * Set by setNavigationState(2); showEdgeToast uses it to start one retry, and chapter clicks
     * and exitReader clear it.
     */
    public boolean loadFailed = false;

    /**
     * True from a readAloudStart event until playNextChapterAloud restarts reading;
     * readAloudNumber progress is applied only while it is set.
     */
    private boolean readAloudPlaying;
    /**
     * Attempts made by the page-turn retry loop in upAloudState NEXT; set back to 0 whenever that
     * loop stops.
     */
    private int autoTurnCount = 0;
    /**
     * True while the reading menu is open; showSettingsMenu and the auto-read dialog's dismiss
     * callback keep it up to date.
     */
    public boolean menuShowing = false;
    /**
     * Gate for chapter requests: loadChapter and retryLoad run only while it is true and clear it,
     * so a second request can't start until setNavigationState, msgOpenReader or initReader set it
     * again.
     */
    private boolean pageReady;
    /**
     * Keeps onLoadMessage from showing the web-loading layer and queueing another hide more than
     * once until msgHideLoading clears it.
     */
    private boolean errorShown = false;
    /**
     * Set by setNavigationState(1) when there is no next chapter; msgOpenReader clears it on a
     * reset, and showEdgeToast reads it to pick its toast.
     */
    private boolean noNextChapter = false;
    /**
     * Last state pushed by ReadAloudService through upAloudState; handleMediaButton forces it back
     * to STOP whenever the service is not running.
     */
    private ReadAloudService.Status readAloudStatus = ReadAloudService.Status.STOP;

    private PageController pageController;
    private PageView pageView;
    private Tab tab;
    private FictionBean fiction;
    /**
     * List handed to the CatalogueAdapter at creation; a catalogue tap reads the chosen chapter
     * from it by adapter position.
     */
    private List<ChapterEntity> chapters = new ArrayList<>();
    /**
     * Page-selector entries (the option list) from the last catalogue reply; the chapter-nav
     * button is shown only when this is non-empty.
     */
    private List<ChapterEntity> selectChapters = new ArrayList<>();
    /**
     * True while an endless-scroll request for the next catalogue page is in flight, so its reply
     * is appended instead of replacing the list.
     */
    private boolean loadingMoreChapters = false;
    /**
     * Current catalogue order; replies are reversed before they are shown when it is false, and
     * the page-turn direction of later pages depends on it.
     */
    private boolean sortAscending = true;
    /**
     * True while timed auto-scrolling is active; a tap then toggles the auto-read dialog instead
     * of the menu, and onResume uses it to restart the timer.
     */
    private boolean autoReading = false;
    private SharedPreferences prefs;
    private BookmarkDao bookmarkDao;
    /**
     * Whether the book's catalogue URL has a saved bookmark; it drives the bookmark button text,
     * the exit dialog wording and bookmark refresh on chapter start.
     */
    private boolean bookmarked;
    /**
     * One entry per tab, indexed by ConfigUtils.getCurrentIndex; each records whether the tab
     * shows a novel and the saved chapter list and chapter/page position used by msgGone.
     */
    private ArrayList<NovelTextInfo> novelInfos = new ArrayList<>();
    /**
     * Last requested banner visibility; setBannerVisible only acts while it is true.
     */
    private boolean bannerVisible = false;
    /**
     * Catalogue request state: 0 idle or waiting, 1 reply accepted and being parsed, 2 failed. The
     * timeout message and the bridge reply both move it, and every handled outcome returns it to
     * 0.
     */
    private int catalogueLoadState = 0;
    /**
     * Next catalogue page found by the scraping script; an empty value means there are no more
     * pages for refresh or load-more to fetch.
     */
    private String nextChapterUrl;
    /**
     * Images shown by the banner pager; filled by loadBannerImages and emptied by
     * hideBannerAndReset.
     */
    private List<Integer> bannerResIds = new ArrayList<>();
    /**
     * Auto-scroll period in ms, both for the timer and for each scroll step; it is read when the
     * timer is created, so a new speed takes effect only when the timer restarts.
     */
    private int scrollIntervalMs = 500;
    /**
     * Message codes for uiHandler. msgCatalogueTimeout also tags catalogue replies from the
     * bridge, so one case handles both the timeout and the answer, separated by
     * catalogueLoadState.
     */
    private final int msgOpenReader = 0;
    private final int msgHideTip = 1;
    private final int msgHideLoading = 2;
    private final int msgBannerNext = 4;
    private final int msgBannerVisibility = 5;
    private final int msgGone = 8;
    private final int msgCatalogueTimeout = 6;
    private final int msgAutoTurn = 7;
    /**
     * Delay before the banner advances again after a page is selected.
     */
    private final int defaultDelayMs = 5000;
    /**
     * Times of the last edge toasts; showEdgeToast shows each kind at most once every 2000 ms.
     */
    private long lastLoadingToast = 0;
    private long lastNoNextToast = 0;
    private long lastRetryToast = 0;

    /**
     * Called when the banner is tapped; setClickCallback also makes the banner visible.
     */
    public interface ClickCallback {
        void onClick();
    }
    private ClickCallback clickCallback;

    /**
     * Creates the fragment and stores the controller in the shared static field; the fragment does
     * nothing with a controller passed any other way.
     */
    public static WebFragment newInstance(BrowserController controller){
        browserController = controller;
        WebFragment fragment = new WebFragment();
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Sets up the reader after a novel is opened. With isReset the page view and a new controller
     * come from the current tab; otherwise the existing controller is kept. Every step sits in one
     * try block, so a failure part way leaves the rest of the setup undone and is only printed.
     */
    public void initReader(boolean isReset) {
        try {
            if (isReset) {
                pageView = tab.getPageView();
                pageController = pageView.createController(fiction, this, this);
            }
            pageView.setTouchListener(this);
            // Maps the stored spacing back to a button type; the comparisons are exact because
            // setLineSpacing stores these same float literals. Any other stored value falls back
            // to medium (type 2).
            if (ReaderSettings.getInstance().getLineSpacing() == 1.8f) {
                setLineSpacing(1);
            } else if (ReaderSettings.getInstance().getLineSpacing() == 1.2f) {
                setLineSpacing(2);
            } else if (ReaderSettings.getInstance().getLineSpacing() == 0.6f) {
                setLineSpacing(3);
            } else {
                setLineSpacing(2);
            }
            setPageAnimationMode(ReaderSettings.getInstance().getPageMode());
            // Play controls exist only above API 23; while the read-aloud service runs, its
            // controls replace the start button.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ReadAloudService.running) {
                    ViewUtils.setVisibility(playControlLayout, View.VISIBLE);
                    ViewUtils.setVisibility(autoPlayText, View.GONE);
                } else {
                    ViewUtils.setVisibility(playControlLayout, View.GONE);
                    ViewUtils.setVisibility(autoPlayText, View.VISIBLE);
                }
            }
            // Bounds check before marking the current tab's entry as showing a novel; an index
            // past the end of novelInfos is skipped.
            if (isReset && ConfigUtils.getCurrentIndex(context) <= novelInfos.size() - 1) {
                novelInfos.get(ConfigUtils.getCurrentIndex(context)).setShowNovel(true);
            }
            readerLayout.setVisibility(View.VISIBLE);
            if (!ConfigUtils.isGuideShown(context) && !ConfigUtils.isTipShown(context)) {
                ConfigUtils.setGuideState(context, 1);
            }
            if (BrowserApplication.needRefresh) {
                BrowserHelper.init(context);
            }
            NovelSettings.reading = true;
            pageReady = true;
            refreshMenuTheme();
            // The bookmark state is looked up by catalogue URL, the same key addBookmark stores,
            // so every chapter of a book shares one bookmark.
            String currentUrl = browserController.getCurrentTab().getUrl();
            String catalogUrl = resolveCatalogUrl(currentUrl);
            if (bookmarkDao == null) {
                initBookmarkDao();
            }
            try {
                bookmarked = bookmarkDao.isBookmarked(catalogUrl);
                bookmarkText.setText(bookmarked ? "书签" : "加书签");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reader opens with the menu shown; hiding the banner afterwards stops its paging
            // messages while reading.
            showSettingsMenu(1);
            NovelStatus.setStatus(context, 1);
            hideBannerAndReset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the tab's launch URL to ChapterLauncher, then leaves the reader while keeping state,
     * so the browser shows the page behind the chapter.
     */
    void exitReaderAndStop2() {
        try {
            String launchUrl = DensityUtils.getLaunchUrl(tab.getUrl());
            ChapterLauncher.launch(context, launchUrl, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitReader(false, true);
    }

    /**
     * Maps a media-button action onto read-aloud service calls according to the last known service
     * state. When the service is not running the state is forced to STOP first, so any action then
     * starts reading from the current page.
     */
    public void handleMediaButton(String action) {
        if (!ReadAloudService.running) {
            readAloudStatus = ReadAloudService.Status.STOP;
            AloudManager.bind(getActivity());
        }
        // In PAUSE, next turns the page and resumes and prev steps back; in PLAY, next only turns
        // the page, play pauses and prev plays from the previous position.
        switch (readAloudStatus) {
            case PAUSE:
                switch (action) {
                    case "mediaBtnNext":
                        if (pageController != null) {
                            pageController.flipToNext();
                        }
                        ReadAloudService.play(getActivity());
                        break;
                    case "mediaBtnPlay":
                        ReadAloudService.play(getActivity());
                        break;
                    case "mediaBtnPrev":
                        ReadAloudService.seek(getContext(), 361);
                        ReadAloudService.seekPrev(getActivity());
                        break;
                }
                break;
            case PLAY:
                switch (action) {
                    case "mediaBtnNext":
                        if (pageController != null) {
                            pageController.nextPage();
                        }
                        break;
                    case "mediaBtnPlay":
                        ReadAloudService.pause(getActivity());
                        break;
                    case "mediaBtnPrev":
                        ReadAloudService.seek(getContext(), 10);
                        ReadAloudService.playPrev(getActivity());
                        break;
                }
                break;
            // STOP or any other state: start reading the current page from the start.
            default:
                playNextChapterAloud();
                break;
        }
    }

    /**
     * Starts read-aloud with the current page's text from the controller's read cursor; with no
     * controller or empty page text nothing starts.
     */
    private void playNextChapterAloud() {
        // Cleared before restarting so progress events from the previous run are ignored until the
        // service sends a new readAloudStart.
        readAloudPlaying = false;
        if (pageController == null) {
            return;
        }
        String pageText = pageController.getPageText();
        if (ReadAloudUtils.isEmpty(pageText)) {
            return;
        }
        ReadAloudService.start(getActivity(), Boolean.FALSE, pageText, "XXXXX", "XXXXX", pageController.getReadCursor());
    }

    /**
     * Prefers the fiction's catalogue URL when it begins with http (any case); otherwise cuts the
     * given URL at its last slash, so "book/12/345.html" gives "book/12". Any exception, such as a
     * null fiction or a URL with no slash, returns the URL unchanged.
     */
    private String resolveCatalogUrl(String url) {
        try {
            String catalogUrl = fiction.getCatalogUrl();
            if (!TextUtils.isEmpty(catalogUrl) && catalogUrl.toLowerCase().startsWith("http")) {
                return catalogUrl;
            }
            return url.substring(0, url.lastIndexOf("/"));
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Re-applies the day or night look to the menu and drawer views, then re-applies the saved
     * reader theme, which also refreshes the page background and status bar.
     */
    public void refreshMenuTheme() {
        brightnessText.setText("" + browserController.getPreferenceHelper().getBrightness());
        dayNightIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        dayNightIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.novel_day_mode : R.drawable.novel_night_mode);
        modeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");
        themeView1.setBackgroundResource(2131165612);
        themeView2.setBackgroundResource(2131165615);
        themeView3.setBackgroundResource(2131165617);
        themeView4.setBackgroundResource(2131165619);
        navLine.setBackgroundResource(BrowserApplication.nightMode ? 2131034194 : R.color.color_E8E3DA);
        backWebText.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? 2131034439 : R.color.tv_title_color));
        chapterNavText.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? 2131034439 : R.color.tv_title_color));
        backWebText.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.shape_chapterweb_back_night : R.drawable.shape_chapterweb_back);
        chapterNavText.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.shape_chapterweb_back_night : R.drawable.shape_chapterweb_back);
        chapterTitleText.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n : R.color.tv_title_color));
        chapterSortText.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? 2131034439 : R.color.tv_title_color));
        // The sort icon follows sortAscending, so it stays correct after a day/night switch.
        if (sortAscending) {
            ViewUtils.setImage(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);
        } else {
            ViewUtils.setImage(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_positive : R.drawable.read_catalogue_day_positive);
        }
        setReaderTheme(ReaderSettings.getInstance().getReaderTheme());
        applyTextColor();
    }

    /**
     * Gives the three catalogue status texts one colour chosen by night mode.
     */
    private void applyTextColor() {
        int color = context.getResources().getColor(BrowserApplication.nightMode ? 2131034271 : 2131034272);
        loadingNavText.setTextColor(color);
        emptyCatalogueText.setTextColor(color);
        catalogueStatusText.setTextColor(color);
    }

    /**
     * Looks up all views and wires click listeners to onClick. It also builds the catalogue list,
     * the scraping WebView and the banner pager. setupListeners runs last because its listeners
     * reference adapters created here.
     */
    private void initViews(View view) {
        drawerLayout = view.findViewById(R.id.mDrawerLayout);
        // Locked closed so a swipe can't open the catalogue; the drawer listener unlocks it once
        // opened and locks it again when fully closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        chapterDrawerLayout = view.findViewById(R.id.rl_catalogue);
        ViewGroup.LayoutParams drawerParams = chapterDrawerLayout.getLayoutParams();
        // Drawer is the screen width minus 36 dp; for example 1080 px at density 3 gives 1080 -
        // 108 = 972 px.
        drawerParams.width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 36);
        chapterDrawerLayout.setLayoutParams(drawerParams);

        chapterRecycler = view.findViewById(R.id.rv_chapter);
        chapterRefreshLayout = view.findViewById(R.id.srL_catalogue);
        chapterRefreshLayout.䅍(false);
        chapterRefreshLayout.ᤙ(false);
        chapterRefreshLayout.setRefreshHeader(new RefreshHeader(BrowserApplication.appContext));

        navLine = view.findViewById(R.id.line_nav);
        chapterSortIcon = view.findViewById(R.id.iv_chapter_sort);
        chapterSortText = view.findViewById(R.id.tv_chapter_sort);
        chapterTitleText = view.findViewById(R.id.tv_chapter);
        chapterSortLayout = view.findViewById(R.id.ll_chapter_sort);
        chapterNavText = view.findViewById(R.id.tv_chapter_nav);
        backWebText = view.findViewById(R.id.tv_back_web);

        loadingLayout = view.findViewById(R.id.ll_loading);
        loadingIcon = view.findViewById(R.id.iv_loading_chapter);
        catalogueLoadedLayout = view.findViewById(R.id.ll_loaded_fair);
        loadingNavText = view.findViewById(R.id.tv_loading_nav);
        catalogueStatusText = view.findViewById(R.id.tv_catalogure_fair);
        emptyCatalogueText = view.findViewById(R.id.tv_catalogure_empty);

        chapterNavText.setOnClickListener(this);
        backWebText.setOnClickListener(this);
        chapterSortLayout.setOnClickListener(this);
        emptyCatalogueText.setOnClickListener(this);

        chapterRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        catalogueAdapter = new CatalogueAdapter(context, chapters);
        chapterRecycler.setAdapter(catalogueAdapter);

        // Built with the application context and JavaScript enabled, because the scraping script
        // must run in it.
        webView = new MyWebView(BrowserApplication.appContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge name must match the toApp object the script calls.
        webView.addJavascriptInterface(new JsBridge(), "toApp");

        rootLayout = view.findViewById(R.id.root_layout);
        bannerLayout = view.findViewById(R.id.ll_banner);
        bannerPager = view.findViewById(R.id.v_pager);
        readerLayout = view.findViewById(R.id.rl_container);
        menuLayout = view.findViewById(R.id.rl_menu);
        settingsText = view.findViewById(R.id.tv_settings);

        catalogueLayout = view.findViewById(R.id.ll_catalogue);
        view.findViewById(R.id.tv_font_replace).setOnClickListener(this);
        settingsPanel = view.findViewById(R.id.rl_settings);
        settingsText.setOnClickListener(this);
        catalogueLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        dayNightIcon = view.findViewById(R.id.iv_night);
        modeText = view.findViewById(R.id.tv_mode);
        brightnessText = view.findViewById(R.id.tv_brightness_num);
        bookmarkLayout = view.findViewById(R.id.ll_bookmark);
        bookmarkText = view.findViewById(R.id.tv_bookmark);
        bookmarkLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_font_reduce).setOnClickListener(this);
        view.findViewById(R.id.ll_night).setOnClickListener(this);
        view.findViewById(R.id.ll_float).setOnClickListener(this);

        brightnessText.setText("" + browserController.getPreferenceHelper().getBrightness());
        dayNightIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        dayNightIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.novel_day_mode : R.drawable.novel_night_mode);
        modeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");

        initThemeViews(view);
        // Only day mode gets a white root here, while exitReader sets white without checking the
        // mode.
        if (!BrowserApplication.nightMode) {
            rootLayout.setBackgroundResource(com.kwad.sdk.R.color.white);
        }

        bannerAdapter = new BannerPagerAdapter(bannerResIds, context);
        bannerPager.setAdapter(bannerAdapter);
        // The transformer drives the pager's scroll animation with an accelerating interpolator.
        new PagerScrollTransformer(context, new AccelerateInterpolator()).attachTo(bannerPager);
        initBookmarkDao();
        fictionDialog = new FictionDialog(context, BrowserApplication.nightMode);
        setupListeners();
    }

    /**
     * Looks up the theme, font, line-spacing, page-mode and read-aloud controls. It also fills the
     * speed list and marks the saved speed.
     */
    private void initThemeViews(View view){
        themeView1 = view.findViewById(R.id.v_paper1);
        themeView2 = view.findViewById(R.id.v_paper2);
        themeView3 = view.findViewById(R.id.v_paper3);
        themeView4 = view.findViewById(R.id.v_paper4);
        pageModeIcon1 = view.findViewById(R.id.iv_paper1);
        pageModeIcon2 = view.findViewById(R.id.iv_paper2);
        pageModeIcon3 = view.findViewById(R.id.iv_paper3);
        pageModeIcon4 = view.findViewById(R.id.iv_paper4);

        themeView1.setOnClickListener(this);
        themeView2.setOnClickListener(this);
        themeView3.setOnClickListener(this);
        themeView4.setOnClickListener(this);
        view.findViewById(R.id.ll_font_reduce).setOnClickListener(this);
        view.findViewById(R.id.ll_font_replace).setOnClickListener(this);

        fontSizeText = view.findViewById(R.id.tv_font_num);
        fontSizeText.setText("" + ReaderSettings.getInstance().getFontSize());

        lineSpacingLargeBtn = view.findViewById(R.id.ll_large_line);
        lineSpacingMediumBtn = view.findViewById(R.id.ll_medium_line);
        lineSpacingSmallBtn = view.findViewById(R.id.ll_small_line);
        lineSpacingLargeBtn.setOnClickListener(this);
        lineSpacingMediumBtn.setOnClickListener(this);
        lineSpacingSmallBtn.setOnClickListener(this);

        // Buttons 0 to 4 map to page modes 0 to 4 in onClick; setPageAnimationMode highlights the
        // chosen one.
        themeBtn0 = view.findViewById(R.id.convertcut_effect);
        themeBtn1 = view.findViewById(R.id.parallel_toright_effect);
        themeBtn2 = view.findViewById(R.id.upanddown_effect);
        themeBtn3 = view.findViewById(R.id.book_page_effect);
        themeBtn4 = view.findViewById(R.id.no_effect);
        themeBtn0.setOnClickListener(this);
        themeBtn1.setOnClickListener(this);
        themeBtn2.setOnClickListener(this);
        themeBtn3.setOnClickListener(this);
        themeBtn4.setOnClickListener(this);

        // Starts auto-reading when tapped; setPageAnimationMode shows it only in page mode 3.
        pageTurnHint = view.findViewById(R.id.tv_auto);
        pageTurnHint.setOnClickListener(this);

        playControlLayout = view.findViewById(R.id.rl_play_control);
        autoPlayText = view.findViewById(R.id.tv_open_auto_read);
        pauseIcon = view.findViewById(R.id.iv_pause_aloud);
        playPauseIcon = view.findViewById(R.id.iv_play_aloud);
        speedRecycler = view.findViewById(R.id.rv_speed);
        autoPlayText.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);

        tipLayout = view.findViewById(R.id.rl_tip);
        webLoadingLayout = view.findViewById(R.id.ll_web_loading);
        errorIcon = view.findViewById(R.id.iv_web_error);
        tipLayout.setOnClickListener(this);
        speedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        speedAdapter = new ReadSpeedAdapter(getActivity());
        speedRecycler.setAdapter(speedAdapter);
        // Speed values are ten times the label, so "0.5X" is 5 and "4X" is 40; this matches the
        // stored read speed unit.
        List<ReadSpeedBean> speeds = new ArrayList<>();
        speeds.add(new ReadSpeedBean("0.5X", false, (int) (0.5 * 10)));
        speeds.add(new ReadSpeedBean("1X", false, 10));
        speeds.add(new ReadSpeedBean("2X", false, 20));
        speeds.add(new ReadSpeedBean("3X", false, 30));
        speeds.add(new ReadSpeedBean("4X", false, 40));
        int readSpeed = ReaderSettings.getInstance().getReadSpeed();
        // Marks every item equal to the saved speed; if the saved speed is not one of these five,
        // none is marked.
        for (int i = 0; i < speeds.size(); i++) {
            if (readSpeed == speeds.get(i).getSpeed()) {
                speeds.get(i).setPick(true);
            }
        }
        speedAdapter.setItems(speeds);
    }

    /**
     * Recreates the bookmark DAO for callers outside this class.
     */
    public void reinitDao() {
        initBookmarkDao();
    }

    /**
     * Opens the writable database; if it is null the previous DAO is kept, which may still be
     * null.
     */
    private void initBookmarkDao() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db == null) return;
        bookmarkDao = new BookmarkDao(db, context);
    }

    private void setupListeners() {
        autoReadDialog = new AutoReadDialog(this.getActivity(), new AutoReadDialog.Listener() {
            @Override
            public void onSpeedSelect(int type) {
                switch (type) {
                    case 0: scrollIntervalMs = 900; break;
                    case 1: scrollIntervalMs = 700; break;
                    case 2: scrollIntervalMs = 500; break;
                    case 3: scrollIntervalMs = 300; break;
                    case 4: scrollIntervalMs = 200; break;
                }
            }
            @Override
            public void dismiss() {
                autoReading = false;
                menuShowing = false;
                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
                ActivityUtils.showToast((Activity) context, "已退出自动阅读");
            }
            @Override
            public void show() {
                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
            }
            @Override
            public void onStart() {
                if (autoReadTimer == null) {
                    startAutoReadTimer();
                }
            }
        });
        // Single choice: clears every mark, marks the tapped item and saves its speed. Pause
        // followed by play makes a running read-aloud pick up the new speed.
        speedAdapter.setOnItemClickListener(new BaseAdapter.ItemClickListener<ReadSpeedBean>() {
            @Override
            public void onItemClick(ReadSpeedBean data, int position) {
                List<ReadSpeedBean> items = speedAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setPick(false);
                }
                items.get(position).setPick(true);
                speedAdapter.notifyDataSetChanged();
                ReaderSettings.getInstance().setReadSpeed(data.getSpeed());
                ReadAloudService.pause(getActivity());
                ReadAloudService.play(getActivity());
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // An offset of 0 means the drawer is fully closed; the menu theme is re-applied
                // and the drawer locked closed again.
                if (NovelSettings.reading && slideOffset == 0.0) {
                    refreshMenuTheme();
                }
                if (slideOffset == 0.0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
                uiHandler.sendEmptyMessageDelayed(msgBannerNext, defaultDelayMs);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        chapterRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // No further catalogue page: no reply would come to end the refresh.
                if (TextUtils.isEmpty(nextChapterUrl)) {
                    ActivityUtils.showToast((Activity) context, "没有更多章节");
                    chapterRefreshLayout.finishRefresh();
                    return;
                }
                // The reply comes back through setMenuInfo while the layout is refreshing, so the
                // page is added at the top.
                webView.loadUrl(nextChapterUrl);
            }
        });
        chapterRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(nextChapterUrl)) {
                    catalogueAdapter.setFooterState(3);
                    return;
                }
                loadingMoreChapters = true;
                catalogueAdapter.setFooterState(1);
                webView.loadUrl(nextChapterUrl);
            }
        });
        catalogueAdapter.setOnChapterClickListener(new CatalogueAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(int position) {
                loadFailed = false;
                pageController.clearSelection();
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                loadChapter(chapters.get(position));
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Fires for every finished load in the scraping view, including loads the script
                // starts itself. A page that links to a fuller catalogue is first redirected there
                // with location.replace, and the script runs again when that page finishes.
                super.onPageFinished(webView, url);
                // Ignores finish events fired before the page is fully loaded.
                if (WebFragment.this.webView.getProgress() < 100) {
                    return;
                }
                // Without a redirect, the script picks the ul, dl, ol or leaf div with the most
                // anchors as the chapter list. It drops empty titles, back-to-intro links and "#"
                // or javascript: hrefs, then URI-encodes titles and makes links absolute with
                // getFullUrl. The result is sent as JSON holding chapter, next, select and
                // pagetitle. getFullUrl keeps http links, adds the scheme to "//" links and the
                // host to "/" links, and otherwise appends to the list URL's folder, so "345.html"
                // on ".../book/index.html" becomes ".../book/345.html".
                WebFragment.this.webView.runJavascript("function getMenuInfo() {\n" +
                        "    var listUrl = document.URL;\n" +
                        "    var pageHtml = document.body.innerHTML;\n" +
                        "    var checkurl = \"\";\n" +
                        "    var checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(查看|&gt;&gt;|)(更多章节|目录|完整目录|全部章节列表|全部章节目录|章节列表|更多\\.\\.\\.|全文免费阅读|完整章节目录)/ig;\n" +
                        "    var checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "    if (checkurlValue != null) {\n" +
                        "        checkurl = checkurlValue[2];\n" +
                        "    } else {\n" +
                        "        checkurllRegex = /<a([^>]*)href=\"([^\"]*)all.html\"([^>]*)>([^>]*)(全部|章节|目录)/ig;\n" +
                        "        checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "        if (checkurlValue != null) {\n" +
                        "            checkurl = checkurlValue[2] + \"all.html\";\n" +
                        "        } else {\n" +
                        "            checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(?:[^](?!<\\/a>))*全部章节/ig;\n" +
                        "            checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "            if (checkurlValue != null) {\n" +
                        "                checkurl = checkurlValue[2];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "    if (checkurl != \"\" && checkurl.indexOf(\"#\") != 0 && checkurl.toLowerCase().indexOf(\"javascript:\") != 0) {\n" +
                        "        checkurl = getFullUrl(listUrl, checkurl);\n" +
                        "        if (checkurl != listUrl) {\n" +
                        "            console.log(checkurl);\n" +
                        "            window.location.replace(checkurl);\n" +
                        "            return;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    var chapterObj;\n" +
                        "    var aLength = 0;\n" +
                        "    var theLength = 0;\n" +
                        "    var allElement = document.querySelectorAll(\"ul,dl,ol,div\");\n" +
                        "    for (var i = 0; i < allElement.length; i++) {\n" +
                        "        if (allElement[i].nodeName == \"DIV\" && allElement[i].querySelectorAll(\"ul,dl,ol,div\").length > 0) {\n" +
                        "        } else {\n" +
                        "            aLength = allElement[i].querySelectorAll(\"a\").length;\n" +
                        "            if (aLength > theLength) {\n" +
                        "                theLength = aLength;\n" +
                        "                chapterObj = allElement[i];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (chapterObj) {\n" +
                        "        var chapter = \"\";\n" +
                        "        var aTitle = \"\";\n" +
                        "        var aLink = \"\";\n" +
                        "        var aObj = chapterObj.querySelectorAll(\"a\");\n" +
                        "        for (var i = 0; i < aObj.length; i++) {\n" +
                        "            try {\n" +
                        "                aTitle = aObj[i].innerHTML.replace(/<([^>]*)>/g, \"\").replace(/\\r|\\n|\\t|  /g, \"\");\n" +
                        "                aLink = aObj[i].getAttribute(\"href\");\n" +
                        "                if (aTitle == \"\" || /返回([\\s\\S]*?)(简介|封面)/.test(aTitle) || aLink == \"\" || aLink.indexOf(\"#\") == 0 || aLink.toLowerCase().indexOf(\"javascript:\") == 0) {\n" +
                        "                } else {\n" +
                        "                    chapter += \"{\\\"title\\\":\\\"\" + encodeURIComponent(aTitle) + \"\\\",\\\"link\\\":\\\"\" + getFullUrl(listUrl, aLink) + \"\\\"},\";\n" +
                        "                }\n" +
                        "            } catch (e) { }\n" +
                        "        }\n" +
                        "        if (chapter != \"\") {\n" +
                        "            chapter = chapter.substring(0, chapter.length - 1);\n" +
                        "        }\n" +
                        "\n" +
                        "        var nexturl = \"\";\n" +
                        "        var nexturlRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>下一页/ig;\n" +
                        "        var nexturlValue = nexturlRegex.exec(pageHtml);\n" +
                        "        if (nexturlValue != null) {\n" +
                        "            nexturl = getFullUrl(listUrl, nexturlValue[2]).replace(/&amp;/g, \"&\");\n" +
                        "        }\n" +
                        "        if (nexturl == listUrl) {\n" +
                        "            nexturl = \"\";\n" +
                        "        }\n" +
                        "\n" +
                        "        var select = \"\";\n" +
                        "        var selectRegex = /<option([^>]*)value=\"([^\"]*)\"([^>]*)>([\\s\\S]*?)<\\/option>/ig;\n" +
                        "        while (tempR = selectRegex.exec(pageHtml)) {\n" +
                        "            if (tempR[4] != \"\" && tempR[2].length > 5 && select.indexOf(\"\\\"\" + getFullUrl(listUrl, tempR[2]) + \"\\\"\") == -1) {\n" +
                        "                select += \"{\\\"title\\\":\\\"\" + encodeURIComponent(tempR[4]) + \"\\\",\\\"link\\\":\\\"\" + getFullUrl(listUrl, tempR[2]) + \"\\\"},\";\n" +
                        "            }\n" +
                        "        }\n" +
                        "        if (select != \"\") {\n" +
                        "            select = select.substring(0, select.length - 1);\n" +
                        "        }\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[\" + chapter + \"],\\\"next\\\":\\\"\" + nexturl + \"\\\",\\\"select\\\":[\" + select + \"],\\\"pagetitle\\\":\\\"\" + document.title + \"\\\"}\")\n" +
                        "    } else {\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[],\\\"next\\\":\\\"\\\",\\\"select\\\":[],\\\"pagetitle\\\":\\\"\" + document.title + \"\\\"}\")\n" +
                        "    }\n" +
                        "}\n" +
                        "function getFullUrl(listUrl, url) {\n" +
                        "    if (url.toLowerCase().indexOf(\"http\") == 0) {\n" +
                        "        return url;\n" +
                        "    }\n" +
                        "    if (url.indexOf(\"//\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \":\" + url;\n" +
                        "    } else if (url.indexOf(\"/\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \"://\" + tempArr[1].substring(0, tempArr[1].indexOf(\"/\")) + url;\n" +
                        "    } else if (url.indexOf(\"./\") == 0) {\n" +
                        "        url = url.substring(2);\n" +
                        "    }\n" +
                        "    return listUrl.substring(0, listUrl.lastIndexOf(\"/\") + 1) + url;\n" +
                        "}getMenuInfo();");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain every id that initViews and initThemeViews look up.
        View view = inflater.inflate(2131493039, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flipper container is looked up before initViews so setFlipper can attach to it. The
        // controller is told the view is ready only after all views exist.
        flipperContainer = view.findViewById(R.id.fl_reader_view);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initViews(view);
        browserController.onViewReady();
    }

    /**
     * Appends an entry for a newly opened tab, keeping novelInfos aligned with tab indexes.
     */
    public void addNovelInfo() {
        novelInfos.add(new NovelTextInfo(0, false));
    }

    public void removeNovelInfo(int pos) {
        try {
            // Out-of-range positions are ignored.
            if (novelInfos == null || pos < 0 || pos > novelInfos.size() - 1) return;
            novelInfos.remove(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches a flipper that setFlipper received before the view existed, when the container
        // was still null.
        if (flipper != null) {
            flipperContainer.addView(flipper);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes browser data on a normal resume while this fragment is visible and not
        // reading.
        if (!BrowserApplication.fromBackground && isVisible() && !NovelSettings.reading) {
            BrowserHelper.refresh(context);
        }
        // Auto-reading survives a pause: the timer cancelled in onPause is recreated here.
        if (autoReading && autoReadTimer == null) {
            startAutoReadTimer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state is reset before the controller is told to resume or pause.
        browserController.setHiddenState(0);
        if (!hidden) {
            browserController.onResumeFragment();
        } else {
            browserController.onPauseFragment();
        }
    }

    @Override
    public void onPause() {
        // Stops the auto-scroll timer and shows the auto-read dialog, so scrolling does not run in
        // the background.
        super.onPause();
        if (autoReading) {
            if (autoReadTimer != null) {
                autoReadTimer.cancel();
                autoReadTimer = null;
            }
            autoReadDialog.show();
        }
    }

    /**
     * Created when the fragment is constructed, so it uses that thread's looper; all view updates
     * and shared state changes go through it.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Handles both a catalogue timeout and a bridge reply. A message arriving while
                // the state is 0 is a timeout and is turned into a failure; a reply arrives with
                // the state already set to 1 or 2 by setMenuInfo.
                case msgCatalogueTimeout:
                    // The timeout fired before any reply: loading is stopped, and the state
                    // becomes 2 so the failure branch below runs in this same call.
                    if (catalogueLoadState == 0) {
                        // no catalogue reply yet: stop the page load and report the failure below
                        webView.stopLoading();
                        catalogueLoadState = 2;
                    }
                    // Accepted reply: pending timeouts are dropped and the state returns to 0
                    // before parsing, so a parse error still leaves the catalogue ready for a new
                    // request.
                    if (catalogueLoadState == 1) {
                        uiHandler.removeMessages(msgCatalogueTimeout);
                        catalogueLoadState = 0;
                        Gson gson = new Gson();
                        try {
                            // Parsing errors, such as a malformed reply or missing fields, are
                            // only printed, so the loading view stays as it was.
                            ChapterListEntity chapterList = gson.fromJson(message.obj.toString(), ChapterListEntity.class);
                            // An empty chapter list ends any load-more or refresh in progress. A
                            // list that already has chapters gets a toast, and an empty list gets
                            // the unsupported-catalogue notice with a button back to the web page.
                            if (chapterList.getChapter().size() == 0) {
                                if (loadingMoreChapters) {
                                    loadingMoreChapters = false;
                                    catalogueAdapter.setFooterState(3);
                                    catalogueAdapter.notifyDataSetChanged();
                                }
                                if (chapterRefreshLayout.getState() == RefreshState.Refreshing) {
                                    ActivityUtils.showToast((Activity) context, "没有更多章节");
                                    chapterRefreshLayout.finishRefresh();
                                }
                                if (catalogueAdapter.getChapters().size() != 0) {
                                    ActivityUtils.showToast((Activity) context, "无更多章节");
                                } else {
                                    TextViewUtils.setText(catalogueStatusText, "目录不支持解析");
                                    TextViewUtils.setText(emptyCatalogueText, "回网页目录");
                                    ViewUtils.setVisibility(catalogueLoadedLayout, View.VISIBLE);
                                    ViewUtils.setVisibility(loadingLayout, View.GONE);
                                    ViewUtils.setVisibility(chapterRecycler, View.INVISIBLE);
                                }
                                // A page without chapters changes neither the list nor the notice
                                // just shown; only its next page is kept.
                                nextChapterUrl = chapterList.getNext();
                                break;
                            }
                            // Non-empty reply: the list is shown again, and the next-page URL and
                            // page selector are taken from it.
                            ViewUtils.setVisibility(chapterRecycler, View.VISIBLE);
                            nextChapterUrl = chapterList.getNext();
                            List<ChapterEntity> chapterItems = chapterList.getChapter();
                            selectChapters = chapterList.getSelect();
                            if (selectChapters != null && selectChapters.size() != 0) {
                                ViewUtils.setVisibility(chapterNavText, View.VISIBLE);
                            } else {
                                ViewUtils.setVisibility(chapterNavText, View.INVISIBLE);
                            }
                            // Load-more reply: the footer is set to its end state, and the page is
                            // appended only in ascending order.
                            if (loadingMoreChapters) {
                                loadingMoreChapters = false;
                                catalogueAdapter.setFooterState(3);
                                if (sortAscending) {
                                    catalogueAdapter.appendChapters(chapterItems);
                                }
                            } else if (chapterRefreshLayout.getState() == RefreshState.Refreshing) {
                                // Pull-to-refresh reply: in descending order the page is reversed
                                // and put at the top, so the list stays newest first.
                                chapterRefreshLayout.finishRefresh();
                                if (!sortAscending) {
                                    Collections.reverse(chapterItems);
                                    catalogueAdapter.prependChapters(chapterItems);
                                }
                            } else {
                                // First page of a catalogue: it replaces the whole list, reversed
                                // when descending, and the list scrolls to the chapter being read.
                                if (!sortAscending) {
                                    Collections.reverse(chapterItems);
                                }
                                catalogueAdapter.replaceChapters(chapterItems);
                                ViewUtils.setVisibility(loadingLayout, View.GONE);
                                ViewUtils.setVisibility(catalogueLoadedLayout, View.GONE);
                                // Scrolls to the first entry whose link equals the current chapter
                                // URL; with no match the list stays at the top.
                                for (int index = 0; index < chapterItems.size(); index++) {
                                    if (chapterItems.get(index).getLink().equals(fiction.getCurrentUrl())) {
                                        chapterRecycler.scrollToPosition(index);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (catalogueLoadState == 2) {
                        // Failure, from a timeout or a reply received while not waiting: a
                        // network-error notice with a refresh button is shown and the state goes
                        // back to 0.
                        catalogueLoadState = 0;
                        TextViewUtils.setText(catalogueStatusText, "网络异常，请刷新页面");
                        TextViewUtils.setText(emptyCatalogueText, "刷新");
                        ViewUtils.setVisibility(catalogueLoadedLayout, View.VISIBLE);
                        ViewUtils.setVisibility(loadingLayout, View.GONE);
                        ViewUtils.setVisibility(chapterRecycler, View.INVISIBLE);
                    }
                    break;
                case msgHideTip:
                    // Hides the tip and records that it should no longer be shown.
                    ViewUtils.setVisibility(tipLayout, View.GONE);
                    TipPrefs.setShowTip(BrowserApplication.appContext, false);
                    break;
                case msgGone: {
                    // Rebuilds the reader after scheduleReopen: takes the tab's fiction if it has
                    // one, then a fresh controller from the tab's page view. It restores the
                    // chapter list and chapter/page position that ll_float saved in the current
                    // tab's entry.
                    if (tab.getFiction() != null) {
                        fiction = tab.getFiction();
                    }
                    initReader(false);
                    pageView = tab.getPageView();
                    pageController = pageView.createController(fiction, WebFragment.this, WebFragment.this);
                    int currentIndex = ConfigUtils.getCurrentIndex(context);
                    pageController.setFictionBeanList(novelInfos.get(currentIndex).getFictionBeanList());
                    pageController.setPosition(novelInfos.get(currentIndex).getCurChapterPos(), novelInfos.get(currentIndex).getCurPagePos());
                    break;
                }
                case msgOpenReader:
                    // A novel was opened: reading may request chapters again and the web-loading
                    // layer is removed. A single-chapter list starts at chapter 0, page 0, and
                    // otherwise the controller is reset and the no-next-chapter flag cleared.
                    pageReady = true;
                    ViewUtils.setVisibility(webLoadingLayout, View.GONE);
                    if (pageController != null) {
                        if (fiction != null) {
                            pageController.setFiction(fiction);
                        }
                        if (getFictionList() != null && getFictionList().size() == 1) {
                            pageController.setPosition(0, 0);
                        } else {
                            noNextChapter = false;
                            pageController.reset();
                        }
                    }
                    break;
                case msgBannerNext:
                    // Advances only while not reading and while fewer than two rounds of images
                    // have been shown (for example 4 images give a limit of 8). The advance also
                    // needs bannerTargetPage under 8 and NovelStatus.setStatus(context, 0) to
                    // report true; at item 2 the next target is 3.
                    if (!NovelSettings.reading && currentPageIndex < bannerResIds.size() * 2) {
                        int position = bannerPager.getCurrentItem();
                        if (bannerTargetPage < 8 && NovelStatus.setStatus(context, 0)) {
                            bannerTargetPage = position + 1;
                            bannerPager.setCurrentItem(bannerTargetPage, true);
                        } else {
                            NovelStatus.setStatus(context, 1);
                        }
                    }
                    break;
                case msgBannerVisibility:
                    // Records the requested visibility even while reading, when the layout itself
                    // is left alone.
                    boolean visibility = (Boolean) message.obj;
                    if (!NovelSettings.reading) {
                        bannerLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    }
                    bannerVisible = visibility;
                    break;
                case msgAutoTurn:
                    // One auto-scroll step per timer tick, using the same period as the timer.
                    pageView.scrollPage(scrollIntervalMs);
                    break;
                case msgHideLoading:
                    // The loading layer's hide delay has passed; errorShown is cleared so a later
                    // loading message can show it again.
                    errorShown = false;
                    if (ViewUtils.isVisible(webLoadingLayout)) {
                        ViewUtils.setVisibility(webLoadingLayout, View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the fragment doesn't
            // override it.
            return false;
        }
    });

    /**
     * Stores the tab (when given) and the book, then opens the reader through msgOpenReader on the
     * handler thread; the handler argument is not used.
     */
    public void openFiction(FictionBean book, Handler handler, Tab sourceTab) {
        if (sourceTab != null) {
            this.tab = sourceTab;
        }
        this.fiction = book;
        Message msg = new Message();
        msg.what = msgOpenReader;
        uiHandler.sendMessage(msg);
    }

    public void setBannerVisible(boolean visible) {
        // Acts only when not reading and when the banner was last made visible.
        if (!NovelSettings.reading && bannerVisible) {
            ViewVisibility.setVisible(bannerLayout, visible);
        }
    }

    private FrameLayout.LayoutParams matchParentLayoutParams() {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    /**
     * Swaps in a new flipper: existing ViewFlipper children are removed and the new one is added
     * at full size (-1 is MATCH_PARENT). When the container doesn't exist yet, the flipper is only
     * stored for onActivityCreated.
     */
    public void setFlipper(ViewFlipper v) {
        try {
            flipper = v;
            if (flipperContainer != null && v != null) {
                for (int i = 0; i < flipperContainer.getChildCount(); i++) {
                    View child = flipperContainer.getChildAt(i);
                    if (child instanceof ViewFlipper) {
                        flipperContainer.removeViewAt(i);
                    }
                }
                flipperContainer.addView(flipper, matchParentLayoutParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFlipper(ViewFlipper viewFlipper) {
        if (flipperContainer != null) {
            flipperContainer.removeView(viewFlipper);
        }
    }

    @Override
    public List<FictionBean> getFictionList() {
        // Needs a controller; it is called from msgOpenReader only after a null check.
        return pageController.getFictionBeanList();
    }

    /**
     * Called by the controller on every page change. On the first page of an unloaded chapter the
     * load is retried and an existing bookmark is moved to the current chapter. A running
     * read-aloud restarts on a new chapter, and a readAloud intent extra starts reading once.
     */
    @Override
    public void onPageChanged(int chapterIndex, int pageIndex, int totalPages, boolean isLoading) {
        if (pageIndex == 0 && pageController.getCurrentPage() == null) {
            retryLoad();
            if (bookmarked) {
                addBookmark();
            }
        }
        // A new chapter or a chapter still loading restarts read-aloud from the new page, and the
        // intent check below is skipped.
        if (ReadAloudService.running) {
            if (isLoading) {
                playNextChapterAloud();
                return;
            }
            if (pageIndex == 0) {
                playNextChapterAloud();
                return;
            }
        }
        // The extra is cleared before starting, so later page changes do not start reading again.
        if (getActivity().getIntent().getBooleanExtra("readAloud", false) && pageIndex >= 0 && pageController.getCurrentFiction() != null) {
            getActivity().getIntent().putExtra("readAloud", false);
            handleMediaButton("mediaBtnPlay");
        }
    }

    @Override
    public void onReachEdge() {
        // The reader hit its first or last page; showEdgeToast explains why it could not turn.
        showEdgeToast();
    }

    @Override
    public void onPageScroll(int intervalMs) {
    }

    @Override
    public void onPageIndex(int pageIndex) {
    }

    @Override
    public void onPageLoaded() {
    }

    public void clearFiction() {
    }

    /**
     * Asks the tab for the chapter only when no other request is pending; otherwise the call is
     * dropped.
     */
    public void loadChapter(ChapterEntity chapter) {
        if (pageReady && uiHandler != null) {
            pageReady = false;
            tab.openChapter(chapter);
        }
    }

    /**
     * Reloads the current fiction through the current tab, gated by pageReady like loadChapter.
     */
    private void retryLoad() {
        if (pageReady && uiHandler != null) {
            pageReady = false;
            browserController.getCurrentTab().reloadFiction(fiction);
        }
    }

    /**
     * Tab reports a chapter load. When pageReady is false the call is ignored, because the request
     * this answers has not yet been confirmed by setNavigationState or msgOpenReader.
     */
    public void onChapterLoaded(final int type) {
        if (!pageReady) {
            return;
        }
        // Posted so the menu hide and page refresh run on the main thread; type 1 first turns to
        // the page that was waiting for this chapter.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pageController != null) {
                    hideMenuIfVisible();
                    if (type == 1) {
                        pageController.turnToPendingPage();
                    }
                    pageController.refreshPage();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing dialog is cancelled and rebuilt for the new configuration with the same owner,
        // URL and style.
        if (configDialog != null && configDialog.isShowing()) {
            configDialog.cancel();
            configDialog = null;
            LoadingDialog.Builder builder = new LoadingDialog.Builder(context);
            builder.setOwner(this);
            builder.setUrl(fiction.getCurrentUrl());
            builder.setStyle(5);
            configDialog = builder.build();
            configDialog.show();
        }
    }

    @Override
    public void onPageReset() {
    }

    @Override
    public void onShowLoading() {
        // Shows the tip now and hides it 3 s later; a tap hides it at once.
        ViewUtils.setVisibility(tipLayout, View.VISIBLE);
        Message msg = new Message();
        msg.what = msgHideTip;
        uiHandler.sendMessageDelayed(msg, 3000);
    }

    public void sendLoadingState(boolean isLoading) {
        // Sent through the handler so the banner change always runs on its thread, whatever thread
        // calls this.
        Message msg = new Message();
        msg.what = msgBannerVisibility;
        msg.obj = isLoading;
        uiHandler.sendMessage(msg);
    }

    public void setClickCallback(ClickCallback callback) {
        // Setting a callback also brings the banner up when not reading.
        clickCallback = callback;
        showBanner();
    }

    private void showBanner() {
        // Restarts banner paging: pending advances are removed and the first new one runs after 2
        // s.
        if (!NovelSettings.reading) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerVisible = true;
            loadBannerImages();
            uiHandler.removeMessages(msgBannerNext);
            uiHandler.sendEmptyMessageDelayed(msgBannerNext, 2000);
        }
    }

    public void hideBannerAndReset() {
        // Runs only when the banner is visible; it empties the images and stops queued advances.
        if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
            bannerLayout.setVisibility(View.GONE);
            bannerVisible = false;
            bannerResIds.clear();
            bannerAdapter.setImageResIds(bannerResIds);
            uiHandler.removeMessages(msgBannerNext);
        }
    }

    @Override
    public void onLoadMessage(String errorMsg) {
        // While reading, a message containing the loading text shows the loading layer once and
        // hides it after 10 s; any other message hides it at once. When not reading it is always
        // hidden.
        if (NovelSettings.reading) {
            if (errorMsg.contains("正在加载")) {
                if (!errorShown) {
                    ViewUtils.setVisibility(webLoadingLayout, View.VISIBLE);
                    ViewUtils.loadImage(errorIcon, BrowserApplication.appContext, 2131165773);
                    Message msg = new Message();
                    msg.what = msgHideLoading;
                    uiHandler.sendMessageDelayed(msg, 10000);
                    errorShown = true;
                }
            } else {
                ViewUtils.setVisibility(webLoadingLayout, View.GONE);
            }
        } else {
            ViewUtils.setVisibility(webLoadingLayout, View.GONE);
        }
        String logMsg = "errorMsg======: " + errorMsg;
    }

    private void loadBannerImages() {
        // Resets the banner to its four images and the first page.
        bannerResIds.clear();
        bannerResIds.add(R.drawable.fiction_read_img0);
        bannerResIds.add(R.drawable.fiction_read_img1);
        bannerResIds.add(R.drawable.fiction_read_img2);
        bannerResIds.add(R.drawable.fiction_read_img3);
        bannerAdapter.setImageResIds(bannerResIds);
        bannerPager.setCurrentItem(0, false);
    }

    /**
     * Applies and saves reader theme 1 to 4, with a check mark on the chosen swatch, then repaints
     * the page, loading layer and status bar. The try block makes a failure before the view exists
     * only print.
     */
    private void setReaderTheme(int theme) {
        try {
            ReaderSettings.getInstance().setReaderTheme(theme);
            pageModeIcon1.setVisibility(theme == 1 ? View.VISIBLE : View.GONE);
            pageModeIcon2.setVisibility(theme == 2 ? View.VISIBLE : View.GONE);
            pageModeIcon3.setVisibility(theme == 3 ? View.VISIBLE : View.GONE);
            pageModeIcon4.setVisibility(theme == 4 ? View.VISIBLE : View.GONE);
            ReaderSettings.getInstance().save();
            pageView.setBackground(ReaderSettings.getInstance().getBackground(getActivity()));
            webLoadingLayout.setBackground(ReaderSettings.getInstance().getBackground(getActivity()));
            ActivityUtils.setStatusBarColor((Activity) context, ReaderSettings.getInstance().getStatusColor());
            if (pageController != null) {
                pageController.refreshTheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuRequested() {
        if (autoReading) {
            toggleAutoReadDialog();
        } else {
            toggleMenu();
        }
    }

    @Override
    public void onTouchOutside() {
        hideMenuIfVisible();
    }

    private void toggleAutoReadDialog() {
        if (autoReadDialog.isShowing()) {
            autoReadDialog.cancel();
        } else {
            autoReadDialog.show();
        }
    }

    /**
     * Closes the menu or settings panel on an outside tap, but only while reading, not
     * auto-reading, and while the exit dialog is not showing.
     */
    private void hideMenuIfVisible() {
        if (NovelSettings.reading && !autoReading) {
            if (menuLayout.getVisibility() == View.VISIBLE || settingsPanel.getVisibility() == View.VISIBLE) {
                if (!fictionDialog.isShowing()) {
                    showSettingsMenu(0);
                }
            }
        }
    }

    private void toggleMenu() {
        // The menu layout's visibility decides whether to open or close.
        if (menuLayout.getVisibility() == View.GONE) {
            showSettingsMenu(1);
        } else {
            showSettingsMenu(0);
        }
    }

    /**
     * Action 1 opens the menu and any other value closes it; only a close sends the pending
     * analytics events.
     */
    private void showSettingsMenu(int action) {
        if (action != 1) {
            if (backgroundChanged) {
                backgroundChanged = false;
                if (BrowserApplication.nightMode) {
                    DensityUtils.recordEventValue(context, "novel_night_background", "背景" + NovelSettings.getBackgroundValue(context));
                } else {
                    DensityUtils.recordEventValue(context, "novel_day_background", "背景" + NovelSettings.getBackgroundValue(context));
                }
            }
            if (fontSizeChanged) {
                fontSizeChanged = false;
                DensityUtils.recordEventValue(context, "novel_revise_fontsize", "字号" + NovelSettings.getFontSizeValue(context));
            }
            if (lineSpacingChanged) {
                lineSpacingChanged = false;
                DensityUtils.recordEventValue(context, "novel_revise_rowspacing", "行高" + NovelSettings.getRowSpacingValue(context));
            }
        }
        // Popups are dismissed first and the settings panel is always hidden. If the panel still
        // reports visible right after, the menu is left closed and no view is changed.
        browserController.dismissPopups();
        menuShowing = (action == 1);
        ViewVisibility.setVisible(settingsPanel, false);
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            menuShowing = false;
            return;
        }
        ViewVisibility.setShown(menuLayout, menuShowing);
        ViewVisibility.applyMenuState(context, settingsText, menuShowing, this);
        ViewVisibility.setVisible(catalogueLayout, menuShowing);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            ViewVisibility.setIconVisible(autoPlayText, menuShowing);
        }
    }

    /**
     * Saves page mode 0 to 4 and highlights its button; only mode 3 shows the auto-read button.
     * Other values are saved with no button highlighted, and the controller gets the animation for
     * the saved mode.
     */
    private void setPageAnimationMode(int mode) {
        PageAnimation.Mode.getAllPageMode();
        ReaderSettings.getInstance().setPageMode(mode);
        switch (mode) {
            case 0:
                themeBtn0.setBackgroundResource(R.drawable.round_blue_bg);
                themeBtn1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewUtils.setVisibility(pageTurnHint, View.INVISIBLE);
                break;
            case 1:
                themeBtn0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn1.setBackgroundResource(R.drawable.round_blue_bg);
                themeBtn2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewUtils.setVisibility(pageTurnHint, View.INVISIBLE);
                break;
            case 2:
                themeBtn0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn2.setBackgroundResource(R.drawable.round_blue_bg);
                themeBtn3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewUtils.setVisibility(pageTurnHint, View.INVISIBLE);
                break;
            case 3:
                themeBtn0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn3.setBackgroundResource(R.drawable.round_blue_bg);
                themeBtn4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewUtils.setVisibility(pageTurnHint, View.VISIBLE);
                break;
            case 4:
                themeBtn0.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                themeBtn4.setBackgroundResource(R.drawable.round_blue_bg);
                ViewUtils.setVisibility(pageTurnHint, View.INVISIBLE);
                break;
        }
        if (pageController != null) {
            pageController.setPageAnimation(PageAnimation.Mode.getPageMode(ReaderSettings.getInstance().getPageMode()));
        }
    }

    /**
     * Set to null whenever cancelled; the null checks in onResume and the dialog's start callback
     * depend on that.
     */
    Timer autoReadTimer = new Timer();

    /**
     * Stores the size and re-lays out the current text; the range check is done by the callers.
     */
    private void changeFontSize(int size) {
        ReaderSettings.getInstance().setFontSize(size);
        fontSizeText.setText("" + size);
        if (pageController != null) {
            pageController.refresh();
        }
    }

    /**
     * Type 1 is large (1.8 line spacing, 2.0 paragraph spacing), type 3 small (0.6 and 3.0), and 2
     * or any other value medium (1.2 and 2.0). The chosen button is highlighted and the page
     * re-laid out.
     */
    private void setLineSpacing(int type) {
        float lineSpacing;
        float paragraphSpacing;
        switch (type) {
            case 1:
                lineSpacing = 1.8f;
                paragraphSpacing = 2.0f;
                lineSpacingSmallBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacingMediumBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacingLargeBtn.setBackgroundResource(R.drawable.round_blue_bg);
                break;
            case 2:
                lineSpacing = 1.2f;
                paragraphSpacing = 2.0f;
                lineSpacingSmallBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacingMediumBtn.setBackgroundResource(R.drawable.round_blue_bg);
                lineSpacingLargeBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                break;
            case 3:
                lineSpacing = 0.6f;
                paragraphSpacing = 3.0f;
                lineSpacingSmallBtn.setBackgroundResource(R.drawable.round_blue_bg);
                lineSpacingMediumBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacingLargeBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                break;
            default:
                lineSpacingSmallBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacingMediumBtn.setBackgroundResource(R.drawable.round_blue_bg);
                lineSpacingLargeBtn.setBackgroundResource(R.drawable.novel_oval_gray_background);
                lineSpacing = 1.2f;
                paragraphSpacing = 2.0f;
                break;
        }
        ReaderSettings.getInstance().setLineSpacing(lineSpacing);
        ReaderSettings.getInstance().setParagraphSpacing(paragraphSpacing);
        if (pageController != null) {
            pageController.refresh();
        }
    }

    /**
     * Leaves reading mode. With clearTab it only shows the bookmark dialog, whose confirm path
     * calls back with clearTab false. Otherwise it clears the catalogue and, when saveState is
     * set, resets the tab and marks its entry as not showing a novel. It then restores browser
     * looks, restarts the banner and offers feedback.
     */
    public void exitReader(boolean clearTab, boolean saveState) {
        // Auto-reading is stopped first on every path, including the dialog path.
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
            autoReadTimer = null;
            autoReading = false;
        }
        if (clearTab) {
            showBookmarkDialog();
        } else {
            if (catalogueAdapter != null) {
                catalogueAdapter.clearChapters();
            }
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
            // Bounds check on the current tab's entry; an out-of-range index skips the tab reset.
            if (tab != null && saveState && ConfigUtils.getCurrentIndex(context) <= novelInfos.size() - 1) {
                novelInfos.get(ConfigUtils.getCurrentIndex(context)).setShowNovel(false);
                tab.reset();
                clearFiction();
            }
            readerLayout.setVisibility(View.GONE);
            ActivityUtils.resetStatusBar((Activity) context);
            rootLayout.setBackgroundResource(com.kwad.sdk.R.color.white);
            bookmarked = false;
            NovelSettings.reading = false;
            if (loadFailed) {
                loadFailed = false;
            }
            if (BrowserApplication.needRefresh && saveState) {
                BrowserHelper.refresh(context);
            }
            uiHandler.removeMessages(msgBannerNext);
            showBanner();
            browserController.onExitReader();
            catalogueAdapter.clearChapters();
            // The feedback screen opened here takes the current chapter URL of the book just left.
            ReportHelper.showFeedback((Activity) context, "", 4, new ReportHelper.FeedbackListener() {
                @Override
                public void onFeedback() {
                    Intent intent = new Intent(WebFragment.this.getActivity(), FeedbackActivity.class);
                    intent.putExtra("recentlyurl", fiction.getCurrentUrl());
                    startActivity(intent);
                }
            });
        }
    }

    public void exitReaderAndStop() {
        // Stops read-aloud before leaving, so the service doesn't keep reading a closed book.
        if (ReadAloudService.running) {
            ReadAloudService.stop(getActivity());
        }
        exitReaderAndStop2();
    }

    /**
     * Saves a bookmark for the current tab keyed by catalogue URL, so a second insert for the same
     * book uses the same key. Failures are printed and reported, and leave bookmarked unchanged.
     */
    private void addBookmark() {
        try {
            String currentUrl = browserController.getCurrentTab().getUrl();
            String title = browserController.getCurrentTab().getTitle();
            String catalogUrl = resolveCatalogUrl(currentUrl);
            String key = currentUrl + "_" + title + "_" + catalogUrl;
            UrlEntity entity = new UrlEntity();
            entity.setUrlKey(catalogUrl);
            entity.setUrl(currentUrl);
            entity.setTitle(title);
            bookmarkDao.insert(entity);
            bookmarked = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(context, e);
        }
    }

    public void showBookmarkDialog() {
        // An existing bookmark with the skip-confirm setting exits at once; otherwise the dialog
        // wording depends on whether a bookmark exists and the menu stays open behind it.
        if (bookmarked && BrowserApplication.skipConfirm) {
            exitReaderAndStop2();
        } else {
            if (bookmarked) {
                fictionDialog.setMessage(context.getString(R.string.fiction_dialog_tv1));
                fictionDialog.setOkButton(context.getString(R.string.fiction_dialog_ok1), BrowserApplication.nightMode);
            } else {
                fictionDialog.setMessage(context.getString(R.string.fiction_dialog_tv2));
                fictionDialog.setOkButton(context.getString(R.string.fiction_dialog_ok2), BrowserApplication.nightMode);
            }
            fictionDialog.setListener(new FictionDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    // Confirm stops read-aloud, hides the loading layer, leaves the reader and
                    // closes the dialog.
                    if (ReadAloudService.running) {
                        ReadAloudService.stop(getActivity());
                    }
                    ViewUtils.setVisibility(webLoadingLayout, View.GONE);
                    exitReaderAndStop2();
                    fictionDialog.dismiss();
                }
                @Override
                public void onAddBookmark() {
                    if (!bookmarked) {
                        addBookmark();
                        Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                        bookmarkText.setText("书签");
                    }
                    fictionDialog.dismiss();
                }
            });
            fictionDialog.show();
            showSettingsMenu(1);
        }
    }

    /**
     * Schedules a tick right away and then every scrollIntervalMs ms with fixed delay. Ticks run
     * on the timer thread, so each only posts msgAutoTurn to the handler.
     */
    private void startAutoReadTimer() {
        autoReading = true;
        autoReadTimer = new Timer();
        autoReadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgAutoTurn;
                uiHandler.sendMessage(msg);
            }
        }, 0, scrollIntervalMs);
    }

    /**
     * Chapter request answered: new requests are allowed again. State 1 marks that there is no
     * next chapter and leaves a flip pending in the controller; state 2 marks a failed load for
     * showEdgeToast to retry.
     */
    public void setNavigationState(int state) {
        pageReady = true;
        switch (state) {
            case 1:
                noNextChapter = true;
                pageController.flipPending = true;
                break;
            case 2:
                loadFailed = true;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Result code 5001 refreshes the bookmark state for the current book.
        if (resultCode == 5001) {
            try {
                String currentUrl = browserController.getCurrentTab().getUrl();
                String catalogUrl = resolveCatalogUrl(currentUrl);
                bookmarked = bookmarkDao.isBookmarked(catalogUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Line-spacing changes do nothing while offline.
            case R.id.ll_small_line:
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                setLineSpacing(3);
                break;
            case R.id.ll_large_line:
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                setLineSpacing(1);
                break;
            case R.id.ll_medium_line:
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                setLineSpacing(2);
                break;
            case R.id.no_effect:
                setPageAnimationMode(4);
                break;
            case R.id.book_page_effect:
                setPageAnimationMode(3);
                break;
            case R.id.upanddown_effect:
                setPageAnimationMode(2);
                break;
            case R.id.parallel_toright_effect:
                setPageAnimationMode(1);
                break;
            case R.id.convertcut_effect:
                setPageAnimationMode(0);
                break;
            // Opens the tab switcher.
            case R.id.rl_menu:
                browserController.showTabSwitcher(true);
                break;
            case R.id.ll_banner:
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                break;
            case R.id.ll_bookmark:
                // With a bookmark the bookmark list opens on its second page (position 1); without
                // one the book is bookmarked at once.
                if (bookmarked) {
                    Intent intent = new Intent();
                    intent.putExtra("position", 1);
                    intent.setClass(context, BookmarkHistoryActivity.class);
                    ((BrowserActivity) context).startActivityForResult(intent, 0);
                } else {
                    addBookmark();
                    Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                    bookmarkText.setText("书签");
                }
                break;
            case R.id.tv_font_replace:
                // Hides the menu parts and shows the settings panel in their place.
                catalogueLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);
                settingsText.setVisibility(View.GONE);
                autoPlayText.setVisibility(View.GONE);
                ViewVisibility.setVisible(settingsPanel, true);
                DensityUtils.recordEvent(context, "novel_setting");
                break;
            case R.id.v_paper1:
                setReaderTheme(1);
                break;
            case R.id.v_paper2:
                setReaderTheme(2);
                break;
            case R.id.v_paper3:
                setReaderTheme(3);
                break;
            case R.id.v_paper4:
                setReaderTheme(4);
                break;
            case R.id.rl_tip: {
                Message msg = new Message();
                msg.what = msgHideTip;
                uiHandler.sendMessage(msg);
                break;
            }
            // The refresh button is recognised by its text, which the network-error branch sets.
            // It reloads the catalogue with a 5 s timeout; any other text falls through to the
            // back-to-web handling.
            case R.id.tv_catalogure_empty:
                if (emptyCatalogueText.getText().toString().contains("刷新")) {
                    ViewUtils.setVisibility(loadingLayout, View.VISIBLE);
                    ViewUtils.setVisibility(catalogueLoadedLayout, View.GONE);
                    catalogueAdapter.setBookName(fiction.getCatalogUrl());
                    Message refreshMsg = new Message();
                    refreshMsg.what = msgCatalogueTimeout;
                    uiHandler.sendMessageDelayed(refreshMsg, 5000);
                    webView.loadUrl(fiction.getCatalogUrl());
                    return;
                }
                // otherwise go back to the web catalogue page
            case R.id.tv_back_web:
                // Leaves the reader and opens the book's web catalogue page in the tab.
                exitReaderAndStop2();
                drawerLayout.closeDrawer(Gravity.LEFT);
                try {
                    tab.loadUrl(fiction.getCatalogUrl(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DensityUtils.recordEvent(context, "novel_back_webpage");
                break;
            case R.id.tv_chapter_nav:
                // The page selector lists catalogue pages; the chosen page loads in the scraping
                // view and its reply goes through setMenuInfo with no timeout queued.
                if (selectChapters.size() == 0) {
                    return;
                }
                ChapterDialog.show(getActivity(), selectChapters, new ChapterDialog.OnChapterSelectListener() {
                    @Override
                    public void onChapterSelect(ChapterEntity chapter) {
                        webView.loadUrl(chapter.getLink());
                    }
                });
                break;
            case R.id.tv_auto:
                // Stops any read-aloud and resets its controls, then opens the auto-read dialog,
                // whose start callback begins scrolling.
                if (ReadAloudService.running) {
                    ReadAloudService.stop(getActivity());
                    ViewUtils.setVisibility(playControlLayout, View.GONE);
                    ViewUtils.setVisibility(pauseIcon, View.GONE);
                    ViewUtils.setImage(playPauseIcon, 2131165920);
                }
                ViewUtils.setVisibility(settingsPanel, View.GONE);
                autoReadDialog.show();
                ActivityUtils.showToast((Activity) context, "已开启自动阅读");
                DensityUtils.recordEvent(context, "novel_autoreading");
                break;
            case R.id.tv_open_auto_read:
                // Read-aloud can't start while the service is already running or while there is no
                // controller.
                if (ReadAloudService.running) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pageController == null) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                ViewUtils.setVisibility(playControlLayout, View.VISIBLE);
                ViewUtils.setVisibility(autoPlayText, View.GONE);
                handleMediaButton("mediaBtnPlay");
                break;
            case R.id.ll_font_reduce: {
                // Font size steps by 2 within 14 to 40; from 14 a decrease would give 12 and is
                // refused with a toast.
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                int reduceSize = ReaderSettings.getInstance().getFontSize() - 2;
                if (reduceSize < 14) {
                    Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                } else {
                    changeFontSize(reduceSize);
                }
                break;
            }
            case R.id.ll_font_replace: {
                if (!NetworkUtils.isConnected(context)) {
                    return;
                }
                // An increase from 38 gives 40 and is allowed; from 40 it gives 42 and is refused.
                int increaseSize = ReaderSettings.getInstance().getFontSize() + 2;
                if (increaseSize > 40) {
                    Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                } else {
                    changeFontSize(increaseSize);
                }
                break;
            }
            case R.id.tv_font_reduce: {
                // Opens the catalogue drawer; auto-reading is stopped first and ends for good
                // here.
                if (autoReadTimer != null && autoReading) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                    autoReading = false;
                }
                DensityUtils.recordEvent(context, "novel_catalogue");
                // With no catalogue URL for the book there is nothing to load, so a toast is shown
                // instead.
                if (TextUtils.isEmpty(fiction.getCatalogUrl())) {
                    ActivityUtils.showToast((Activity) context, "未解析到目录");
                    return;
                }
                ActivityUtils.setStatusBarColor((Activity) context, Color.parseColor(BrowserApplication.nightMode ? "#0f1217" : "#FBF6EC"));
                drawerLayout.openDrawer(Gravity.LEFT);
                catalogueAdapter.setCurrentLink(fiction.getCurrentUrl());
                catalogueAdapter.setSearchText(fiction.getTitle());
                catalogueAdapter.refreshNightMode();
                // Fetches the catalogue when the list is empty or belongs to another book, whose
                // URL the adapter keeps as its book name. Otherwise it scrolls to the current
                // chapter in the list already loaded.
                if (catalogueAdapter.getChapters() == null || catalogueAdapter.getChapters().size() == 0 || !catalogueAdapter.getBookName().equals(fiction.getCatalogUrl())) {
                    ViewUtils.loadImage(loadingIcon, BrowserApplication.appContext, 2131165773);
                    ViewUtils.setVisibility(loadingLayout, View.VISIBLE);
                    ViewUtils.setVisibility(catalogueLoadedLayout, View.GONE);
                    catalogueAdapter.setBookName(fiction.getCatalogUrl());
                    // The state is reset before the 20 s timeout is queued, so the next reply is
                    // taken as the answer to this request.
                    catalogueLoadState = 0;
                    Message catalogueMsg = new Message();
                    catalogueMsg.what = msgCatalogueTimeout;
                    uiHandler.sendMessageDelayed(catalogueMsg, 20000);
                    webView.loadUrl(fiction.getCatalogUrl());
                } else {
                    // Scrolls to the first chapter matching the current URL; with no match only
                    // the list is refreshed.
                    for (int i = 0; i < catalogueAdapter.getChapters().size(); i++) {
                        if (catalogueAdapter.getChapters().get(i).getLink().equals(fiction.getCurrentUrl())) {
                            chapterRecycler.scrollToPosition(i);
                            catalogueAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    catalogueAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.tv_settings:
                // The soft keyboard pans the window instead of resizing it while the report screen
                // is open.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                ReportHelper.openReport((Activity) context, fiction.getCurrentUrl());
                break;
            case R.id.ll_chapter_sort:
                // Flips the order of the loaded list and its sort label; an empty list is left
                // alone.
                if (catalogueAdapter.getChapters() == null || catalogueAdapter.getChapters().size() == 0) {
                    return;
                }
                if (sortAscending) {
                    ViewUtils.setImage(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);
                    TextViewUtils.setText(chapterSortText, "倒序排序");
                    sortAscending = false;
                    chapterRefreshLayout.䅍(true);
                } else {
                    ViewUtils.setImage(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_positive : R.drawable.read_catalogue_day_positive);
                    TextViewUtils.setText(chapterSortText, "正序排序");
                    sortAscending = true;
                    chapterRefreshLayout.䅍(false);
                }
                catalogueAdapter.reverseChapters();
                // Every matching index is scrolled to, so the last matching chapter ends up in
                // view.
                for (int index = 0; index < catalogueAdapter.getChapters().size(); index++) {
                    if (catalogueAdapter.getChapters().get(index).getLink().equals(fiction.getCurrentUrl())) {
                        chapterRecycler.scrollToPosition(index);
                    }
                }
                catalogueAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_night:
                // Switches the stored browser mode between day and night and saves it
                // synchronously with commit. The global night flag is updated, and the theme,
                // reader helper, backgrounds and status bar are refreshed to match.
                if ("day".equals(prefs.getString("browser_model", "day"))) {
                    prefs.edit().putString("browser_model", "night").commit();
                    BrowserApplication.nightMode = true;
                    DensityUtils.recordEvent(context, "novel_daymode");
                } else if ("night".equals(prefs.getString("browser_model", "day"))) {
                    prefs.edit().putString("browser_model", "day").commit();
                    BrowserApplication.nightMode = false;
                    DensityUtils.recordEvent(context, "novel_nightmode");
                }
                dayNightIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
                dayNightIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.novel_day_mode : R.drawable.novel_night_mode);
                modeText.setText(BrowserApplication.nightMode ? "夜间" : "日间");
                ThemeManager.getInstance().getTheme().refresh();
                browserController.getReaderHelper().setBrowserModel(prefs.getString("browser_model", "day"));
                ReaderSettings.getInstance().save();
                pageView.setBackground(ReaderSettings.getInstance().getBackground(getActivity()));
                webLoadingLayout.setBackground(ReaderSettings.getInstance().getBackground(getActivity()));
                ActivityUtils.setStatusBarColor((Activity) context, ReaderSettings.getInstance().getStatusColor());
                if (pageController != null) {
                    pageController.refreshTheme();
                }
                break;
            case R.id.ll_float: {
                // Saves the current tab's chapter list and chapter/page position before opening
                // the bookmarks; msgGone reads them back when the reader is rebuilt.
                if (ReadAloudService.running) {
                    ReadAloudService.stop(getActivity());
                }
                NovelSettings.setReadingState(context, true);
                int currentIndex = ConfigUtils.getCurrentIndex(context);
                novelInfos.get(currentIndex).setFictionBeanList(pageController.getFictionBeanList());
                novelInfos.get(currentIndex).setCurChapterPos(pageController.getCurChapterPos());
                novelInfos.get(currentIndex).setCurPagePos(pageController.getCurPagePos());
                browserController.getReaderHelper().openBookmarks();
                DensityUtils.recordEvent(context, "novel_label");
                break;
            }
            case R.id.iv_play_aloud:
                handleMediaButton("mediaBtnPlay");
                break;
            case R.id.iv_pause_aloud:
                // Stops read-aloud and restores the start button, but only when the catalogue
                // button row is showing.
                ViewUtils.setVisibility(playControlLayout, View.GONE);
                ViewUtils.setVisibility(pauseIcon, View.GONE);
                if (catalogueLayout.getVisibility() == View.VISIBLE) {
                    ViewUtils.setVisibility(autoPlayText, View.VISIBLE);
                }
                ViewUtils.setImage(playPauseIcon, 2131165920);
                ReadAloudService.stop(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Methods the scraping script calls as toApp.
     */
    class JsBridge {
        @JavascriptInterface
        public void reloadNextChapter() {
            tab.loadNextChapter();
        }

        @JavascriptInterface
        public void loadNextpage() {
        }

        @JavascriptInterface
        public void setMenuInfo(String menuJson) {
            final Message msg = new Message();
            msg.obj = menuJson;
            msg.what = msgCatalogueTimeout;
            // The bridge runs off the main thread: the state changes and the reply is handled in
            // one step there, so no timeout message comes in between.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A reply while waiting (state 0) is accepted as 1 and parsed. Any other state
                    // becomes 2, and the handler shows the network-error notice.
                    catalogueLoadState = catalogueLoadState == 0 ? 1 : 2;
                    uiHandler.dispatchMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void sendTranscodeWordless(String scriptUrl) {
            try {
                WebLauncher.launch(context, DensityUtils.baseUrl + "transcodewordless?url=" + URLEncoder.encode(scriptUrl, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and kept until onDestroy, so events still arrive while the fragment
        // is stopped; the check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Read-aloud progress: a start event begins highlighting at the given offset and marks reading
     * as active, and number events move the highlight only while active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(MessageEvent event) {
        int start;
        Bundle bundle = event.getBundle();
        switch (event.getType()) {
            case "readAloudStart":
                start = bundle.getInt("readAloudStart", 0);
                readAloudPlaying = true;
                if (pageController != null) {
                    pageController.startAt(start);
                }
                break;
            case "readAloudNumber":
                start = bundle.getInt("readAloudNumber", 0);
                if (pageController != null && readAloudPlaying) {
                    pageController.scrollToNumber(start);
                }
                break;
        }
    }

    /**
     * Service state changes update the play controls. NEXT means the service finished the page. If
     * the controller can't turn yet because the next chapter is still loading, the service stops
     * and the turn is retried on a timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upAloudState(ReadAloudService.Status state) {
        readAloudStatus = state;
        switch (state) {
            case PAUSE:
                ViewUtils.setImage(playPauseIcon, 2131165919);
                ViewUtils.setVisibility(autoPlayText, View.GONE);
                ViewUtils.setVisibility(pauseIcon, View.VISIBLE);
                ViewUtils.setVisibility(speedRecycler, View.INVISIBLE);
                break;
            case PLAY:
                ViewUtils.setImage(playPauseIcon, 2131165920);
                ViewUtils.setVisibility(autoPlayText, View.GONE);
                ViewUtils.setVisibility(pauseIcon, View.GONE);
                ViewUtils.setVisibility(speedRecycler, View.VISIBLE);
                break;
            case NEXT:
                if (pageController == null) {
                    ReadAloudService.stop(getActivity());
                    break;
                }
                if (!pageController.nextPage()) {
                    ReadAloudService.stop(getActivity());
                    ViewUtils.setVisibility(playControlLayout, View.GONE);
                    ViewUtils.setVisibility(autoPlayText, View.VISIBLE);
                    final Timer loopTimer = new Timer();
                    // retry the page turn every 300 ms, at most about ten times
                    loopTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // the page turn and the read-aloud touch views: they run on the main thread
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives up after 11 tries, about 3.3 s: the count reaches 11
                                    // on the eleventh try, and the next tick sees it above 10 and
                                    // stops. A successful turn restarts reading on the new page.
                                    if (autoTurnCount > 10) {
                                        loopTimer.cancel();
                                        autoTurnCount = 0;
                                        return;
                                    }
                                    ++autoTurnCount;
                                    String logMsg = "run:循环执行 " + autoTurnCount + "次";
                                    if (pageController.nextPage()) {
                                        loopTimer.cancel();
                                        playNextChapterAloud();
                                        autoTurnCount = 0;
                                    }
                                }
                            });
                        }
                    }, 300, 300);
                }
                break;
            default:
                // Any other state resets the page view's direction and forces redraws.
                pageView.setDirection(0);
                pageView.invalidate();
                pageView.setDirection(-1);
                pageView.setDirection(1);
                pageView.invalidate();
                break;
        }
    }

    /**
     * If the current tab shows a novel, its reading state is saved and the reader rebuilt through
     * msgGone 500 ms later. A bad index is only printed.
     */
    public void scheduleReopen() {
        try {
            if (novelInfos.get(ConfigUtils.getCurrentIndex(context)).isShowNovel()) {
                browserController.getReaderHelper().saveReadingState();
                uiHandler.sendEmptyMessageDelayed(msgGone, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains a failed page turn at the edge, in priority order: no next chapter, a failed load
     * (which clears the flag and retries once), or still loading. The last one is shown only while
     * neither the catalogue row nor the settings panel is visible. Each toast is limited to once
     * every 2 s.
     */
    public void showEdgeToast() {
        if (noNextChapter) {
            if (System.currentTimeMillis() - lastNoNextToast > 2000) {
                Toaster.show(context, "没有下一章了", 1);
                lastNoNextToast = System.currentTimeMillis();
            }
        } else if (loadFailed) {
            if (System.currentTimeMillis() - lastRetryToast > 2000) {
                Toaster.show(context, "加载失败,正在重试", 1);
                lastRetryToast = System.currentTimeMillis();
                loadFailed = false;
                retryLoad();
            }
        } else if (catalogueLayout.getVisibility() != View.VISIBLE && settingsPanel.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() - lastLoadingToast > 2000) {
            Toaster.show(context, "仍在努力加载中", 1);
            lastLoadingToast = System.currentTimeMillis();
        }
    }
}
