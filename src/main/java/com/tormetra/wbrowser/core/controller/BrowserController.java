/*
 * Coordinates the browser activity: it holds the TabManager, the BrowserUi view, the label table
 * and the download table, and passes lifecycle, key, permission and activity-result events to the
 * current tab or to the view. Downloads start in onDownloadStart. That call either offers an .apk
 * that is already present or builds the confirm dialog, whose listeners call back into
 * startDownload or saveAndStartDownload; the bound DownloadService binder runs the tasks and the
 * download table keeps their state. Three broadcast receivers handle app actions, network changes,
 * which resume or pause queued downloads, and storage mount events. The class also loads weather
 * and location, restores saved tabs at launch and builds the home site list. setView must supply
 * mainView before any posted task or receiver touches it, and onDestroy undoes the binding and
 * registrations the constructor makes.
 */
package com.tormetra.wbrowser.core.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.baidu.location.BDLocation;
import com.ld.app.yiliubagame.GameListActivity;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.publiccode.noveltranscode.TrackingEvents;
import com.tormetra.publiccode.util.AdManager;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.CommonUtils;
import com.tormetra.publiccode.util.TrackingUtil;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserUtils;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.ServiceUtils;
import com.tormetra.wbrowser.SetDefaultActivity;
import com.tormetra.wbrowser.UiUtils;
import com.tormetra.wbrowser.callback.UiCallback;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.entity.FileEntity;
import com.tormetra.wbrowser.entity.PageInfoEntity;
import com.tormetra.wbrowser.entity.PageState;
import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.webhost.HomeNewsFragment;
import com.tormetra.wbrowser.webhost.FictionReaderFragment;
import com.tormetra.wbrowser.presenter.PreferencesEntity;
import com.tormetra.wbrowser.presenter.PreferencesPresenter;
import com.tormetra.wbrowser.tips.TipManager;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FileChooserUtils;
import com.tormetra.wbrowser.utils.FileDownloader;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.HttpUtils;
import com.tormetra.wbrowser.utils.LocationHelper;
import com.tormetra.wbrowser.utils.MainTaskQueue;
import com.tormetra.wbrowser.utils.Permissions;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.ResourceCleaner;
import com.tormetra.wbrowser.view.BottomMoreMenuBar;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.popapkPlugin.widget.PluginToast;
import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The controller that handles user input events and events from the browser
 * that require an action from the UI
 */
public class BrowserController implements ControllerHost, BrowserController3, ActivityCallbacks, UiCallback, EasyPermissions.PermissionCallbacks {
    /**
     * Package-visible so the download listeners can refresh the badge. It is set only by setView,
     * so every method that uses it needs setView to have run first.
     */
    BrowserUi mainView;
    /**
     * The hosting activity, which also serves as the Context for preferences, dialogs, toasts and
     * broadcasts. It is package-visible for the download listeners.
     */
    Activity activity;
    /**
     * A scratch reference to the current tab's web view. onPause, onResume and onDestroy each
     * refresh it before use.
     */
    private BrowserWebView webView;
    /**
     * Null when the main database could not be opened in the constructor; loadSiteList then tries
     * again to open it.
     */
    private LabelDao historyStore;
    private TabManager tabManager;
    private PreferencesEntity preferences;
    /**
     * Holds the newest intent passed to dispatchIntent. A later intent replaces one that has not
     * run yet, so only the latest is handled.
     */
    private Intent pendingIntent;
    /**
     * True while a runPendingIntent post is queued. While it is set, dispatchIntent only records
     * the intent.
     */
    private boolean intentPending = false;
    /**
     * Height of the download dialog in px: 213dp on Wi-Fi, or 278dp otherwise, which leaves room
     * for the mobile-data warning block.
     */
    int dialogHeight;
    /**
     * Set by the "collection_hwz" broadcast and used once in onResume, which refreshes the login
     * state and then clears it.
     */
    private boolean collectionPending = false;
    /**
     * Package-visible because DownloadConfirmListener and DownloadNowListener cancel it.
     * isDownloadDialogShowing reports whether it is showing.
     */
    AlertDialog downloadDialog;
    /**
     * Both dialog buttons set this back to null, so showFileInfoDialog can build a new dialog the
     * next time.
     */
    private AlertDialog fileInfoDialog;
    /**
     * Built by loadSiteList. getHistory builds it only when it is null, while getBookmarks
     * rebuilds it on every call.
     */
    private List<BookmarkEntity> siteEntries;
    /**
     * Written by parseWeather. Handler message 1001 and getWeatherInfo read it.
     */
    private FileEntity weatherInfo;
    /**
     * Created on the thread that builds the controller and bound to its looper. Message 1001
     * pushes weatherInfo into the current tab's home fragment. Message 1002 refreshes the download
     * badge; the feedback thread sends it so the UI call runs on this looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A tab's home fragment is tagged "home" plus the tab's hashCode.
                    // reloadHomeOnShow, showSplash, refreshLabels, markHomesForRefresh and
                    // canGoForward look fragments up by the same key.
                    HomeNewsFragment mFragment = (HomeNewsFragment)((FragmentActivity) activity).getSupportFragmentManager()
                            .findFragmentByTag("home" + getCurrentTab().hashCode());
                    if(mFragment!=null){
                        mFragment.setHeaderData(weatherInfo);
                    }
                    break;
                case 1002:
                    mainView.updateDownloadBadge(1);
                    break;
            }
        }
    };
    /**
     * Wraps the download table and is package-visible for the listeners. It is null when the
     * download database could not be opened; MediaMountReceiver may create it later.
     */
    CacheInitializer downloadManager;
    /**
     * showDownloadConfirm sets this when a record from getDownloads(0) has the same file name. The
     * listeners then ask before downloading again.
     */
    boolean fileExists;
    /**
     * Null until onServiceConnected assigns it. The network and media receivers check it before
     * use.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * The feedback poll runnable made by startRefreshTimer. onPause removes its pending reposts
     * from handler.
     */
    private Runnable refreshTask;
    private MediaMountReceiver mediaReceiver;
    int unitSize = 1024;
    /**
     * The download listeners read it together with fileExists, and reset it to false when they
     * show the already-downloaded prompt.
     */
    boolean retryFlag = false;
    /**
     * saveTabUrls rebuilds this as "^url^url..." before storing it.
     */
    String savedTabUrls = null;
    /**
     * Guards downloadApk against re-entry while a download is being prepared.
     */
    private boolean downloadingFlag = false;
    /**
     * loadWeather uses this when no city is selected; it requests weather for the place the
     * location client reports.
     */
    private com.baidu.location.c_2 cityCallback = new CityLocationCallback();
    /**
     * loadWeather uses this next to a direct request for the selected city; it only records the
     * location city.
     */
    private com.baidu.location.c_2 ipCallback = new IpLocationCallback();

    /**
     * parseSites reads these parallel arrays by the same index. Every array needs at least as many
     * entries as "title", and each "siteid" must parse as an int, because parseSites only catches
     * JSONException. This list is used only when the label table is empty, here and in
     * EditActivity.
     */
    public static String siteJson = "{\"siteid\":[\"260\",\"265\",\"601\",\"636\",\"604\",\"659\",\"504\",\"463\",\"105\",\"593\",\"606\",\"588\",\"574\",\"161\",\"587\"],\"url\":[\"https://m.baidu.com/?from=YOUR_BAIDU_FROM_ID\",\"https://wap.sogou.com/?bid=YOUR_SOGOU_BID\",\"http://m.goread.cc/ch_nansheng/\",\"http://sites.example/websites/newwebsites.aspx\",\"https://cpu.baidu.com/1032/YOUR_CPU_APP_ID?scid=YOUR_SCID\",\"http://wap.gamersky.com/news/\",\"https://ai.m.taobao.com/index.html?pid=YOUR_TAOBAO_PID\",\"http://m.jd.com/\",\"http://jump.luna.58.com/i/YOUR_58_CHANNEL\",\"http://wap.eastmoney.com/\",\"http://i.ifeng.com/\",\"http://m.sohu.com/\",\"https://news.sina.cn\",\"https://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=YOUR_AID&euid=&t=http%3A%2F%2Ftouch.dujia.qunar.com%2F\",\"https://m.autohome.com.cn/\"],\"title\":[\"\u767e\u5ea6\",\"\u641c\u72d7\",\"\u5c0f\u8bf4\",\"\u7f51\u5740\u5927\u5168\",\"\u5934\u6761\u65b0\u95fb\",\"\u6e38\u620f\u8d44\u8baf\",\"\u7231\u6dd8\u5b9d\",\"\u4eac\u4e1c\",\"58\u540c\u57ce\",\"\u4e1c\u65b9\u8d22\u5bcc\",\"\u51e4\u51f0\u65b0\u95fb\",\"\u641c\u72d0\",\"\u65b0\u6d6a\u65b0\u95fb\",\"\u53bb\u54ea\u513f\",\"\u6c7d\u8f66\u4e4b\u5bb6\"],\"key\":[\"baidu\", \"xiaoshuo\", \"xinwen\", \"youxi\", \"taobao\", \"caipiao\", \"tongcheng\", \"dongcai\", \"fenghuang\", \"sohu\", \"sina\", \"youku\", \"wangzhi\", \"tuniu\", \"qichezhijia\"],\"img\":[\"20180919200659_4228\",\"20180919175232_5820\",\"20181107124129_3721\",\"20180919202130_1999\",\"20181107124214_6247\",\"20181107125341_5269\",\"20181107123716_19690\",\"20180919202505_1980\",\"20180919202328_8584\",\"20180919202202_3458\",\"20180919202042_7247\",\"20180919200840_3841\",\"20180919201704_11086\",\"20181107125215_20889\",\"20180919202418_2401\"]}";

    /**
     * Bound in the constructor, and again by startDownload when the service is not running.
     * onDestroy unbinds it.
     */
    protected ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            // Queued downloads need the binder, so they start here on every connection. This call
            // also stamps downloadInitTime, which networkReceiver waits on.
            startPendingDownloads();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Posted from the constructor so the saved theme is applied after setView has supplied
     * mainView.
     */
    private Runnable applyThemeTask = new Runnable() {
        @Override
        public void run() {
            mainView.applySavedTheme();
        }
    };

    /**
     * Registered as not exported, so only this app's broadcasts arrive. Case labels that spell out
     * "com.tormetra.wbrowser" match the filter entries built from getPackageName() only when that is
     * the package name.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always true. It is passed as the connected argument to startDownloadTask for
            // redownloads.
            Boolean state = true;
            String action = intent.getAction();
            if(action == null || action.isEmpty()){
               return;
            }
            DownloadEntity downloadEntity;
            switch (action) {
                case "collection_hwz":
                    collectionPending = true;
                    break;
                case "com.tormetra.label.refresh.wbrowser":
                    refreshLabels();
                    HomeNewsFragment mHomeNewsFragment = (HomeNewsFragment) ((FragmentActivity)activity).getSupportFragmentManager()
                            .findFragmentByTag("home" + getCurrentTab().hashCode());
                    if(mHomeNewsFragment!=null){
                        mHomeNewsFragment.refreshIfNeeded();
                    }
                    break;
                case "com.tormetra.ldgame.download.hwz_com.tormetra.wbrowser":
                    // Direct-download request from the game module. Type 2 adds the record and
                    // restarts the download from scratch, type 3 starts the entity as it is, and
                    // any other type does nothing. connectType becomes 1 off Wi-Fi and 0 on Wi-Fi,
                    // and stays unchanged when isWifi returns null.
                    int nowType = intent.getIntExtra("type",0);
                    DownloadEntity nowEntity = (DownloadEntity)intent.getSerializableExtra("downloadEntity");
                    nowEntity.downloadType = 2;
                    Boolean connected = AppUtils.isWifi(activity);
                    if (connected != null) {
                        nowEntity.connectType = !connected ? 1 : 0;
                    }
                    if(nowType == 2){//直接下载
                        // addDownload registers the record first. saveAndStartDownload with 1 then
                        // deletes any old file and library task of that name and calls
                        // startDownload.
                        downloadManager.addDownload(nowEntity);
                        saveAndStartDownload(nowEntity,1);
                    }else if(nowType == 3){
                        startDownload(nowEntity);
                    }
                    break;
                case "com.tormetra.ldgame.download_wait_wifi_com.tormetra.wbrowser":
                    // Wait-for-Wi-Fi request. Type 1 first clears old files and the library task
                    // without starting anything. saveDownload runs for every type, so the record
                    // is stored but not handed to the download service here.
                    int wifiType = intent.getIntExtra("type",0);
                    DownloadEntity wifiEntity = (DownloadEntity)intent.getSerializableExtra("downloadEntity");
                    wifiEntity.downloadType = 2;
                    if(wifiType == 1){//WIFI下载
                        saveAndStartDownload(wifiEntity,2);
                    }
                    downloadManager.saveDownload(wifiEntity);
                    break;
                case "download_file_redownload_hwz_game":
                // Two redownload actions share this branch, but registerReceivers adds only
                // "download_file_redownload_wbrowser" to the filter.
                case "download_file_redownload_wbrowser":
                    downloadEntity = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    // Task state 1 makes startDownloadTask save the record again and broadcast
                    // update type 3.
                    startDownloadTask(downloadEntity,state,1);
                    break;
                case DownloadManager.ACTION_UPDATE:
                    // The download library's progress goes into the record startDownload made.
                    if (downloadManager != null) {
                        downloadManager.updateDownload((DownloadEntity) intent.getSerializableExtra(DownloadManager.EXTRA_ENTITY));
                    }
                    break;
                case "com.tormetra.wbrowser.HideTitlBar":
                    mainView.goBack();
                    break;
                case "com.tormetra.wbrowser.quitFull":
                    // Leaving full screen: the page progress is hidden, the screen is restored,
                    // the tab list is shown, the analytics flag is turned on and the keyboard is
                    // closed.
                    mainView.hidePageProgress();
                    mainView.setFullScreen(true);
                    BrowserUtils.restoreScreen(activity);
                    mainView.showTabs();
                    BrowserApplication.analyticsEnabled = true;
                    mainView.hideKeyboardFrom(null);
                    break;
                case "com.popapk.update":
                    // App update download. The file name is the URL text after the last '/'. The
                    // record is only saved and the badge set; nothing is handed to the download
                    // service here. connectType 1 is set whenever the Wi-Fi state is known,
                    // whether or not that state is Wi-Fi.
                    String url = intent.getStringExtra("url");
                    DownloadEntity updateEntity = new DownloadEntity(url);
                    AppUtils.showToast(activity, "下载任务已创建，将在接入WIFI后下载", 3000L);
                    Boolean ifConnected = AppUtils.isWifi(activity);
                    updateEntity.FileName = url.substring(url.lastIndexOf("/") + 1);
                    if (ifConnected != null) {
                        updateEntity.connectType = 1;
                    }
                    downloadManager.saveDownload(updateEntity);
                    PrefUtils.setHasNewDownload(activity, true);
                    mainView.updateDownloadBadge(1);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    public BrowserController(Activity activity) {
        new DecimalFormat("#.00");
        this.activity = activity;
        PreferenceManager.getDefaultSharedPreferences(activity);
        // Registers this controller with the shared main task queue.
        MainTaskQueue.getInstance().register(this);
        // Either database may be null. The matching DAO then stays null, and later callers such as
        // startPendingDownloads, saveHistory and loadSiteList check for that.
        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        SQLiteDatabase downloadDb = DownloadDbHelper.getInstance(activity).getDatabase();
        if(database != null){
            historyStore = new LabelDao(database,BrowserApplication.getInstance());
        }
        if(downloadDb != null){
            downloadManager = new CacheInitializer(downloadDb,BrowserApplication.getInstance());
        }
        // FileDownloader gets the same download DAO, which may be null.
        FileDownloader.setDownloadDao(downloadManager);
        // TabManager must exist before PreferencesPresenter, which is given it.
        tabManager = new TabManager(this);
        preferences = new PreferencesPresenter(activity,this,tabManager);
        TipManager.init(this, activity);
        // The download library saves into the folder the download dialog and its buttons check.
        DownloadManager.setDownloadDir(AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir);
        Intent service = new Intent(BrowserApplication.getInstance(), DownloadService.class);
        // Binding starts the service if needed; onServiceConnected then starts the queued
        // downloads.
        activity.bindService(service, downloadConnection, Context.BIND_AUTO_CREATE);
        registerReceivers(activity);
        // A post on the decor view runs on a later loop pass, after this constructor returns, so
        // mainView is set when applyThemeTask runs.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(applyThemeTask);
            }
        });
        //显示天气
        loadWeather();
        // Derives the video player size from the screen width before any page plays video.
        adjustVideoSize();
        TrackingEvents.init(activity);
        AppFlags.pendingRestart = false;
    }

    /**
     * Registers the three receivers that onDestroy unregisters: actionReceiver for app actions,
     * networkReceiver for connectivity changes and mediaReceiver for storage events.
     */
    private void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("collection_hwz");
        filter.addAction("com.tormetra.label.refresh.wbrowser");
        filter.addAction("com.tormetra.wbrowser.quitFull");
        filter.addAction("com.tormetra.ldgame.download.hwz_" +  context.getPackageName());
        filter.addAction("com.tormetra.ldgame.download_wait_wifi_" +  context.getPackageName());
        filter.addAction("download_file_redownload_wbrowser");
        filter.addAction(DownloadManager.ACTION_UPDATE);
        filter.addAction("com.popapk.update");
        // No case in actionReceiver matches this action, so it reaches the default branch.
        filter.addAction(context.getPackageName() + ".setTitlBarTitleOrUrl");
        filter.addAction(context.getPackageName() + ".HideTitlBar");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the three-argument call marks the receiver not exported. Older versions use
        // the two-argument call, which has no such flag.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else activity.registerReceiver(actionReceiver, filter);
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI as data. The filter needs the "file" scheme or those
        // intents would not match it.
        mediaFilter.addDataScheme("file");
        mediaReceiver = new MediaMountReceiver();
        activity.registerReceiver(mediaReceiver, mediaFilter);
    }

    /**
     * Coalesces bursts of intents. The first call posts runPendingIntent; later calls made before
     * it runs only overwrite pendingIntent. For example, three connectivity broadcasts in one loop
     * pass give one handler call with the third intent. If posting throws, the catch handles the
     * stored intent at once.
     */
    private void dispatchIntent(Intent intent, IntentHandler intentHandler) {
        try {
            pendingIntent = intent;
            if (intentPending) {
                return;
            }
            Handler currentHandler = handler;
            if (currentHandler == null) {
                // With no handler the intent is handled at once, without coalescing.
                intentHandler.handle(intent);
                return;
            }
            intentPending = true;
            currentHandler.postDelayed(() -> runPendingIntent(intentHandler), 0L);
        } catch (Exception e) {
            e.printStackTrace();
            intentHandler.handle(pendingIntent);
        }
    }

    /**
     * Runs on the handler's looper. Clearing the flag after handling lets the next intent post
     * again.
     */
    private void runPendingIntent(IntentHandler intentHandler) {
        intentHandler.handle(pendingIntent);
        intentPending = false;
    }

    @Override
    public BrowserUi getUi() {
        return mainView;
    }

    public void setView(BrowserUi mainView) {
        this.mainView = mainView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    @Override
    public void openUrl(String url) {
        getCurrentTab().search(url);
    }

    @Override
    public void updateTitleBar(Tab tab) {
        mainView.updateTitleBar(tab, 0);
    }

    @Override
    public void setTabActive(Tab tab, boolean isActive) {
        // History is saved every time a tab's active state changes.
        mainView.updateTabState(tab, isActive);
        saveHistory();
    }

    @Override
    public void selectTab(Tab tab) {
        if (tab != null) {
            // Selected first: the screen shows the tab's title and buttons only for the tab in front.
            tabManager.selectTab(tab);
            mainView.attachTab(tab);
        }
    }

    @Override
    public void hideErrorView(Tab tab) {
        mainView.hideErrorView();
    }

    @Override
    public void closeAllTabs() {
        mainView.hideMenu();
    }

    @Override
    public void switchToTab(int position) {
        // Casts mainView, so the UI in use must be a BrowserLayoutController.
        mainView.updateTitleBar(((BrowserLayoutController) mainView).getCurrentTab(), position);
    }

    @Override
    public void showError(Tab tab, String url, int state) {
        mainView.showError(state,url);
    }

    @Override
    public void setNightMode(boolean enabled) {
        // Acts only while a reader transcode is active; otherwise the call changes nothing.
        if(NovelTranscodeState.active){
            mainView.getReaderFragment().clearReader(enabled);
            mainView.refreshTabs();
            // false leaves without the reader menu: the tab is a web page again, with its title bar.
            if (!enabled) {
                mainView.getReaderFragment().exitReader();
                mainView.showToolbarNow();
            }
        }
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        mainView.onConfigurationChanged(configuration);
    }

    @Override
    public void onPermissionsGranted(int request, @NonNull List<String> perms) {
        // A zero expiry and an empty selected city make the loadWeather call, reached through
        // refreshWeather, skip the cache and start a fresh location lookup.
        PrefUtils.setWeatherExpireTime(activity,0L);
        PrefUtils.setSelectedCity(activity, "");
        refreshWeather();
    }

    @Override
    public void onPermissionsDenied(int request, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 5002 goes to the view, 5003 to the current tab and 5004 to EasyPermissions, which calls
        // back onPermissionsGranted or onPermissionsDenied. Other codes are ignored.
        switch (requestCode) {
            case 5002:
                mainView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 5003:
                getCurrentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 5004:
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        try {

            // The tab is read once, and every branch below uses the same instance.
            Tab tab = getCurrentTab();

        /* 处理返回消息  */
            if (requestCode == 111 && resultCode != Activity.RESULT_OK) {
                if (tab.getUploadMessage() != null) {
                    tab.getUploadMessage().onReceiveValue(null);
                }
                if (tab.getUploadMessages() != null) {
                    tab.getUploadMessages().onReceiveValue(null);
                }
            } else if (requestCode == 111) {
                // 选择文件的回调
                ValueCallback<Uri> mUploadMessage = tab.getUploadMessage();
                ValueCallback<Uri[]> mUploadMessageForAndroid5 = tab.getUploadMessages();
                Intent photoIntent = tab.getCameraIntent();
                String cameraFileName = tab.getCameraFilePath();

                // Before Lollipop the chooser uses the single Uri callback, later the Uri[] one. A
                // camera file path wins over a path resolved from the returned intent. A missing
                // path or missing file answers the callback with null, as a cancel does. These
                // returns leave onActivityResult entirely, which only skips branches that never
                // accept request code 111.
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (null == mUploadMessage) {
                            return;
                        }

                        String filePath = FileChooserUtils.getFilePath(getContext(), photoIntent, intent);
                        if (TextUtils.isEmpty(filePath)) {
                            mUploadMessage.onReceiveValue(null);
                            return;
                        }

                        File file = new File(filePath);
                        if (file.exists()) {
                            Uri result = Uri.fromFile(file);
                            mUploadMessage.onReceiveValue(result);
                        } else {
                            mUploadMessage.onReceiveValue(null);
                            return;
                        }

                    } else {
                        if (null == mUploadMessageForAndroid5) {
                            return;
                        }

                        if (TextUtils.isEmpty(cameraFileName)) {
                            cameraFileName = FileChooserUtils.getFilePath(getContext(), photoIntent, intent);
                        }
                        if (TextUtils.isEmpty(cameraFileName)) {
                            mUploadMessageForAndroid5.onReceiveValue(null);
                            return;
                        }

                        File file = new File(cameraFileName);
                        if (file.exists()) {
                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                        } else {
                            mUploadMessageForAndroid5.onReceiveValue(null);
                            return;
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Request 88 with result 89 applies the stored user agent mode to every tab.
            if (requestCode == 88 && resultCode == 89) {
                int userAgentMode = PrefUtils.getUserAgentMode(activity);
                for (int n = 0; n < tabManager.getTabCount(); n++) {
                    tabManager.getTab(n).setUserAgent(userAgentMode);
                }
            }
            // Request 1070 with result 1070 refreshes the login state.
            if (requestCode == 1070 && resultCode == 1070) {
                mainView.refreshLoginState();
            }
            // Request 0 with result 90 carries a "result" string, which is opened in the current
            // tab. An empty string, a missing string or a null intent is ignored.
            if (requestCode == 0 && resultCode == 90) {
                String result;
                if (intent != null) {
                    result = intent.getStringExtra("result");
                } else {
                    result = "";
                }
                if (result != null && !"".equals(result)) {
                    openUrlInTab(tab, result);
                }
            }

            // City picker result. The weather URL carries the city and the district; the district
            // names the place when it is non-empty, otherwise the city does. Any exception falls
            // to the outer catch.
            if(requestCode == 110 && resultCode == Activity.RESULT_OK && intent.getExtras() != null){
                String cityName = intent.getStringExtra("city");
                String zoneName = intent.getStringExtra("district");

                String cityUrl = AdStats.getInstance().getBaseUrl() + "/AppSettings.ashx?type=19"+"&city=" +cityName + "&area=" +zoneName;
                requestWeather(cityUrl,!zoneName.isEmpty() ? zoneName:cityName,false);
            }
            // Coming back with request 5002 opens the title input only if storage permission is
            // now held. Request 5003 opens the image chooser again.
            if (requestCode == 5002) {
                if (EasyPermissions.hasPermissions(activity, Permissions.STORAGE)) {
                    mainView.showTitleInput();
                }
            }else if(requestCode == 5003){
                tab.openImageChooser();
            }
            // Request 601 with an OK result shows a plugin toast.
            if (requestCode == 601 && resultCode == Activity.RESULT_OK) {
                new PluginToast(activity, R.drawable.hwz_tq, 1, null).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                // pauseTimers in onPause is process-wide. resumeTimers here undoes it for every
                // web view before teardown.
                webView.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Undoes the constructor's binding and registrations. Unregistering a receiver that is not
        // registered throws, so this should run once per controller.
        activity.unbindService(downloadConnection);
        // 移除广播接收
        activity.unregisterReceiver(actionReceiver);
        activity.unregisterReceiver(mediaReceiver);
        activity.unregisterReceiver(networkReceiver);
        mainView.releaseTabView(tabManager.getCurrentTab());
        AdManager.getInstance().release();
    }

    @Override
    public void reloadHomeOnShow() {
        HomeNewsFragment mFragment = (HomeNewsFragment)((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("home" + getCurrentTab().hashCode());
        if(mFragment!=null){
            mFragment.reloadOnShow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reader mode, volume up scrolls with direction 1 and volume down with direction 0.
        // Returning true consumes the key, so the volume does not change.
        if(NovelTranscodeState.active){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onVolumeKey(1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onVolumeKey(0);
                return true;
            }
        }
        return mainView.handleKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                // pauseTimers stops JavaScript timers for every web view in the process, not only
                // this tab's.
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainView.onPause();
        BrowserUtils.restoreScreen(activity);
        // Stops the feedback poll from posting itself again while the activity is in the
        // background.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }

    }

    @Override
    public void onResume() {
        try {
            webView = tabManager.getCurrentTab().webView;
            if (webView != null) {
                // A tab marked paused keeps its web view paused, but timers resume regardless.
                // Text zoom is applied again from preferences. Exceptions here are swallowed.
                if (!getCurrentTab().isPaused()) {
                    webView.onResume();
                }
                webView.resumeTimers();
                tabManager.getCurrentTab().setTextZoom(PrefUtils.getTextZoom(activity), true);
            }
        } catch (Exception e) {

        }

        if (collectionPending) {
            mainView.refreshLoginState();
            collectionPending = false;
        }
        mainView.onResume();
        //检测是否有反馈消息
        if (PrefUtils.isFeedbackCheckEnabled(activity)) {
            // Each resume with the check enabled starts a new poll; onPause removes its reposts.
            startRefreshTimer();
        }
        updateSearchEngineTitle();

        try {
            // App state 2 is the return path. It reports a return, then checks the leave time. For
            // example, an interval of 30 minutes means more than 1,800,000 ms away. In that case
            // it clears the leave time, shows the return ad, saves progress, stores the other
            // tabs' ids as stale and resets the search engine.
            if (BrowserApplication.appState == 2) {
                if (BrowserUtil.shouldReportReturn(activity)) {
                    NewsHttpClient.request(activity, TrackingUtil.getReportUrl(activity, "return"));
                }
                long recordTime = PrefUtils.getLeaveTime(getActivity());
                //判断离开时间是否超过设定的分钟数
                if (recordTime > 0 && System.currentTimeMillis() - recordTime > BrowserUtil.getReturnInterval(activity) * 60000) {
                    PrefUtils.clearLeaveTime(activity);
                    PrefUtils.setReturnAdShown(activity, true);
                    //弹广告
                    AdManager.getInstance().showAd(activity, 2);
                    //保存进度
                    getCurrentTab().saveProgress();
                    List<String> urls = new ArrayList<String>();
                    // The stale list holds the hashCode text of every tab except the current one.
                    for (int n = 0; n < tabManager.getTabCount(); n++) {
                        String hashcode = "" + tabManager.getTab(n).hashCode();
                        if (!("" + getCurrentTab().hashCode()).equals(hashcode)) {
                            urls.add(hashcode);
                        }
                    }
                    PrefUtils.saveStaleTabIds(activity, urls);
                    AppUtils.resetSearchEngine(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the search-box label from substrings of the search URL. The first match wins, and a
     * URL that matches none of the three gets the fallback label.
     */
    private void updateSearchEngineTitle(){
        String url = AdStats.getInstance().getSearchUrl(activity);
        if (url.contains("baidu")) {
            mainView.showUrl("百度");
        } else if (url.contains("sogou")) {
            mainView.showUrl("搜狗");
        } else if (url.contains("sm.cn")) {
            mainView.showUrl("神马");
        } else{
            mainView.showUrl("360");
        }
    }

    private void showDownloadConfirm(Tab tab, String url, String userAgent,String contentDisposition, String mimeType, long contentSize) {
        // Returns early when storage is short or a download dialog is already showing, which
        // isDownloadDialogShowing reports. The dialog is created before the finishing check but shown only
        // when the Wi-Fi state is known and the download table exists.
        if (!FileUtils.hasEnoughSpace()) {
            Toast.makeText(activity,activity.getString(R.string.hwz_clearfile),Toast.LENGTH_SHORT).show();
            return;
        }

        if (isDownloadDialogShowing()) {
            return;
        }
        saveState();
        if (activity == null) {
            return;
        }
        Boolean connected = AppUtils.isWifi(getActivity());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        // downloadDialog is replaced even when it is not shown, so the listeners and
        // isDownloadDialogShowing always refer to the newest dialog.
        downloadDialog = dialogBuilder.create();
        if (connected == null || downloadManager == null || activity == null || activity.isFinishing()) {
            return;
        }
        downloadDialog.show();
        Window downloadDialogWindow = downloadDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = downloadDialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog spans the full screen width and sits at the bottom; its height follows the
        // Wi-Fi state.
        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的宽度
        if(connected){
            dialogHeight = AppUtils.dp2px(213);
        }else{
            dialogHeight = AppUtils.dp2px(278);
        }
        p.height = dialogHeight; // 高度按网络状态设置
        downloadDialogWindow.setAttributes(p);
        downloadDialogWindow.setGravity( Gravity.BOTTOM);
        downloadDialogWindow.setContentView(R.layout.dialog_download);

        //下载文件名称
        TextView downloadName = (TextView) downloadDialogWindow.findViewById(R.id.dialog_download_filename);
        //下载文件大小
        TextView downloadFileSize = (TextView) downloadDialogWindow.findViewById(R.id.file_size);
        // 非wifi提示文字
        TextView warningText = (TextView) downloadDialogWindow.findViewById(R.id.tv_not_wifi_hint);
        // 非wifi展示信息
        RelativeLayout warningMessage = (RelativeLayout) downloadDialogWindow.findViewById(R.id.rl_not_wifi_hint);
        //wifi状态下下载文件
        Button downloadLaterWifi = (Button) downloadDialogWindow.findViewById(R.id.dialog_download_now_wifi);
        //立即下载文件
        Button downloadNow = (Button) downloadDialogWindow.findViewById(R.id.dialog_download_now);
        //非Wifi状态下取消下载
        TextView downloadLater = (TextView) downloadDialogWindow.findViewById(R.id.dialog_download_later);
        downloadLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
                getCurrentTab().onDownloadDialogClosed();
            }
        });
        String fileSizeStr;
        // A content size of zero or less shows the unknown-size text, and the warning then leaves
        // out the data amount. A known size is formatted and named in the warning.
        if(contentSize <= 0){
            fileSizeStr = "未知";
        }else{
            fileSizeStr = FileUtils.formatFileSize(contentSize);
        }

        if(fileSizeStr != null){
            downloadFileSize.setText(fileSizeStr);
            String message  = "当前为非WIFI网络，"
                    +(fileSizeStr.equals("未知") ? "" : "下载会耗费"+fileSizeStr+"流量，")
                    + "确认下载吗？";
            warningText.setText(message);
        }
        Uri uri = Uri.parse(url);

        // Web downloads use downloadType 0, while the game broadcasts set 2.
        DownloadEntity downloadEntity = new DownloadEntity(uri.toString());
        downloadEntity.downloadType = 0;
        String name = CommonUtils.getFileName(url, contentDisposition);
        downloadName.setText(name);
        downloadEntity.FileName = name;
        // The duplicate check compares only file names, and only among getDownloads(0) records.
        // The result goes to the listeners through fileExists.
        ArrayList<DownloadEntity> finishEntities = downloadManager.getDownloads(0);
        fileExists = false;
        for (int i = 0; i < finishEntities.size(); i++) {
            if (finishEntities.get(i).FileName.equals(downloadEntity.FileName)) {
                fileExists = true;
                break;
            }
        }
        // On Wi-Fi the warning and the later link are hidden, and the Wi-Fi button only closes the
        // dialog. Off Wi-Fi the button becomes the wait-for-Wi-Fi choice, handled by
        // DownloadConfirmListener.
        if(connected){
            warningMessage.setVisibility(View.GONE);
            downloadLater.setVisibility(View.GONE);
            downloadLaterWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    downloadDialog.cancel();
                    getCurrentTab().onDownloadDialogClosed();

                }
            });
        }else{
            warningMessage.setVisibility(View.VISIBLE);
            downloadLater.setVisibility(View.VISIBLE);
            downloadLaterWifi.setText("等待WIFI时下载");
            downloadLaterWifi.setOnClickListener(new DownloadConfirmListener(this,downloadEntity));
        }
        // The download-now button is wired in both network states.
        downloadNow.setOnClickListener(new DownloadNowListener(this,downloadEntity));
    }


    /**
     * Starts the game list activity by class name, passing the URL and the shortcut flag.
     */
    private void openGameList(String url, int isShortCut) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.ld.app.yiliubagame.GameListActivity");
        intent.putExtra("url", url);
        intent.putExtra("isShortCut", isShortCut);
        CommonUtils.startActivity(activity,intent);
    }

    /**
     * Shows a bottom sheet for an APK that is already downloaded. It returns early if the activity
     * is finishing or a sheet is already showing.
     */
    private void showFileInfoDialog(File file) {
        if(null == activity || activity.isFinishing()){
            return;
        }
        if(fileInfoDialog != null && fileInfoDialog.isShowing()){
            return;
        }
        AlertDialog.Builder fileInfoDialogBuilder = new AlertDialog.Builder(activity);
        fileInfoDialogBuilder.setCancelable(false);
        fileInfoDialog = fileInfoDialogBuilder.create();
        fileInfoDialog.show();
        Window fileInfoDialogWindow = fileInfoDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = fileInfoDialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的宽度
        fileInfoDialogWindow.setAttributes(p);
        fileInfoDialogWindow.setGravity( Gravity.BOTTOM);
        fileInfoDialogWindow.setContentView(R.layout.local_file_info_dialog);

        // The icon and label are read from the archive. When either is null, the layout's default
        // stays.
        Drawable fileDrawable = FileUtils.getApkIcon(activity ,file.getPath());
        String fileName = FileUtils.getApkLabel(activity,file.getPath());
        TextView title = (TextView)fileInfoDialogWindow.findViewById(R.id.file_info_dialog_title);
        ImageView icon = (ImageView)fileInfoDialogWindow.findViewById(R.id.file_info_dialog_icon);
        if(fileDrawable != null){
            icon.setImageDrawable(fileDrawable);
        }
        if(fileName != null){
            title.setText(fileName);
        }

        fileInfoDialogWindow.findViewById(R.id.file_info_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileInfoDialog.dismiss();
                fileInfoDialog = null;
            }
        });

        fileInfoDialogWindow.findViewById(R.id.file_info_dialog_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Open" hands the file to the installer and closes the sheet.
                FileUtils.installApk(activity, file);
                fileInfoDialog.dismiss();
                fileInfoDialog = null;
            }
        });
        RelativeLayout nightMask = new RelativeLayout(activity);
        int maskColor = Color.parseColor("#B3141416");
        nightMask.setBackgroundColor(maskColor);
        //透明度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = (ViewGroup) fileInfoDialogWindow.getDecorView();
        // In night mode a translucent mask covers the sheet's decor view.
        String model = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");
        if(model.equals("night")){
            rootView.addView(nightMask, params);
        }

    }

    /**
     * Hands the entity to the download service through the binder and saves the record. It then
     * makes sure the service runs, sets the new-download flag and refreshes the badge. Any
     * exception shows the failure toast.
     */
    final void startDownload(DownloadEntity downloadEntity){
        try {
            if(activity == null){
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }else{
                mainView.playDownloadAnimation();
                Boolean connected = AppUtils.isWifi(activity);
                if (connected != null) {
                    // connectType is 0 on Wi-Fi and 1 off it, and stays unchanged when the Wi-Fi
                    // state is unknown.
                    downloadEntity.connectType = connected ? 0 : 1;
                }
                downloadBinder.getManager().addTask(downloadEntity,activity);
                // The record that the library's reports (ACTION_UPDATE) keep up to date.
                if (downloadManager != null) {
                    downloadManager.saveDownload(downloadEntity);
                }
                if(!ServiceUtils.isServiceRunning(activity.getApplicationContext(), DownloadService.class.getName())){
                    Intent serviceIntent = new Intent(activity.getApplicationContext(), DownloadService.class);
                    activity.bindService(serviceIntent, downloadConnection, Context.BIND_AUTO_CREATE);
                    // From Android O, a service started from the background must use
                    // startForegroundService.
                    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                        activity.startForegroundService(serviceIntent);
                    }else{
                        activity.startService(serviceIntent);
                    }
                }
                PrefUtils.setHasNewDownload(activity, true);
                mainView.updateDownloadBadge(1);
            }
        }catch (Exception e){
            if(activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
    }}

    /**
     * Clears any earlier attempt: it deletes a file of the same name from the download and cache
     * folders and removes the library task. Only saveState 1 then starts the download. Other
     * values leave saving to the caller; WifiWaitDialogListener, for example, passes 2 and saves
     * the record itself.
     */
    final void saveAndStartDownload(DownloadEntity downloadEntity,int saveState){
        String httpSavePath =  AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir + File.separator;
        FileUtils.deleteFile(httpSavePath, downloadEntity.FileName);
        FileUtils.deleteFile(BrowserApplication.savedPath + AppFlags.cachePath, downloadEntity.FileName);
        downloadBinder.getManager().removeTask(downloadEntity,activity);
        if(saveState == 1){
            startDownload(downloadEntity);
        }
    }

    /**
     * Accepts either a DownloadEntity or a VideoTaskItem; anything else fails the cast. The task
     * is paused in its library, the pause state is written to the table with state true, and
     * update type 2 is broadcast.
     */
    private void pauseTask(Object item){
        Boolean state = true;
        if (item instanceof DownloadEntity) {
            DownloadEntity downloadEntity = (DownloadEntity) item;
            downloadBinder.getManager().pauseTask(downloadEntity,activity);
            downloadManager.updatePauseState(downloadEntity.ifPause, downloadEntity.Url, state);
        }else{
            VideoTaskItem task = (VideoTaskItem) item;
            VideoDownloadManager.getInstance().pauseDownload(task);
            // Task state 7 is the same value startPendingDownloads gives video tasks that are
            // waiting off Wi-Fi.
            task.setTaskState(7);
            downloadManager.updateVideoPauseState(task.getIfPause(),task.getUrl(),state);
        }
        broadcastTaskUpdate(item,2);
    }

    /**
     * Starts the video download and refreshes the badge. Failures are only logged.
     */
    private void startVideoTask(VideoTaskItem item,Boolean connected){
        try {
            VideoDownloadManager.getInstance().startDownload(item);
            mainView.updateDownloadBadge(1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resumes or adds the task. If the service is not running, the task is added and the service
     * started. If the running manager already holds the task, it is resumed; otherwise it is
     * added. Task state 0 broadcasts update type 1, state 1 saves the record and broadcasts type
     * 3, and any other state broadcasts nothing. Finally the pause state is stored with connected.
     */
    private void startDownloadTask(DownloadEntity downloadEntity,Boolean connected, int taskState){
        try {
            if(activity == null){
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }

            if(!ServiceUtils.isServiceRunning(activity, DownloadService.class.getName())){
                downloadBinder.getManager().addTask(downloadEntity,activity);
                Intent serviceIntent = new Intent(activity.getApplicationContext(), DownloadService.class);
                if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                    activity.startForegroundService(serviceIntent);
                }else{
                    activity.startService(serviceIntent);
                }
            }else{
                if(downloadBinder.getManager().isRunning()) {
                    if (downloadBinder.getManager().containsTask(downloadEntity)) {
                        downloadBinder.getManager().resumeTask(downloadEntity,activity);
                    }else{
                        downloadBinder.getManager().addTask(downloadEntity,activity);
                    }
                }else{
                    downloadBinder.getManager().addTask(downloadEntity,activity);
                }
            }
            if(taskState == 0){
                broadcastTaskUpdate(downloadEntity,1);
            }else if(taskState == 1){
                downloadManager.saveDownload(downloadEntity);
                broadcastTaskUpdate(downloadEntity,3);
            }
            PrefUtils.setHasNewDownload(activity, true);
            mainView.updateDownloadBadge(1);
            downloadManager.updatePauseState(downloadEntity.ifPause, downloadEntity.Url, connected);
        }catch (Exception e){
            e.printStackTrace();
            if(activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The entity is put in the intent as a Serializable, so a type that is not serializable makes
     * the cast throw. Types sent here are 1 and 3 from startDownloadTask and 2 from pauseTask.
     */
    private void broadcastTaskUpdate(Object entity ,int taskType){
        Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
        intent.putExtra("type",taskType);
        intent.putExtra("entity", (Serializable) entity);
        activity.sendBroadcast(intent);
    }

    /**
     * Runs on every service connection. It stamps downloadInitTime, which networkReceiver uses to
     * ignore broadcasts in the first 3 s. Unpaused file tasks start only on Wi-Fi. Unpaused video
     * tasks start on Wi-Fi, and are otherwise marked state 7 and saved. When the Wi-Fi state is
     * unknown, nothing changes.
     */
    private void startPendingDownloads(){
        if(downloadManager == null){
            return;
        }
        AppFlags.downloadInitTime = System.currentTimeMillis();
        Boolean connected = AppUtils.isWifi(activity);
        ArrayList<DownloadEntity> downloadedEntities = downloadManager.getDownloads(3);
        for (DownloadEntity entity:downloadedEntities){
            if(entity.ifPause == 0) {
                if (connected != null && connected) {
                    startDownloadTask(entity, connected, 0);
                }
            }
        }
        for(VideoTaskItem videoTask : downloadManager.getVideoTasks()){
            if(videoTask.getIfPause() == 0) {
                if (connected != null && connected) {
                    startVideoTask(videoTask, connected);
                    continue;
                }
                if (connected != null) {
                    videoTask.setTaskState(7);
                    downloadManager.updateTask(videoTask);
                }
            }
        }
    }

    /**
     * Tells the download list screen to refresh; the action name carries the package name.
     */
    private void notifyDownloadFragment(){
        Intent fragmentIntent = new Intent("com.tormetra.ldgame.fragment.SelectedFragment_" + activity.getPackageName());
        activity.sendBroadcast(fragmentIntent);
    }

    @Override
    public void trimMemory() {
        mainView.getReaderFragment().onLoadComplete();
        mainView.hideMask();
    }

    @Override
    public void clearHistory() {
        if(historyStore != null){
            // Deletes the type 1 rows, the type saveHistory writes, and then closes the shared
            // database.
            historyStore.deleteByType(1);
            DatabaseManager.getInstance().close();
        }

    }

    @Override
    public void downloadApk(final String url) {
        if(downloadingFlag){return;}
        downloadingFlag = true;
        // The file name is the URL text after the last '/', cut at the first '?'. For example,
        // "…/app.apk?v=2" gives "app.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }

        File file = new File(AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir + File.separator + fileName);
        // A file that exists and parses as a package opens the install sheet instead of
        // downloading again. downloadingFlag is reset on both paths.
        if (file.exists() && activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES) != null) {
            showFileInfoDialog(file);
            downloadingFlag = false;
            return;
        }else{
            Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
        }

        Uri source = Uri.parse(url);

        DownloadEntity downloadEntity = new DownloadEntity(source.toString());
        downloadEntity.downloadType = 0;
        downloadEntity.FileName = fileName;
        startDownload(downloadEntity);
        downloadingFlag = false;
    }

    @Override
    public void shutdown() {
        mainView.clearFocus();
    }

    @Override
    public void bindWebView(WebView webView) {
        mainView.onWebViewCreated(webView);
    }

    public void onVolumeKey(int direction) {
        mainView.scrollReaderPage(direction);
    }

    @Override
    public void showSplash() {

        HomeNewsFragment mFragment = (HomeNewsFragment)((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("home" + getCurrentTab().hashCode());
        if(mFragment!=null){
            mFragment.showSplash();
        }
    }

    @Override
    public void hideSplash() {
        getCurrentTab().getHomeView().reloadOnShow();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Kept across broadcasts: it records that some running task was paused, and is cleared
        // after the toast decision.
        private boolean notifyPause = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            // The smart no-image mode follows the network: the tabs' next pages take it.
            for (Tab tab : tabManager.getTabs()) {
                // Page modes such as the network-dependent image setting are applied to every
                // tab's settings on each connectivity change.
                UiUtils.applyPageModes(activity, tab.getWebView().getSettings());
            }
            try {
                // Zero means the download service has not connected yet, so there is nothing to
                // resume or pause.
                if (AppFlags.downloadInitTime == 0) {
                    return;
                }
                // 这里保证在下载服务连接3s之后才进行这个操作
                if (System.currentTimeMillis() - AppFlags.downloadInitTime < 3000) {
                    return;
                }
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (downloadManager == null) {
                        return;
                    }
                    // Goes through dispatchIntent, so a burst of connectivity broadcasts is
                    // checked once, with the latest one.
                    dispatchIntent(intent,latestIntent -> checkNetworkChange(context,latestIntent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A break is a broadcast for Wi-Fi or mobile whose network is now disconnected. A
        // connected state with Wi-Fi up starts unpaused file and video tasks. On a break, every
        // queued task is paused, and a toast appears only if one of them had been running and
        // Wi-Fi is not back.
        private void checkNetworkChange(Context context,Intent intent){
            Boolean state = true;
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            int type = info.getType();

            boolean isWifiBreak = false;
            boolean isNetBreak = false;
            //断网
            if ((type == ConnectivityManager.TYPE_WIFI && !wifiNetInfo.isConnected())) {
                isWifiBreak = true;
            }
            if ((type == ConnectivityManager.TYPE_MOBILE && !mobNetInfo.isConnected())) {
                isNetBreak = true;
            }
            //联网
            if (NetworkInfo.State.CONNECTED == info.getState() && wifiNetInfo.isConnected()) {
                ArrayList<DownloadEntity> downloadedEntities = downloadManager.getDownloads(3);
                //连上wifi开启下载任务
                for (DownloadEntity downloadEntity : downloadedEntities){
                    if (downloadEntity.ifPause == 0 && downloadBinder != null) {
                        startDownloadTask(downloadEntity,state,0);
                    }
                }
                for(VideoTaskItem videoTask: downloadManager.getVideoTasks()){
                    if(videoTask.getIfPause() == 0) {
                        startVideoTask(videoTask,state);
                    }
                }
            } else if (isWifiBreak || isNetBreak) {
                ArrayList<DownloadEntity> downloadEntities = downloadManager.getDownloads(3);
                for (DownloadEntity downloadEntity : downloadEntities){
                    // Read before pauseTask, so notifyPause reflects whether the task was running
                    // before this pause.
                    int ifPause = downloadEntity.ifPause;
                    if (downloadBinder != null) {
                        pauseTask(downloadEntity);
                        if (ifPause == 0) {
                            notifyPause = true;
                        }
                    }
                }
                for (VideoTaskItem videoTask : downloadManager.getVideoTasks()){
                    pauseTask(videoTask);
                    if(videoTask.getIfPause() == 0) {
                        notifyPause = true;
                    }
                }

                if (!notifyPause) {
                    return;
                }
                String tipStr;
                // When both breaks apply, the no-network text wins.
                if (isNetBreak) {
                    tipStr = "无网络，已暂停下载";
                } else {
                    tipStr = "WIFI关闭，已暂停下载";
                }
                Boolean connected = AppUtils.isWifi(activity);
                // If Wi-Fi is already back, the toast is skipped but the flag is still cleared.
                if (connected != null && connected ) {
                    notifyPause = false;
                    return;
                }
                AppUtils.showToast(activity, tipStr,4000L);
                notifyPause = false;
            }
        }
    };

    @Override
    public FileEntity getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    public void onDownloadEvent(DownloadEvent downloadListener) {
        mainView.onDownloadEvent(downloadListener);
    }

    @Override
    public void onHomeRefresh() {
         mainView.hideTip();
    }

    @Override
    public void updateCurrentTitle() {
        mainView.updateTitle(((BrowserLayoutController) mainView).getCurrentTab());
    }

    @Override
    public void showMessage(String warn) {
        getCurrentTab().showMessage(warn);
    }

    /**
     * The first check runs on a new thread. Each run then reposts itself to handler every 240,000
     * ms, so later runs start on the handler's looper. checkFeedbackMessage starts its own network
     * thread each time.
     */
    private void startRefreshTimer(){
        refreshTask = new Runnable(){
            public void run() {
                checkFeedbackMessage();
                handler.postDelayed(this, 4 * 60 * 1000);// 间隔4分钟
            }
        };
        new Thread(refreshTask).start();
    }

    /**
     * Skipped when no network is available. A reply that contains "showfeedbackrot":1 sets the app
     * flag and sends message 1002, so the badge update runs on the handler's looper.
     */
    private void checkFeedbackMessage(){
        Boolean connected = AppUtils.isNetworkAvailable(activity);
        if (!connected) return;
        new Thread() {
            public void run() {
                super.run();
                try {
                    String url = "https://feedback.example/feedback/hasmessage?userid="+CommonUtils.getDeviceId(activity)+ CommonUtils.getDeviceSuffix(activity)+"&packagename="+activity.getPackageName()+"&browseruserid="+ BrowserUtil.getBrowserUserId(activity)+"&currentversion="+CommonUtils.getVersionName(activity);
                    String msg = HttpUtils.get(url);
                    if (msg.contains("\"showfeedbackrot\":1")) {
                        BrowserApplication.hasFeedbackReply = true;
                        handler.sendEmptyMessage(1002);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void updateTitle(Tab tab ,String url){
        mainView.updateTitle(tab);
    }

    public void saveHistory() {
        PageState state = getCurrentTab().getPageState();
        try {
            // Nothing is saved while the page can go forward, when the title is empty, or when the
            // URL does not count as a history URL.
            if (state.canGoForward) {
                return;
            }
            String title = state.message;
            String url = state.url;
            if (title == null || title.equals("") || !AppFlags.isHistoryUrl(url)) {
                return;
            }
            UrlEntity entity = new UrlEntity();
            entity.setUrl(AppUtils.normalizeUrl(activity, state.url));
            entity.setTitle(title);
            entity.setTimestamp(System.currentTimeMillis());
            entity.setType(1);
            // Search URLs get weight 0 and other pages weight 1; the timestamp is the save time.
            if (AppUtils.isSearchUrl(entity.getUrl())) {
                entity.setWeight(0);
            } else {
                entity.setWeight(1);
            }
            entity.setOrderby(0L);

            try {
                SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
                if(database == null){
                    return;
                }
                url = entity.getUrl();
                // Nothing is saved in no-cache mode, or for the site page that loadSiteList's add
                // entry opens.
                if (!BottomMoreMenuBar.noCacheOpen&&!url.startsWith(AdStats.getInstance().getBaseUrl()+"/site.aspx"))
                    new LabelDao(database, activity).addHistory(entity,false);


            } catch (SQLiteFullException e) {
                // A full database shows a storage toast. Other database errors are swallowed.
                Toast.makeText(activity, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();

            }
            catch (Exception e) {
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public void saveTabUrls() {
        // Two tabs with URLs a and b give "^a^b". Reader-mode tabs store their source URL. A tab
        // without a URL is written as "^null", which handleLaunchIntent reads back as a blank tab.
        savedTabUrls = "";
        for(int i = 0; i < getTabManager().getTabCount(); i++){
            if(getTabManager().getTab(i).isReaderMode()){
                savedTabUrls += "^" + getTabManager().getTab(i).getSourceUrl();
            }else {
                savedTabUrls += "^" + getTabManager().getTab(i).getUrl();
            }
        }
        PrefUtils.setTabUrls(activity,savedTabUrls);
        PrefUtils.setTabsSaved(activity,true);
    }


    @Override
    public void refreshFullscreenIcon() {
        mainView.refreshFullscreenIcon();
    }

    @Override
    public void showUrlInput() {
        mainView.showUrlInput();
    }


    @Override
    public void onPageSnapshot(Tab tab, WebView view, Bitmap bm) {
        String host = AppUtils.getHost(view.getUrl());
        // The snapshot bitmap is stored under the host of the page's URL.
        FileUtils.saveSnapshot(activity,host,bm);
    }

    @Override
    public void releaseVideoPlayer(final boolean scrollable) {
        mainView.setVideoEnabled(true);
        mainView.releaseVideoPlayer(scrollable);
    }

    @Override
    public void refreshBars(Tab tab) {
        mainView.updateFromTab(tab);
    }

    @Override
    public void resetTabs() {
        for (int n = 0;n < tabManager.getTabCount(); n++){
            tabManager.getTab(n).resetTab();
        }
    }

    /**
     * Registered in registerReceivers with the "file" data scheme, so it receives the storage
     * mount, scan and removal actions.
     */
    class MediaMountReceiver extends BroadcastReceiver {
        /**
         * Mount and scan events set storageInfoCount to 100. Removal events set it to 0 and switch the
         * storage type to 2. Downloads are paused only when the download path is the default one
         * under storageRoot. If the constructor could not open the download table, it is opened
         * here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)
                    || Intent.ACTION_MEDIA_SCANNER_FINISHED
                    .equals(action)) {

                BrowserApplication.storageInfoCount = 100.0f;

            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                BrowserApplication.storageInfoCount = 0.0f;
                PrefUtils.setStorageMode(activity,2);

                if (!AppFlags.downloadPath.equals(AppFlags.storageRoot + AppFlags.appDir + File.separator)) {
                    return;
                }

                if (downloadManager == null) {
                    SQLiteDatabase database = DownloadDbHelper.getInstance(activity).getDatabase();
                    if (database != null) {
                        downloadManager = new CacheInitializer(database, activity);
                    }
                }
                if (downloadManager == null) {
                    return;
                }
                ArrayList<DownloadEntity> downloadedEntities = downloadManager.getDownloads(3);
                for (DownloadEntity downloadEntity : downloadedEntities) {
                    if (downloadBinder != null) {
                        downloadBinder.getManager().pauseTask(downloadEntity,activity);
                        notifyDownloadFragment();
                    }
                }

                AppFlags.downloadPath = AppFlags.storageRoot + AppFlags.appDir + File.separator;
            }
        }
    }

    private void openUrlInTab(final Tab tab, final String url) {
        tab.loadUrl(url,null);
    }

    private void adjustVideoSize(){
        // The video box is 16:9 at the screen width less 30dp. For example, 1080 px with 30dp = 90
        // px gives (990 × 9) / 16 = 556 by integer division. A screen width that is not yet set
        // gives a non-positive height, and the earlier values stay.
        int videoHeight = (AppFlags.screenWidth - AppUtils.dp2px(30)) * 9/16;
        if(videoHeight >0){
            AppFlags.videoHeight = videoHeight;
            AppFlags.videoWidth = AppFlags.screenWidth - AppUtils.dp2px(30);
        }
    }

    protected void loadUrlWithHeaders(Tab currentTab, String url, Map<String, String> headers) {
        // With a null tab, the current tab loads the URL and the progress bar is not updated.
        if (currentTab != null) {
            currentTab.loadUrl(url, headers);
            mainView.updateProgress(currentTab);
        } else {
            getCurrentTab().loadUrl(url, headers);
        }
    }

    @Override
    public void loadUrl(Tab tab, String url) {
        loadUrlWithHeaders(tab, url, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Checked in this order: a default-browser request, a "url" extra, a scan result appended
        // to the search URL, then a data URI. Each of these returns after acting. After them come
        // the language-change restart and the game SDK extras, which can both run.
        if(intent != null && intent.getStringExtra("defaulturl") != null){
            Intent defaultIntent = new Intent(activity,SetDefaultActivity.class);
            defaultIntent.putExtra("from", "1");
            CommonUtils.startActivity(activity, defaultIntent);
            return;
        }
        if(intent != null && intent.getStringExtra("url") != null){
            String url = intent.getStringExtra("url");
            openUrlInTab(getCurrentTab(),url);
            return;
        }

        String result = intent.getStringExtra("zxing_result");
        if (intent != null && result != null && !"".equals(result)) {
            String url = AdStats.getInstance().getSearchUrl(activity) + result;
            openUrlInTab(getCurrentTab(), url);
            return;
        }
        if(intent != null && intent.getData() != null){
            String url = intent.getDataString();
            openUrlInTab(getCurrentTab(),url);
            return;
        }
        Intent i = new Intent();
        if(intent.getBooleanExtra("changeLanguage",false)){
            exitBrowser();
            i.setClass(BrowserApplication.getInstance(),BrowserActivity.class);
            CommonUtils.startActivity(activity,i);
        }
        if (intent.getStringExtra("gamesdk") != null) {
            String gameType = intent.getStringExtra("gameType");
            String gameUrl = intent.getStringExtra("gameUrl");
            if (gameType != null && !gameType.equals("")) {
                openGameList(gameUrl, 1);
            }
        }
    }

    public void stopLoading() {
        mainView.playDownloadAnimation();
    }

    @Override
    public void updateToolbarState() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            // A paused tab gives visibility state 1, otherwise 0.
            int state = tab.isPaused() ? 1 : 0;
            mainView.setTopContainerVisibility(state);
        }
    }

    @Override
    public void showErrorView(Tab tab) {
        mainView.showErrorView();
    }

    @Override
    public void refreshLoginState() {
        mainView.refreshLoginState();
    }

    @Override
    public void hideTopContainer() {
        mainView.setTopContainerVisibility(1);
    }

    @Override
    public void refreshLabels() {
        FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
        // Refreshes the labels on the home fragment of every tab that has one.
        for (int n = 0; n < getTabManager().getTabCount(); n++) {
            HomeNewsFragment mHomeNewsFragment = (HomeNewsFragment) fm
                    .findFragmentByTag("home" + getTabManager().getTab(n).hashCode());
            if(mHomeNewsFragment!=null){
                mHomeNewsFragment.refreshLabels();
            }
        }
    }

    @Override
    public void exitBrowser() {
        // Drops pending weather, badge and poll messages so none run after the activity finishes.
        handler.removeCallbacksAndMessages(null);
        PrefUtils.setExitState(activity, 1);
        BrowserUtils.exitFullScreen(activity);
        // Every tab's view is released and its web view destroyed before cleanup and finish.
        for (int n = 0; n < getTabManager().getTabCount(); n++) {
            mainView.releaseTabView(getTabManager().getTab(n));
            getTabManager().getTab(n).webView.destroy();
        }
        ResourceCleaner.clean();
        activity.finish();
    }

    @Override
    public void showCurrentTab() {
        mainView.showTab(tabManager.getCurrentIndex(), false);
    }

    public void refreshHomePage() {
        mainView.restoreAfterNewTab();
    }

    public void showMenu() {
        mainView.showSearchPage();
    }

    @Override
    public FictionReaderFragment getReaderFragment() {
        return mainView.getReaderFragment();
    }

    /**
     * Stores addr.d as the location city when it is present; otherwise it starts the IP lookup
     * chain. queryIpLocation falls back to queryCityFromSohu on failure or an empty reply, which
     * in turn falls back to queryCityLocation. Each step stores the first non-empty reply as the
     * location city.
     */
    private class IpLocationCallback implements  com.baidu.location.c_2 {
        @Override
        public void a(final BDLocation location) {

            try{
                com.baidu.location.b addr = location.a();
                if (addr!=null &&addr.d!=null){
                    PrefUtils.setLocationCity(activity,addr.d);
                }else queryIpLocation();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // 注销监听函数并停止定位
            BrowserApplication.locationClient.b0(this);

            BrowserApplication.locationClient.a0();
        }
        @Override
        public void b(String message,int result){
        }

    }
    /**
     * When addr.d and addr.f are both present, it derives the area name, requests weather for that
     * city and area, and stores the city. Otherwise it requests the base weather URL with
     * isSystemCity true, so handleWeatherResponse also stores the reply as the location city.
     */
    private class CityLocationCallback implements com.baidu.location.c_2 {
        @Override
        public void a(final BDLocation location) {
            try{
                //根据定位的城市调取天气接口
                String url = AdStats.getInstance().getBaseUrl() + "/AppSettings.ashx?type=19";
                com.baidu.location.b addr = location.a();
                if (addr!=null &&addr.d!=null){
                    if(addr.f != null) {
                        String mAreaName = AppUtils.getAreaName(addr.d,addr.f);
                        String cityUrl = url + "&city=" + addr.d + "&area=" + mAreaName;
                        requestWeather(cityUrl, !mAreaName.isEmpty() ? mAreaName : addr.d, false);
                        PrefUtils.setLocationCity(activity, addr.d);
                    }else{
                        requestWeather(url,"",true);
                    }
                }else requestWeather(url,"",true);

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            BrowserApplication.locationClient.b0(this);
            BrowserApplication.locationClient.a0();
        }

        @Override
        public void b(String message,int result){
        }


    }
    private void loadTabUrl(String url){
        tabManager.addTabWithUrl(url);
    }

    @Override
    public void markHomesForRefresh(){
        FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
        for (int n = 0;n<getTabManager().getTabCount();n++ ){
            // The current tab is skipped; only the other tabs' home fragments are marked for
            // refresh.
            if(getTabManager().getTab(n) != getCurrentTab()){
                HomeNewsFragment fragment = (HomeNewsFragment)fm.
                        findFragmentByTag("home" + getTabManager().getTab(n).hashCode());
                if(fragment!=null){
                    fragment.markNeedsRefresh();
                }
            }
        }

    }
    @Override
    public List<BookmarkEntity> getBookmarks() {
        // Rebuilds the list on every call, unlike getHistory.
        loadSiteList();
        return siteEntries;
    }

    @Override
    public boolean canGoForward() {
        HomeNewsFragment mFragment = (HomeNewsFragment)((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("home" + getCurrentTab().hashCode());
        // False when the current tab has no home fragment.
        return mFragment!=null&&mFragment.canGoForward();
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isVideoEnabled() {
        return mainView.isVideoEnabled();
    }
    @Override
    public void onBackPressed() {
        mainView.goBack();
     }

    @Override
    public void handleIntent(Intent intent) {
        handleLaunchIntent(intent);
    }

    private void handleLaunchIntent(Intent intent){
        // Tabs are restored only when none exist yet (index -1). Restoring needs uninstall state
        // 0, restore enabled, the saved flag, and a URL count equal to the saved tab count;
        // otherwise one default tab is created. The stored string must start with the '^' that
        // saveTabUrls writes, since the first character is dropped without a check.
        if(tabManager.getCurrentIndex() == -1){
            int uninstallState = PrefUtils.getUninstallState(activity);
            if(uninstallState == 0 && PrefUtils.isRestoreTabsEnabled(activity)) {
                 String savedUrls = PrefUtils.getTabUrls(activity);
                 savedUrls = savedUrls.substring(1);
                 String[] tabUrls = savedUrls.split("\\^");
                 if (PrefUtils.hasSavedTabs(activity) && tabUrls.length == PrefUtils.getTabCount(activity) ) {
                     for (int n =0 ;n< tabUrls.length; n++){
                         String tabUrl = tabUrls[n];
                         if (PrefUtils.getCurrentTabIndex(activity)== n ) {
                             PrefUtils.setCurrentTabIndex(activity, n);
                             Tab currentTab = createDefaultTab();
                             if (tabUrl != null && !tabUrl.equals("null")
                                     && !tabUrl.equals("") && !tabUrl.startsWith("file://")){
                                 currentTab.restoreUrl(tabUrl,null,0);
                             }
                         } else {
                             // A blank tab ("null") comes back blank.
                             loadTabUrl(tabUrl.equals("null") ? null : tabUrl);
                         }
                     }
                     PrefUtils.setTabCount(activity,tabUrls.length);
                 } else {
                     createDefaultTab();
                     PrefUtils.setCurrentTabIndex(activity,0);
                     PrefUtils.setTabCount(activity,1);
                 }
             }else{
                 createDefaultTab();
                 PrefUtils.setCurrentTabIndex(activity,0);
                 PrefUtils.setTabCount(activity,1);
             }
            String url = null;
             // Once tabs exist, a "url" extra reports any push id, then opens a game URL in the
             // game list or loads it in the current tab. A data URI loads in the current tab.
             if(intent != null){
                 url = intent.getStringExtra("url");
                 if(url != null){
                     handlePushNews(url);
                     if(AppFlags.isGameUrl(url)){
                         openGameList(url,intent.getIntExtra("isShortCut",0));
                     }else{
                         getCurrentTab().loadUrl(url,null);
                     }
                 }else{
                     url = intent.getDataString();
                     if(url != null){
                         getCurrentTab().loadUrl(url,null);
                     }else{
                         // With no URL at all, config "activityindex" 3 or 4, a zero uninstall
                         // state and restore enabled launch a game activity at "gamerestoreurl".
                         // Index 3 opens the game list and 4 opens the play screen; an empty URL
                         // launches nothing.
                         int activityIndex  = Integer.parseInt(AdStats.getInstance().getConfig("activityindex", "-1"));
                         if( PrefUtils.getUninstallState(activity) == 0 &&(activityIndex != -1)) {
                             if (PrefUtils.isRestoreTabsEnabled(activity) &&(activityIndex == 3 || activityIndex == 4)) {
                                 String restoreUrl = AdStats.getInstance().getConfig("gamerestoreurl", "");
                                 if (!restoreUrl.equals("")) {
                                     Intent startIntent = null;
                                     if (activityIndex == 3) {
                                         startIntent = new Intent(activity, GameListActivity.class);
                                         startIntent.putExtra("gamelistsurl", restoreUrl);
                                     }else {
                                         startIntent = new Intent(activity, PlayActivity.class);
                                         startIntent.putExtra("url", restoreUrl);
                                     }
                                     CommonUtils.startActivity(activity, startIntent);
                                 }
                             }
                         }
                     }
                 }
                 if (intent.getStringExtra("gamesdk") != null) {
                     String gameType = intent.getStringExtra("gameType");
                     String gameUrl = intent.getStringExtra("gameUrl");
                     if (gameType != null && !gameType.equals("")) {
                         openGameList(gameUrl, 1);
                     }
                 }
             }


        }
        // Cleared so saved tabs are not restored again until saveTabUrls stores them.
        PrefUtils.setTabsSaved(activity,false);
        // The search-box label is one of two choices here, unlike the three-way match in
        // updateSearchEngineTitle.
        if(AdStats.getInstance().getSearchUrl(activity).contains("baidu.com")){
            mainView.showUrl("百度");
        }else{
            mainView.showUrl("搜狗");
        }
    }

    private void handlePushNews(String url){
        // Everything after the "&hwzpushnewsid=" marker is the id; for example,
        // "…&hwzpushnewsid=42" reports "42".
        if(url.contains("&hwzpushnewsid=")){
            String newsId = url.substring(url.indexOf("&hwzpushnewsid=")+"&hwzpushnewsid=".length());
            final String reportUrl = AdStats.getInstance().getBaseUrl() + "/AppSettings.ashx?type=7" + "&PushQueueID=" + newsId;
            NewsHttpClient.request(activity,reportUrl);
        }
    }

    private void onIpLocationFailed(String responseMsg){
        queryCityFromSohu();
    }

    private void onCityJsonFailed(String responseMsg){
        queryCityLocation();
    }

    private void queryIpLocation(){
        String url = "http://ip.ws.126.net/ipquery";
        NewsHttpClient.getWithFailure(activity,url, responseMsg -> handleIpLocation(responseMsg), responseMsg -> onIpLocationFailed(responseMsg));
    }

    private void queryCityLocation(){
        String url = AdStats.getInstance().getBaseUrl() + "/AppSettings.ashx?type=1919";
        NewsHttpClient.get(activity,url,cityJson -> showLocationMessage(cityJson));
    }

    private void handleIpLocation(String responseMsg){
        if (TextUtils.isEmpty(responseMsg))
        {
            queryCityFromSohu();
        }
        else {
            PrefUtils.setLocationCity(activity, responseMsg);
        }
    }
    private void queryCityFromSohu(){
        String url = "https://pv.sohu.com/cityjson";
        NewsHttpClient.getWithFailure(activity,url, responseMsg -> handleCityJson(responseMsg), responseMsg -> onCityJsonFailed(responseMsg));
    }

    private void handleCityJson(String responseMsg){
        if (TextUtils.isEmpty(responseMsg)) {
            queryCityLocation();
        } else {
            PrefUtils.setLocationCity(activity, responseMsg);
        }
    }

    private void showLocationMessage(String cityJson){
        if (!TextUtils.isEmpty(cityJson)) {
            PrefUtils.setLocationCity(activity, cityJson);
        }
    }

    private void requestWeather(String weatherUrl,String cityName,boolean isSystemCity){
        NewsHttpClient.get(activity,weatherUrl, weatherJson -> handleWeatherResponse(cityName,isSystemCity,weatherJson));
    }

    /**
     * The reply is first adjusted with the city name. Only a reply with status success is parsed
     * and cached, with an expiry 600,000 ms ahead. With isSystemCity the adjusted reply is stored
     * as the location city whether or not it succeeded.
     */
    private void handleWeatherResponse(String cityName,boolean isSystemCity,String weatherJson){
        try {
            weatherJson = AppUtils.fixWeatherJson(weatherJson,cityName);
            if (weatherJson.contains("\"status\":\"success\"")) {
                parseWeather(weatherJson);
                long expireTime = System.currentTimeMillis() + 10 * 60 * 1000;
                PrefUtils.putString(activity, "weather_json",weatherJson);
                PrefUtils.setWeatherExpireTime(activity,expireTime);
            }
            if (isSystemCity) {
                PrefUtils.setLocationCity(activity, weatherJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWeather() {
        String city = PrefUtils.getSelectedCity(activity);
        long now = System.currentTimeMillis();
        long expireTime = PrefUtils.getWeatherExpireTime(activity);
        // A cache that has not expired is parsed without a request. onPermissionsGranted sets the
        // expiry to 0 to force a fresh request.
        if (now < expireTime) {
            String weatherJson = PrefUtils.getString(activity,"weather_json");
            parseWeather(weatherJson);
        } else {
            if (!city.isEmpty()) {
                String weatherUrl = AdStats.getInstance().getBaseUrl() + "/AppSettings.ashx?type=19";
                // A selected value "A,B" sends city=B and area=A and names the place A. A value
                // without a comma is sent as the city alone.
                if(city.contains(",")){
                    String[] cityArray = city.split(",");
                    weatherUrl += "&city="+cityArray[1]+"&area="+cityArray[0];
                    city = cityArray[0];
                }else{
                    weatherUrl += "&city="+city;
                }
                requestWeather(weatherUrl,city,false);
                // After the direct request, the location client is still started to record the
                // location city.
                LocationHelper.start(ipCallback);

            } else {
                LocationHelper.start(cityCallback);
            }
        }
    }

    int getTabLimit() {
        return 20;
    }

    /**
     * The city comes from the root "currentArea", or from results[0] "currentCity" when that is
     * empty. The other fields come from the first "weather_data" entry. Only JSONException is
     * caught here.
     */
    private void parseWeather(String weatherJson){
        try {
            weatherInfo =  new FileEntity();
            JSONObject rootObject = new JSONObject(weatherJson);
            JSONArray resultArr = rootObject.optJSONArray("results");
            JSONObject currentObject = resultArr.optJSONObject(0);
            //currentArea可能为空串
            String currentCity = rootObject.optString("currentArea");
            if(currentCity == null || currentCity.isEmpty()) {
                currentCity = currentObject.optString("currentCity");
            }
            int pm25 = currentObject.optInt("pm25");
            JSONObject weatherDataObject = currentObject.optJSONArray("weather_data").optJSONObject(0);
            String currentDate = weatherDataObject.optString("date");
            String currentWeather = weatherDataObject.optString("weather");
            String dayUrl = weatherDataObject.optString("dayPictureUrl");
            String nightUrl = weatherDataObject.optString("nightPictureUrl");
            String temperature = weatherDataObject.optString("temperature");
            weatherInfo.city = currentCity;
            weatherInfo.pm25 = pm25;
            weatherInfo.date = currentDate;
            weatherInfo.weather = currentWeather;
            weatherInfo.dayPictureUrl = dayUrl;
            weatherInfo.nightPictureUrl = nightUrl;
            weatherInfo.temperature = temperature;
            // The home fragment is filled on the handler's looper through message 1001.
            handler.sendEmptyMessage(1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields map as follows: title to category, img to author, key to iconUrl, and siteid to both
     * count and position. The title field takes a label color chosen by index modulo 6; for
     * example, entry 7 takes labelColors[1]. loadSiteList reads the values back through the same
     * mapping.
     */
    public static List<PageInfoEntity> parseSites(String siteJson){
        List<PageInfoEntity> entities = new ArrayList<PageInfoEntity>();
        try {
            JSONObject object = new JSONObject(siteJson);
            JSONArray title = object.optJSONArray("title");
            JSONArray url = object.optJSONArray("url");
            JSONArray img = object .optJSONArray("img");
            JSONArray key = object.optJSONArray("key");
            JSONArray siteid = object.optJSONArray("siteid");
            for (int i = 0;i <title.length();i++){
                PageInfoEntity entity = new PageInfoEntity();
                entity.setUrl(url.optString(i));
                entity.setCategory(title.optString(i));
                entity.setAuthor(img.optString(i));
                entity.setIconUrl(key.optString(i));
                entity.setTitle(BrowserApplication.labelColors[i % 6]);
                String siteIdText = siteid.optString(i);
                if(siteIdText != null){
                    entity.setCount(Integer.parseInt(siteIdText));
                    entity.setPosition(Integer.parseInt(siteIdText));
                }
                entities.add(entity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Loads site entries for the view
     */
    private void loadSiteList(){
        // If the label table is still unavailable, the list stays empty, without the add entry.
        siteEntries = new ArrayList<>();
        if(historyStore == null){
            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
            if(database != null){
                historyStore = new LabelDao(database,BrowserApplication.getInstance());
            }
        }
        if(historyStore == null){
            return;
        }
        ArrayList<PageInfoEntity> entities = historyStore.getLabels();
        // An empty label table resets the "position2version" preference and falls back to the
        // built-in siteJson entries.
        if(entities.size() == 0){
             PrefUtils.putString(activity,"position2version","");
            entities.addAll(parseSites(siteJson));
        }
        StringBuilder siteIds = new StringBuilder();
        for (int i = 0;i < entities.size();i++){
            BookmarkEntity entry = new BookmarkEntity();
            entry.setColor(entities.get(i).getTitle());
            if(entities.get(i).getAuthor() != null){
                entry.setImage(entities.get(i).getAuthor());
            }
            if(entities.get(i).getIconUrl() != null){
                entry.setKey(entities.get(i).getIconUrl());
            }
            // Entries with a non-zero position add their id to a comma list; for example, ids 260
            // and 265 give "260,265,".
            if(entities.get(i).getPosition() != 0){
                entry.setSiteId(String.valueOf(entities.get(i).getPosition()));
                siteIds.append(entities.get(i).getPosition() + ",");
            }
            entry.setTitle(entities.get(i).getCategory());
            entry.setUrl(entities.get(i).getUrl());
            siteEntries.add(entry);
        }
        // The last entry always opens the site page with the collected ids.
        BookmarkEntity entry = new BookmarkEntity();
        String url = AdStats.getInstance().getBaseUrl() + "/site.aspx?siteid=" + siteIds.toString();
        entry.setTitle("");
        entry.setImage("addweburl");
        entry.setColor("#4bb466");
        entry.setUrl(url);
        siteEntries.add(entry);

    }

    @Override
    public PreferencesEntity getPreferences() {
        return preferences;
    }

    @Override
    public void clearSession() {
        mainView.toggleFind();
    }

    @Override
    public void applyReadingStyle() {
        BrowserUi lastUi = mainView;
        if (lastUi != null) {
            lastUi.applyReadingStyle();
        }
    }

    @Override
    public void exitFullscreen() {
        mainView.hideTopBar();
        mainView.setFullScreen(true);
        BrowserUtils.exitFullScreen(activity);
        mainView.hidePageProgress();
    }

    @Override
    public void restoreTabs() {
        mainView.stopLoading();

    }

    @Override
    public void restoreInstance(Bundle state) {
        ((BrowserController2)mainView).startVideoPlayback(state);
    }

    @Override
    public void saveState() {
        mainView.hideMoreMenu();
    }

    @Override
    public void onProgressChanged(Tab tab, int newProgress) {
        mainView.updateTabState(tab,false);
    }

    @Override
    public void setTopContainerVisibility(int visibility) {
        mainView.setTopContainerVisibility(visibility);
    }


    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mainView.onShowCustomView(view,callback);
    }
    @Override
    public void exitReader() {
        if(NovelTranscodeState.active){
            setNightMode(false);
            return;
        }
        // Outside an active transcode, exitReader still calls setNightMode(false) when the reader
        // setting is enabled.
        if(NovelTranscodeState.isEnabled(activity)){
            setNightMode(false);
        }
    }


    @Override
    public void enterFullscreen() {
        if(!BrowserUtils.isFullScreen()){
            mainView.setFullScreen(false);
            BrowserUtils.enterFullScreen(activity);
            mainView.onBackPressed();
        }
    }

    @Override
    public void toggleFullscreen() {
        // Chooses exit or enter from the current full-screen state.
        if (BrowserUtils.isFullScreen()) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    @Override
    public void openSettings() {
        mainView.resetBackPress();
    }
    @Override
    public void hidePageProgress() {
        mainView.hidePageProgress();
    }

    @Override
    public void showHistoryPage() {
        mainView.showTabs();
    }

    @Override
    public void refreshWeather() {
        loadWeather();
    }



    @Override
    public void hideMask() {
        mainView.hideMask();
    }

    @Override
    public void onDownloadStart(Tab tab, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // An .apk already in the download folder goes to downloadApk, which offers to install it.
        String apkName = Uri.parse(url).getLastPathSegment();
        if (apkName != null && apkName.endsWith(".apk") && FileUtils.exists(AppFlags.storageRoot + AppFlags.appDir
                + File.separator + AppFlags.downloadDir + File.separator + apkName)) {
            downloadApk(url);
            return;
        }
        showDownloadConfirm(tab, url, userAgent, contentDisposition, mimetype, contentLength);
    }

    @Override
    public List<BookmarkEntity> getHistory() {
        if(siteEntries == null){
            loadSiteList();
        }
        return siteEntries;
    }

    @Override
    public void updateDownloadBadge() {
        mainView.updateDownloadBadge(1);
    }

    @Override
    public void clearErrorView(int index) {
        mainView.clearErrorView(index);
    }

    @Override
    public void resetCookies() {
        // CookieSyncManager serves older platforms. Session cookies and then all cookies are
        // removed, and the result is synced.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void updateProgress(Tab tab) {
        mainView.updateProgress(tab);
    }

    @Override
    public boolean isDownloadDialogShowing() {
        // Reports whether the download dialog is showing; showDownloadConfirm and onLoadStarted
        // rely on this.
        return downloadDialog != null && downloadDialog.isShowing();
    }


    @Override
    public void hideBottomBar() {
        mainView.hideBottomBar();
    }

    public Tab createDefaultTab() {
        // isSwitchPage true reaches openTab as openInBackground, which hands the new tab to
        // selectTab; that selects it through tabManager.selectTab.
        return createTab(false, true, false);
    }

    @Override
    public Tab createTab(boolean isOpenIncognito, boolean isSwitchPage, boolean isResume) {
        return openTab(isOpenIncognito, isSwitchPage, isResume);
    }


    @Override
    public void showTitleBarNow() {
        ((BrowserLayoutController)mainView).showTitleBarNow();
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public void setFullscreenMode(boolean isFullscreen) {
        mainView.setFullScreen(isFullscreen);
    }

    @Override
    public void restoreState() {
        mainView.refreshTabs();
    }

    @Override
    public void showUrlTitle(String url) {
        mainView.showUrlTitle(url);
    }

    @Override
    public void onLoadStarted() {
        // Load-start UI is skipped while the download dialog is showing.
        if (!isDownloadDialogShowing()) {
            mainView.onLoadStarted();
        }
    }

    private Tab openTab(boolean incognito, boolean openInBackground, boolean startUp) {
        // Returns null when no tab can be added. Callers that use the result directly, like
        // handleLaunchIntent, need room for a tab. During start-up, a refusal does not show the
        // tab limit toast.
        Tab tab;
        if (tabManager.canAddTab()) {
            tab = tabManager.addDefaultTab(incognito);
            if (openInBackground) {
                selectTab(tab);
            }

        } else {
            if (!startUp) {
                mainView.showTabLimitToast();
            }
            tab = null;
        }
        return tab;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Callback that dispatchIntent passes the latest coalesced intent to.
     */
    interface IntentHandler {
        void handle(Intent intent);
    }
}
