/*
 * Coordinates the browser screen. It sits between the UI delegate (browserView), the TabManager
 * and the two databases that hold favourites, history and download or video-cache rows. The
 * constructor opens those databases, builds the tab manager and menu presenter, binds
 * DownloadService and registers three broadcast receivers; onDestroy must undo each of those
 * exactly once. A download moves from the WebView callback through a bottom dialog into the
 * DownloadService binder and VideoTaskController rows, and network and storage broadcasts later
 * pause or resume those rows. Weather, feedback and adblock assets load off the main thread and
 * report back through messageHandler. browserView is assigned only by setBrowserView, so it must
 * be set before any forwarding call or posted task runs.
 */
package com.tormetra.wbrowser.core.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.os.Environment;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.interfaces.FindListener;
import com.tormetra.publiccode.net.http.client.WebLauncher;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelInit;
import com.tormetra.publiccode.noveltranscode.NovelSettings;
import com.tormetra.publiccode.util.ArchiveUtils;
import com.tormetra.publiccode.util.ChapterLauncher;
import com.tormetra.publiccode.util.ContextHolder;
import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.publiccode.util.PermissionConstants;
import com.tormetra.publiccode.util.SettingsUtils;
import com.tormetra.publiccode.util.ThemeUtils;
import com.tormetra.publiccode.view.CustomDialog;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.publiccode.view.RewardDialog;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserHelper;
import com.tormetra.wbrowser.ServiceUtils;
import com.tormetra.wbrowser.SetDefaultActivity;
import com.tormetra.wbrowser.database.DatabaseHelper;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.entity.FavoriteEntity;
import com.tormetra.wbrowser.entity.MenuItem;
import com.tormetra.wbrowser.entity.PageInfo;
import com.tormetra.wbrowser.entity.TabInfo;
import com.tormetra.wbrowser.fragment.HomeFragment;
import com.tormetra.wbrowser.fragment.WebFragment;
import com.tormetra.wbrowser.listener.BrowserListener;
import com.tormetra.wbrowser.settings.SettingsManager;
import com.tormetra.wbrowser.utils.ActivityUtils;
import com.tormetra.wbrowser.utils.ConfigUtils;
import com.tormetra.wbrowser.utils.CpuUtils;
import com.tormetra.wbrowser.utils.FilePathUtils;
import com.tormetra.wbrowser.utils.FileTypeUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.HttpUtils;
import com.tormetra.wbrowser.utils.LoginUtils;
import com.tormetra.wbrowser.view.BottomMoreMenuBar;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.dialog.ConfirmDialog;
import com.tormetra.wbrowser.webViewVideo.MyJzvdStd;
import com.tormetra.wbrowser.yuedu.page.PageView;
import com.tormetra.wbrowser.yuedu.service.ReadAloudService;
import com.media.cache.VideoCacheManager;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import media.download.data.db.VideoDatabaseHelper;
import media.download.data.db.VideoTaskController;
import storage.file.copy.helper.FileCopier;

/**
 * 业务控制器。
 * 负责处理 BrowserView 中用户的各种操作交互。
 */
public class Controller implements TabController, BrowserController, FindListener, BrowserCallbacks, BrowserListener,
        EasyPermissions.PermissionCallbacks {
    DecimalFormat sizeFormat = new DecimalFormat("#.00");
    int kilobyte = 1024;
    int megabyte = 1024 * 1024;

    /**
     * UI delegate that almost every method forwards to; it stays null until setBrowserView is
     * called.
     */
    private BrowserView browserView;
    private Activity activity;
    /**
     * Default shared preferences of the activity, read once at construction.
     */
    private final SharedPreferences preferences;
    /**
     * Last PageView created by attachPageView; getPageView falls back to it when the web view has
     * no child or the lookup throws.
     */
    private PageView pageView;
    /**
     * Read together with duplicateDownload by both download dialog buttons; it is cleared each
     * time the duplicate confirmation is shown.
     */
    private boolean overrideDuplicate = false;
    /**
     * Set by showDownloadDialog when any row returned by queryByState(0) has the same file name as
     * the new download; both dialog buttons then show a confirmation instead of queuing.
     */
    private boolean duplicateDownload;
    /**
     * Install prompt built by showApkInstallDialog; set back to null when either of its buttons
     * dismisses it.
     */
    private CustomDialog imageDialog;
    /**
     * Last download dialog created; isDownloadDialogShowing checks it to block a second dialog and
     * to suppress menu toggling.
     */
    private CustomDialog downloadDialog;
    /**
     * Height of the download dialog: 213dp on Wi-Fi, where the mobile-data warning row is hidden,
     * and 278dp otherwise.
     */
    private int dialogHeight;
    /**
     * Parsed weather, replaced by parseWeather, pushed to the current home fragment through
     * message 1001 and returned by getPageInfo.
     */
    private PageInfo weatherInfo;
    /**
     * Home shortcut list; built on first getMenuItems call and rebuilt by refreshMenuItems.
     */
    private List<MenuItem> menuItems;
    String pendingUrl = null;

    /**
     * 请求权限码
     */
    private final int permissionRequestCode = 5002;
    /**
     * messageHandler treats this code and cacheMessageCode the same way: both send the local
     * refresh broadcast. The value also equals a permission request code handled in
     * onRequestPermissionsResult, but the two uses do not interact.
     */
    private final int refreshMessageCode = 5003;
    /**
     * Sent 1300 ms after an adblock asset is installed, so the current tab stops loading one
     * second after the refresh broadcast.
     */
    private final int fileDownloadMessageCode = 5004;
    private final int cacheMessageCode = 5005;
    /**
     * Created and registered in registerReceivers and unregistered in onDestroy; it must not be
     * registered twice.
     */
    private MediaStateReceiver mediaReceiver;
    /**
     * Cached web view of the current tab, refreshed at the start of onResume, onPause and
     * onDestroy.
     */
    private BrowserWebView webView;
    /**
     * Binder to DownloadService; null until onServiceConnected fires. startDownload,
     * pauseDownload, moveDownload and startDownloadService dereference it without a check, so they
     * depend on the connection having completed.
     */
    protected DownloadService.DownloadBinder downloadBinder;
    /**
     * Bound in the constructor and again by startDownloadService when the service is not running;
     * onDestroy unbinds it once.
     */
    protected ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            downloadBinder = (DownloadService.DownloadBinder) binder;
            // Unfinished downloads can be restarted only through the binder, so resuming waits for
            // the connection rather than running in the constructor.
            resumeDownloads();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Shows the home header; the constructor posts it through the decor view and then
     * messageHandler, so it runs only after the window is attached and the UI delegate has been
     * set.
     */
    private Runnable postInitTask = new Runnable() {
        @Override
        public void run() {
            browserView.showHomeHeader();
        }
    };

    /**
     * 收藏夹变化后，onResume 时需要重新载入
     */
    private boolean needsRefresh = false;

    /**
     * Favourites and history access over the DatabaseHelper database; null when that database
     * could not be opened, and loadMenuItems retries opening it.
     */
    private DownloadViewHolder historyDao;
    /**
     * Store for both DownloadEntity rows and VideoTaskItem rows; null when the video database
     * could not be opened, and every receiver path checks or lazily reopens it.
     */
    private VideoTaskController downloadDao;

    private TabManager tabManager;
    private com.tormetra.wbrowser.menu.MenuView menuHost;

    /**
     * Registered as not exported in registerReceivers; each case below is selected by the exact
     * action string.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A broadcast without an action carries nothing to dispatch, so it is dropped before
            // the switch.
            if (action == null || action.isEmpty())
                return;

            switch (action) {
                // Both redownload actions re-add the serialized entity with type 1, which inserts
                // its row again and sends the UI refresh broadcast with type 3.
                case "download_file_redownload_fast":
                case "download_file_redownload_hwz_game": {
                    //重新下载
                    DownloadEntity reDownloadEntity = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    startDownload(reDownloadEntity, Boolean.TRUE, 1);
                    break;
                }
                // This literal matches the filter entry only when the package name is the one
                // written here. connectType becomes 1 (wait for Wi-Fi) off Wi-Fi and 0 on Wi-Fi,
                // and is left unchanged when the Wi-Fi state is unknown (null).
                case "com.tormetra.ldgame.download.hwz_com.tormetra.wbrowser": {
                    int type = intent.getIntExtra("type", 0);
                    DownloadEntity downloadEntity = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    downloadEntity.downloadType = 2;
                    Boolean isWifi = ActivityUtils.isWifiConnected(activity);
                    if (isWifi != null) {
                        downloadEntity.connectType = !isWifi.equals(Boolean.TRUE) ? 1 : 0; //1等待wifi连接
                    }
                    // Type 2 saves the row, deletes any partial files and restarts the task
                    // through moveDownload; type 3 only starts it; any other type just sets the
                    // fields.
                    if (type == 2) {
                        downloadDao.save(downloadEntity);
                        moveDownload(downloadEntity, 1);
                        break;
                    }
                    if (type == 3)
                        startDownloadService(downloadEntity);
                    break;
                }
                // Queues an update package without starting it. The file name is the text after
                // the last slash, and connectType is set to 1 whenever the Wi-Fi state is known,
                // whatever its value.
                case "com.popapk.update": {
                    String url = intent.getStringExtra("url");
                    final DownloadEntity entity = new DownloadEntity(url);
                    ActivityUtils.showToast(activity, "下载任务已创建，将在接入WIFI后下载", 3000L);
                    Boolean wifi = ActivityUtils.isWifiConnected(activity);
                    entity.FileName = url.substring(url.lastIndexOf("/") + 1);
                    if (wifi != null)
                        entity.connectType = 1;//1等待wifi连接

                    downloadDao.insert(entity);
                    // Marking downloads as changed and refreshing view 1 updates the download
                    // button badge.
                    ConfigUtils.setDownloadDirty(activity, true);
                    browserView.refreshView(1);//更新下载按钮显示
                    break;
                }
                case "com.tormetra.wbrowser.HideTitlBar":
                    browserView.hideTitleBar();
                    break;
                // With type 1 the old files and task are removed first (target 2 does not restart
                // it); in every case the row is then inserted so it waits for Wi-Fi.
                case "com.tormetra.ldgame.download_wait_wifi_com.tormetra.wbrowser": {
                    int t = intent.getIntExtra("type", 0);
                    DownloadEntity downloadEntity1 = (DownloadEntity) intent.getSerializableExtra("downloadEntity");
                    downloadEntity1.downloadType = 2;
                    if (t == 1)
                        moveDownload(downloadEntity1, 2);
                    downloadDao.insert(downloadEntity1);
                    break;
                }
                case "collection_hwz":
                    //收藏夹变化后重新加载
                    needsRefresh = true;
                    break;
                // Leaving full screen pauses the browser, saves state and restores the normal
                // layout before raising the global quitFull flag, so ensureBrowserReady sees the
                // restored layout.
                case "com.tormetra.wbrowser.quitFull":
                    browserView.onBrowserPause();
                    browserView.setImmersive(true);
                    BrowserHelper.saveState(activity);
                    browserView.restoreLayout();
                    BrowserApplication.quitFull = true;
                    browserView.ensureBrowserReady(null);
                    break;
                // Labels are refreshed on every tab's home fragment, then only the current tab's
                // fragment is scrolled to the top. Home fragments are tagged "home" plus the tab's
                // hashCode throughout this class.
                case "com.tormetra.label.refresh.wbrowser": {
                    refreshHomeLabels();
                    HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).
                            getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (fragment != null) {
                        fragment.scrollToTop();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller;
     * background threads post here to reach the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by parseWeather once weatherInfo is filled.
                case 1001://天气
                    HomeFragment homeFragment = (HomeFragment) ((FragmentActivity) activity).
                            getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
                    if (homeFragment != null) {
                        homeFragment.updateHeader(weatherInfo);
                    }
                    break;
                // Sent by the feedback check thread after it sets BrowserApplication.showFeedback.
                case 1002:
                    browserView.refreshView(1);
                    break;

                // Sent after an adblock asset is installed. The local broadcast carries empty file
                // fields and permissionRequestCode as its type.
                case refreshMessageCode:
                case cacheMessageCode: {

                    Intent mIntent = new Intent("MY_NEW_LIFEFORM");
                    mIntent.putExtra("filename", "");
                    mIntent.putExtra("filepath", "");
                    mIntent.putExtra("filetype", permissionRequestCode);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                    break;
                }
                case fileDownloadMessageCode:
                    getCurrentTab().stopPageLoading();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Construction order matters: the databases come first so FileTypeUtils receives the dao, and
     * TabManager comes before the menu presenter that takes it. The service bind only starts the
     * connection; resumeDownloads runs later, in onServiceConnected.
     */
    public Controller(Activity activity) {

        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        com.tormetra.wbrowser.utils.ThemeManager.getInstance().setController(this);

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        SQLiteDatabase wb = VideoDatabaseHelper.getInstance(this.activity).getDatabase();
        // Either database may be unavailable; the matching dao then stays null and later code
        // checks or reopens it.
        if (db != null) {
            historyDao = new DownloadViewHolder(db, BrowserApplication.getContext());
        }
        if (wb != null) {
            downloadDao = new VideoTaskController(wb, BrowserApplication.getContext());
        }

        // Receives null when the video database could not be opened; reinitDatabases passes the
        // new dao later.
        FileTypeUtils.setDownloadDao(downloadDao);

        tabManager = new TabManager(this);

        menuHost = new com.tormetra.wbrowser.menu.MenuPresenter(activity, this, tabManager);
        com.tormetra.wbrowser.menu.MenuBinder.bind(this, this.activity);

        Intent intent = new Intent(BrowserApplication.getContext(), DownloadService.class);
        this.activity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);

        registerReceivers(this.activity);

        // Posting through the decor view delays the header until the window is attached; the
        // second post through messageHandler queues it behind messages already waiting.
        this.activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                messageHandler.post(postInitTask);
            }
        });

        loadWeather();

        // Fills the shared video width and height once the screen width is known.
        computeVideoSize();

        NovelInit.init(this.activity);
        // Reset on every construction so login initialisation runs again for this activity.
        LoginUtils.initialized = false;
    }

    /**
     * 恢复未完成的下载
     */
    private void resumeDownloads() {
        // Without the download store there is nothing to resume.
        if (downloadDao == null)
            return;
        // Stamps the time of resumption; networkReceiver ignores connectivity broadcasts until
        // this stamp exists and for 3000 ms after it.
        LoginUtils.lastNetworkTime = System.currentTimeMillis();
        Boolean isWifi = ActivityUtils.isWifiConnected(activity);
        // State 3 rows are the unfinished downloads. Only those with ifPause 0, meaning not paused
        // by the user, restart, and only on Wi-Fi.
        ArrayList<DownloadEntity> unfinished = downloadDao.queryByState(3);
        for (DownloadEntity download : unfinished) {
            if (download.ifPause == 0) {
                if (isWifi != null && isWifi) {
                    startDownload(download, isWifi, 0);
                }
            }
        }

        // Video tasks not paused by the user resume on Wi-Fi. When Wi-Fi is known to be off they
        // are stored as state 7; when the Wi-Fi state is unknown they are left untouched.
        List<VideoTaskItem> waits = downloadDao.queryVideoTasks();
        for (VideoTaskItem item : waits) {
            if (item.getIfPause() == 0) {
                if (isWifi != null && isWifi) {
                    resumeVideoTask(item, isWifi);
                } else if (isWifi != null) {
                    item.setTaskState(7);
                    downloadDao.updateVideoTask(item);
                }
            }
        }
    }

    /**
     * 在wifi断开后，pause掉所有下载任务
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Set when any paused item had ifPause 0, meaning it was actually running; cleared after
        // the toast so the next disconnect is announced again.
        private boolean isPauseTip = false;//是否暂停过下载任务了

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //程序启动前，不接收网络变化消息；3秒防波动
                if (LoginUtils.lastNetworkTime == 0 || (System.currentTimeMillis() - LoginUtils.lastNetworkTime < 3000))
                    return;
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                    if (downloadDao == null) {
                        return;
                    }

                    // Bursts of connectivity broadcasts are coalesced, so the lambda sees only the
                    // latest intent.
                    dispatchNetworkIntent(intent, ni -> {
                        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        //获取WIFI连接状态
                        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        //获取移动数据连接状态
                        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // netInfo describes the network named in the broadcast, while wifiInfo and
                        // mobileInfo are live lookups; comparing them detects which link just went
                        // down.
                        NetworkInfo netInfo = ni.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (netInfo == null)
                            return;
                        boolean isWIFIOff = false;
                        boolean isMobileOff = false;
                        int currType = netInfo.getType();

                        // Wi-Fi counts as off only when the broadcast is about Wi-Fi and the live
                        // Wi-Fi info is missing or disconnected; mobile works the same way.
                        if (currType == ConnectivityManager.TYPE_WIFI
                                && (wifiInfo == null || !wifiInfo.isConnected()))
                            isWIFIOff = true;

                        if (currType == ConnectivityManager.TYPE_MOBILE
                                && (mobileInfo == null || !mobileInfo.isConnected()))
                            isMobileOff = true;

                        NetworkInfo.State state = netInfo.getState();
                        // Resume branch: the broadcast network is connected and live Wi-Fi is
                        // connected. Downloads also need the binder; video tasks resume through
                        // VideoCacheManager without it.
                        if (NetworkInfo.State.CONNECTED == state && wifiInfo != null && wifiInfo.isConnected()) {

                            ArrayList<DownloadEntity> pauseList = downloadDao.queryByState(3);
                            for (DownloadEntity pause : pauseList) {
                                if (pause.ifPause == 0 && downloadBinder != null) {
                                    startDownload(pause, Boolean.TRUE, 0);
                                }
                            }
                            List<VideoTaskItem> videos = downloadDao.queryVideoTasks();
                            for (VideoTaskItem item : videos) {
                                if (item.getIfPause() == 0) {
                                    resumeVideoTask(item, Boolean.TRUE);
                                }
                            }
                        } else if (isWIFIOff || isMobileOff) {
                            ArrayList<DownloadEntity> waitList = downloadDao.queryByState(3);

                            for (DownloadEntity waiting : waitList) {
                                // ifPause is read before pausing so the tip reflects whether the
                                // task was running before the pause call.
                                int status = waiting.ifPause;
                                if (downloadBinder != null) {
                                    pauseDownload(waiting);
                                    if (status == 0)
                                        isPauseTip = true;
                                }
                            }
                            List<VideoTaskItem> waits = downloadDao.queryVideoTasks();
                            // Video tasks are paused whatever their ifPause value; only those with
                            // ifPause 0 trigger the tip.
                            for (VideoTaskItem item : waits) {
                                pauseDownload(item);
                                if (item.getIfPause() == 0)
                                    isPauseTip = true;
                            }
                            if (isPauseTip) {

                                // Loss of mobile data is reported as having no network; otherwise
                                // the message says Wi-Fi was turned off.
                                String pauseTip = isMobileOff ? "无网络，已暂停下载" : "WIFI关闭，已暂停下载";

                                Boolean isWifi = ActivityUtils.isWifiConnected(activity);
                                // The toast is skipped if Wi-Fi is connected again by the time the
                                // tip is shown.
                                if (isWifi == null || !isWifi) {
                                    ActivityUtils.showToast(activity, pauseTip, 4000L);
                                }
                                isPauseTip = false;
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Coalesces intents: every call stores the newest intent, but only the first call while none
     * is pending posts a delivery, and that delivery reads savedIntent when it runs. Example:
     * three broadcasts before the looper turns post once, and the callback from the first call
     * runs with the third intent.
     */
    private void dispatchNetworkIntent(Intent intent, IntentCallback cb) {
        try {
            savedIntent = intent;
            if (handlingIntent) {
                return;
            }
            Handler handler = messageHandler;
            // Without a handler the callback runs at once with this intent.
            if (handler == null) {
                cb.accept(intent);
                return;
            }
            handlingIntent = true;
            handler.postDelayed(() -> deliverIntent(cb), 0L);
        } catch (Exception e) {
            e.printStackTrace();
            cb.accept(savedIntent);
        }
    }

    /**
     * Runs on the handler's looper; clearing the flag afterwards lets the next broadcast schedule
     * a new delivery.
     */
    private void deliverIntent(IntentCallback cb) {
        cb.accept(savedIntent);
        handlingIntent = false;
    }

    private Intent savedIntent;
    private boolean handlingIntent = false;

    /**
     * 存储介质变化时更新存储状态，并暂停下载任务
     */
    class MediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) ||
                    Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action) ||
                    Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                BrowserApplication.storageUsage = 100F;
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action) ||
                    Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ||
                    Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                BrowserApplication.storageUsage = 0F;
                ConfigUtils.setMediaState(activity, 2);
                if (LoginUtils.lastPath.equals(LoginUtils.rootPath + LoginUtils.appDirName + File.separator)) {

                    // The download store is reopened here if the constructor could not open it.
                    if (downloadDao == null) {
                        SQLiteDatabase wb = VideoDatabaseHelper.getInstance(activity).getDatabase();
                        if (wb != null) {
                            downloadDao = new VideoTaskController(wb, activity);
                        }
                    }
                    if (downloadDao == null) return;

                    ArrayList<DownloadEntity> downloadEntityList = downloadDao.queryByState(3);

                    for (DownloadEntity download : downloadEntityList) {
                        // Without a binder no task can be paused; the reset broadcast is sent once
                        // per task paused.
                        if (downloadBinder != null) {
                            downloadBinder.getDownloadManager().pauseTask(download, activity);
                            sendSelectedFragmentBroadcast();
                        }
                    }
                    LoginUtils.lastPath = LoginUtils.rootPath + LoginUtils.appDirName + File.separator;
                }

            }
        }
    }

    /**
     * 发送广播通知，重置已选条目
     */
    private void sendSelectedFragmentBroadcast() {
        // The action includes the package name, so each package gets its own action string.
        Intent intent = new Intent("com.tormetra.ldgame.fragment.SelectedFragment_" + activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Registers three receivers: actionReceiver, not exported, for in-app actions; networkReceiver
     * for connectivity changes; mediaReceiver for storage events. onDestroy unregisters all three.
     */
    private void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("collection_hwz");
        filter.addAction("com.tormetra.label.refresh.wbrowser");
        filter.addAction("com.tormetra.wbrowser.quitFull");
        filter.addAction("com.tormetra.ldgame.download.hwz_" + context.getPackageName());
        filter.addAction("com.tormetra.ldgame.download_wait_wifi_" + context.getPackageName());
        filter.addAction("download_file_redownload_fast");
        filter.addAction("com.popapk.update");
        filter.addAction(context.getPackageName() + ".setTitlBarTitleOrUrl");
        filter.addAction(context.getPackageName() + ".HideTitlBar");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(activity, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        //注册SdCard广播
        IntentFilter sdcardFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdcardFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, so the filter needs the "file" data scheme or none of
        // these actions would match.
        sdcardFilter.addDataScheme("file");
        mediaReceiver = new MediaStateReceiver();
        activity.registerReceiver(mediaReceiver, sdcardFilter);
    }

    /**
     * Accepts a DownloadEntity or a VideoTaskItem; any other type fails the cast. Entities are
     * paused through the binder, which callers must have checked. Video tasks are paused through
     * VideoCacheManager and marked state 7, and both kinds are written back with the Wi-Fi flag
     * true.
     */
    private void pauseDownload(Object download) {
        if (download instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) download;
            downloadBinder.getDownloadManager().pauseTask(entity, activity);
            downloadDao.updateState(entity.ifPause, entity.Url, Boolean.TRUE);
        } else {
            VideoTaskItem item = (VideoTaskItem) download;
            VideoCacheManager.getInstance().pauseTask(item);
            item.setTaskState(7);
            downloadDao.updateVideoState(item.getIfPause(), item.getUrl(), Boolean.TRUE);
        }
        // Type 2 tells listeners the item was paused.
        sendDownloadBroadcast(download, 2);
    }

    /**
     * @param type 0 单独下载  1 重新下载并写入下载列表
     */
    private void startDownload(DownloadEntity entity, Boolean isWifi, int type) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ServiceUtils.isServiceRunning(activity, DownloadService.class.getName())) {
                downloadBinder.getDownloadManager().addTask(entity, activity);
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                // API 26 and up start the service with startForegroundService; older versions use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            } else if (downloadBinder.getDownloadManager().isRunning()
                    && downloadBinder.getDownloadManager().hasTask(entity)) {
                downloadBinder.getDownloadManager().resumeTask(entity, activity);
            } else {
                downloadBinder.getDownloadManager().addTask(entity, activity);
            }
            if (type == 0) {
                sendDownloadBroadcast(entity, 1);
            } else if (type == 1) {
                // Type 1 re-inserts the row, because a redownload arrives without a stored record;
                // the broadcast then uses type 3.
                downloadDao.insert(entity);
                sendDownloadBroadcast(entity, 3);
            }
            ConfigUtils.setDownloadDirty(activity, true);
            browserView.refreshView(1);
            downloadDao.updateState(entity.ifPause, entity.Url, isWifi);
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Guard against re-entering handleApkDownload; both of its paths clear it before returning.
     */
    private boolean apkBusy = false;

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // The WebView download callback always goes through the confirmation dialog instead of
        // starting a download directly.
        showDownloadDialog(url, userAgent, contentDisposition, mimetype, contentLength);
    }


    /**
     * Fallback shortcuts used when the favourites table is empty. The arrays are read in parallel
     * by index and only as far as the length of "title"; "key" has more entries, and its extra
     * ones are ignored.
     */
    private String defaultSitesJson = "{\"siteid\": [\"260\", \"265\", \"601\", \"9\", \"636\", \"604\", \"504\", \"463\", \"105\", \"593\", \"606\"]," +
            "\"url\": [\"https://m.baidu.com/s?from=BAIDU_FROM_ID\", \"https://wap.sogou.com/\", \"https://top.baidu.com/board?tab=novel\", \"https://m.baidu.com/s?from=BAIDU_FROM_ID&word=%E5%A4%A9%E6%B0%94\", \"http://sites.portal.example/newwebsites.aspx\", \"https://cpu.baidu.com/1001/BAIDU_CPU_APP_ID?scid=BAIDU_CPU_SCENE_ID\", \"https://ai.m.taobao.com/index.html?pid=TAOBAO_PID\", \"http://m.jd.com/\", \"https://m.58.com/\", \"http://wap.eastmoney.com/\", \"http://i.ifeng.com/\"]," +
            "\"title\": [\"百度\", \"搜狗\", \"小说\", \"天气\", \"网址大全\", \"头条新闻\", \"淘宝官网\", \"京东\", \"58同城\", \"东方财富\", \"凤凰新闻\"]," +
            "\"key\": [\"baidu\", \"xiaoshuo\", \"xinwen\", \"youxi\", \"taobao\", \"caipiao\", \"tongcheng\", \"dongcai\", \"fenghuang\", \"sohu\", \"sina\", \"youku\", \"wangzhi\", \"tuniu\", \"qichezhijia\", \"wannianli\", \"xingzuo\"]," +
            "\"img\": [\"http://h5.assets.example/System/res/gamemain/141/20180919200659_4228.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919175232_5820.png\", \"http://h5.assets.example/System/res/gamemain/141/20181107124129_3721.png\", \"http://browser.portal.example/hwz/images/upload/0a6b6409-7d73-4d77-b558-74336c49f93f.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919202130_1999.png\", \"http://h5.assets.example/System/res/gamemain/141/20181107124214_6247.png\", \"http://h5.assets.example/System/res/gamemain/141/20181107123716_19690.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919202505_1980.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919202328_8584.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919202202_3458.png\", \"http://h5.assets.example/System/res/gamemain/141/20180919202042_7247.png\"]}";

    /**
     * Rebuilds menuItems from stored favourites, falling back to the built-in list, and appends a
     * trailing add-site entry. If historyDao cannot be opened, the list stays empty and has no
     * trailing entry.
     */
    private void loadMenuItems() {
        menuItems = new ArrayList<>();
        if (historyDao == null) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            if (db != null) {
                historyDao = new DownloadViewHolder(db, BrowserApplication.getContext());
            }
        }
        if (historyDao == null)
            return;

        ArrayList<FavoriteEntity> all = historyDao.getAll();
        // With no stored favourites the stored version marker is cleared, and the defaults are
        // appended only to this in-memory list.
        if (all.size() == 0) {
            ConfigUtils.putString(activity, "position2version", "");
            all.addAll(parseSiteList(defaultSitesJson));
        }
        StringBuilder siteIds = new StringBuilder();
        for (int i = 0; i < all.size(); i++) {
            MenuItem item = new MenuItem();
            item.setColor(all.get(i).getColor());
            if (all.get(i).getKey() != null)
                item.setKey(all.get(i).getKey());
            if (all.get(i).getImage() != null)
                item.setImage(all.get(i).getImage());
            // A siteId of 0 means the item has none, so it is left out of the comma list sent to
            // the add-site page.
            if (all.get(i).getSiteId() != 0) {
                item.setSiteId(String.valueOf(all.get(i).getSiteId()));
                siteIds.append(all.get(i).getSiteId() + ",");
            }
            item.setTitle(all.get(i).getTitle());
            item.setUrl(all.get(i).getUrl());
            menuItems.add(item);
        }

        //自定义地址
        MenuItem myWeb = new MenuItem();
        // The add-site URL carries every site id followed by a comma. Example: ids 260 and 265
        // give "siteid=260,265,".
        String addWebUrl = SettingsManager.getInstance().getServerUrl() + "/site.aspx?siteid=" + siteIds.toString();
        myWeb.setTitle("");
        myWeb.setKey("addweburl");
        myWeb.setColor("#4bb466");
        myWeb.setUrl(addWebUrl);
        menuItems.add(myWeb);
    }

    /**
     * The string is parsed as JSON with parallel arrays, producing one FavoriteEntity per title. A
     * JSONException is logged and the entries built so far are returned.
     */
    private List<FavoriteEntity> parseSiteList(String xml) {
        List<FavoriteEntity> result = new ArrayList<>();
        try {
            JSONObject source = new JSONObject(xml);
            JSONArray title = source.optJSONArray("title");
            JSONArray url = source.optJSONArray("url");
            JSONArray img = source.optJSONArray("img");
            JSONArray key = source.optJSONArray("key");
            JSONArray siteId = source.optJSONArray("siteid");
            for (int i = 0; i < title.length(); i++) {
                FavoriteEntity info = new FavoriteEntity();

                info.setUrl(url.optString(i));
                info.setTitle(title.optString(i));
                info.setImage(img.optString(i));
                info.setKey(key.optString(i));
                // Colours repeat every six entries: index 7 gets colors[1].
                info.setColor(BrowserApplication.colors[i % 6]);

                // The site id string serves as both the site id and the sort order, so the
                // defaults sort by id.
                String siteIdStr = siteId.optString(i);
                if (siteIdStr != null) {
                    info.setSiteId(Integer.parseInt(siteIdStr));
                    info.setOrder(Integer.parseInt(siteIdStr));//siteId 同时作为排序值
                }
                result.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * When feedback is enabled, a background thread asks the server whether there is a new reply
     * and, if the response contains the flag set to 1, raises showFeedback and posts 1002 so the
     * badge is redrawn on the UI thread.
     */
    private void checkFeedback() {
        Boolean status = ActivityUtils.isFeedbackEnabled(activity);
        if (status) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String hasFeedbackUrl = "https://service.adrules.example/feedback/hasmessage?userid=" + DensityUtils.getUserId(activity) +
                            "&packagename=" + activity.getPackageName() + "&browseruserid=" + ChapterLauncher.getBrowserUserId(activity) +
                            "&currentversion=" + DensityUtils.getVersion(activity);
                    String res;
                    try {
                        res = HttpUtils.get(hasFeedbackUrl);
                        if (res.contains("\"showfeedbackrot\":1")) {
                            BrowserApplication.showFeedback = true;
                            messageHandler.sendEmptyMessage(1002);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Shows a bottom dialog for a WebView download. The checks run in order: storage is ready, no
     * dialog is already open, the menu is hidden, and the Wi-Fi state and download store are
     * available.
     */
    private void showDownloadDialog(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (!FileUtils.isSdCardReady()) {
            Toast.makeText(activity, activity.getString(2131755475), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDownloadDialogShowing()) {
            // Already showing a dialog, don't show another
            return;
        }
        hideMenu();
        if (activity == null)
            return;
        Boolean isWifi = ActivityUtils.isWifiConnected(getActivity());

        // The dialog is built before the remaining checks; if one of them returns, it is never
        // shown, isShowing stays false and the guard above does not block later downloads.
        downloadDialog = new CustomDialog(activity, R.style.MyDialogStyle);
        downloadDialog.setCancelable(false);
        if (isWifi == null || downloadDao == null || activity == null || activity.isFinishing())
            return;
        downloadDialog.show();
        ChapterLauncher.prepare(activity);

        Window win = downloadDialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = win.getAttributes();
        // The width is the full display width; the height depends on whether the mobile-data
        // warning row is shown.
        params.width = (int) (display.getWidth() * 1.0d);
        dialogHeight = isWifi ? ActivityUtils.dp(213) : ActivityUtils.dp(278);
        params.height = dialogHeight;
        win.setAttributes(params);
        win.setGravity(Gravity.BOTTOM);
        win.setContentView(2131492988);
        win.setWindowAnimations(R.style.mystyle); // 添加动画

        final TextView apkName = win.findViewById(2131296696);
        final TextView apkSize = win.findViewById(2131296703);
        final TextView apkSize2 = win.findViewById(2131296698);
        final RelativeLayout linearLayout = win.findViewById(2131296701);
        final Button btn2 = win.findViewById(2131296695);
        final Button btn3 = win.findViewById(2131296705);

        final TextView btn_cancel = win.findViewById(2131296692);//取消下载
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
                getCurrentTab().closeDialog();
            }
        });


        // A length of 0 or less shows an unknown-size label, and the non-Wi-Fi warning then omits
        // the data-usage clause.
        String size;
        if (contentLength <= 0L)
            size = "未知";
        else
            size = FileUtils.formatSize(contentLength);
        if (size != null) {
            apkSize.setText(size);
            apkSize2.setText("当前为非WIFI网络，" + (size.equals("未知") ? "" : "下载会耗费" + size + "流量，") + "确认下载吗？");
        }
        Uri source = Uri.parse(url);
        final DownloadEntity downloadEntity = new DownloadEntity(source.toString());
        downloadEntity.downloadType = 0;
        String fileName = DensityUtils.getFileName(url, contentDisposition);
        apkName.setText(fileName);
        downloadEntity.FileName = fileName;
        // Duplicate detection compares file names only, against rows returned by queryByState(0).
        ArrayList<DownloadEntity> arrayList = downloadDao.queryByState(0);
        duplicateDownload = false;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).FileName.equals(downloadEntity.FileName)) {
                duplicateDownload = true;
                break;
            }
        }
        // On Wi-Fi the warning row and cancel link are hidden and the secondary button simply
        // closes the dialog.
        if (isWifi) {//wifi时候，隐藏按钮
            linearLayout.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.cancel();
                    getCurrentTab().closeDialog();
                }
            });
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            // Off Wi-Fi the secondary button becomes "download when Wi-Fi is available", which
            // stores the row without starting it.
            btn2.setText("等待WIFI时下载");
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadDialog.cancel();
                    Boolean isWifi = ActivityUtils.isWifiConnected(activity);
                    String filePath = LoginUtils.rootPath + LoginUtils.appDirName + File.separator + LoginUtils.downloadDir + File.separator + downloadEntity.FileName;

                    // If the file already exists in the download or image directory, or a
                    // duplicate row was found, a confirmation with empty callbacks is shown, so
                    // nothing is queued on this path.
                    if (FileUtils.exists(filePath) || FileUtils.exists(BrowserApplication.baseDir + LoginUtils.imagePath + downloadEntity.FileName) ||
                            (duplicateDownload && !overrideDuplicate)) {
                        overrideDuplicate = false;
                        ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void close() {

                            }

                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }, 2131821022);
                        dialog.setTitleText(activity.getString(2131755529));
                        dialog.setContent("");
                        dialog.setButtonText("确认");
                        dialog.setCancelable(true);
                        dialog.show();
                    } else {
                        ActivityUtils.showToast(activity, "下载任务已创建，将在接入WIFI后下载", 4000L);
                        // connectType comes from a fresh Wi-Fi check at click time; an unknown
                        // state leaves the entity's default.
                        if (isWifi != null)
                            downloadEntity.connectType = isWifi ? 0 : 1;//1等待wifi连接
                        // 保存下载信息
                        downloadDao.insert(downloadEntity);
                        ConfigUtils.setDownloadDirty(activity, true);
                        browserView.refreshView(1);//更新下载按钮显示
                    }
                    // The tab's own dialog state is closed on both paths.
                    getCurrentTab().closeDialog();
                }
            });
        }
        // The primary button uses the same duplicate check, but starts the download at once
        // instead of waiting for Wi-Fi.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.cancel();
                String filePath = LoginUtils.rootPath + LoginUtils.appDirName + File.separator + LoginUtils.downloadDir + File.separator + downloadEntity.FileName;
                if (FileUtils.exists(filePath) || FileUtils.exists(BrowserApplication.baseDir + LoginUtils.imagePath + downloadEntity.FileName) ||
                        (duplicateDownload && !overrideDuplicate)) {
                    overrideDuplicate = false;
                    ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void close() {

                        }

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, 2131821022);
                    dialog.setTitleText(activity.getString(2131755529));
                    dialog.setContent("");
                    dialog.setButtonText("确认");
                    dialog.setCancelable(true);
                    dialog.show();
                } else {
                    startDownloadService(downloadEntity);
                }
                getCurrentTab().closeDialog();
            }
        });

    }

    /**
     * Adds the task to the running manager and makes sure the service is bound and started. A null
     * binder throws inside the try and ends in the failure toast.
     */
    private void startDownloadService(final DownloadEntity downloadEntity) {
        try {
            if (activity == null) {
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                return;
            }
            // The page's loading indicator is hidden, since the navigation has become a download.
            browserView.hideLoadingState();
            Boolean iWifi = ActivityUtils.isWifiConnected(activity);
            if (iWifi != null)
                downloadEntity.connectType = iWifi ? 0 : 1;//1等待wifi连接
            downloadBinder.getDownloadManager().addTask(downloadEntity, activity);
            // When the service is not running it is bound again, so onServiceConnected refreshes
            // downloadBinder and resumes other unfinished rows.
            if (!ServiceUtils.isServiceRunning(activity.getApplicationContext(), DownloadService.class.getName())) {
                Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
                activity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
            }

            ConfigUtils.setDownloadDirty(activity, true);

            browserView.refreshView(1);//更新下载按钮显示
        } catch (Exception e) {
            if (activity != null)
                Toast.makeText(activity, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes any partial file in both the download and image directories and drops the task from
     * the manager. Only target 1 restarts it; other targets leave the caller to store the row.
     */
    private void moveDownload(DownloadEntity entity, int target) {
        String filePath = LoginUtils.rootPath + LoginUtils.appDirName + File.separator + LoginUtils.downloadDir + File.separator;
        FileUtils.deleteFile(filePath, entity.FileName);
        FileUtils.deleteFile(BrowserApplication.baseDir + LoginUtils.imagePath, entity.FileName);
        downloadBinder.getDownloadManager().removeTask(entity, activity);

        if (target == 1) {
            startDownloadService(entity);
        }
    }


    /**
     * @param type1 1 缓存  2 暂停  3 重新下载
     */
    private void sendDownloadBroadcast(Object downloadEntity, int type1) {
        Intent intent = new Intent("cy.browser.core.controller.sendbroadrefreshui");
        intent.putExtra("type", type1);
        intent.putExtra("entity", (Serializable) downloadEntity);
        activity.sendBroadcast(intent);
    }


    /**
     * Reads the field once so the null check and isShowing use the same dialog.
     */
    @Override
    public boolean isDownloadDialogShowing() {
        Dialog dialog = this.downloadDialog;
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onCreate() {
        // The feedback check runs only on the first launch.
        if (ConfigUtils.isFirstRun(activity))
            checkFeedback();
    }

    /**
     * Resumes the current tab's WebView unless it shows the home page. Timers are resumed in every
     * case because WebView timers are paused process-wide in onPause. Current settings and night
     * mode are then reapplied, and failures here are ignored.
     */
    @Override
    public void onResume() {
        try {
            webView = tabManager.getCurrent().webView;
            if (webView != null) {
                if (!getCurrentTab().isShowingHome()) {
                    webView.onResume();
                }
                webView.resumeTimers();
                //onresume更新设置
                tabManager.getCurrent().applySettings(ConfigUtils.getNightMode(activity), true);
            }
        } catch (Exception e) {
        }

        // A favourites change while paused is applied once here, then the flag is cleared.
        if (needsRefresh) {
            browserView.browserRefreshHook();
            needsRefresh = false;
        }

        browserView.onResume();

        updateSearchEngineTitle();

        try {
            // A storageInfoCount of 2 marks a return to the app; the configured "return" URL is
            // opened only when the network is up.
            if (BrowserApplication.storageInfoCount == 2) {//再次回来
                if (ChapterLauncher.isNetworkOn(activity))
                    WebLauncher.open(activity, SettingsUtils.getString(activity, "return"));

                long lastPauseTime = ConfigUtils.getLastPauseTime(getActivity());
                // Example: with 30 idle minutes the limit is 1,800,000 ms, and a pause 31 minutes
                // ago expires the session, clears it, shows the reward dialog and resets tabs and
                // cache.
                if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > ChapterLauncher.getIdleMinutes(activity) * 60000) {

                    ConfigUtils.clearSession(activity);

                    ConfigUtils.setLaunchFlag(activity, true);
                    showRewardDialog();

                    // clear tab
                    try {
                        // The current tab is closed only if it shows a web page; a home tab stays
                        // open.
                        if (!getCurrentTab().isShowingHome())
                            getCurrentTab().stopAndClose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ids of every other tab are saved by their hashCode strings, leaving out the
                    // current tab.
                    List<String> tabids = new ArrayList<>();
                    for (int i = 0; i < tabManager.getTabCount(); i++) {
                        String s = "" + tabManager.getTabAt(i).hashCode();
                        if (!("" + getCurrentTab().hashCode()).equals(s)) {
                            tabids.add(s);
                        }
                    }
                    ConfigUtils.saveTabList(activity, tabids);

                    ActivityUtils.clearCache(activity);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog, then after 100 ms requests a reward ad. On failure the RewardDialog
     * offers a retry that calls this method again; on success a toast appears only when
     * shouldReward is true.
     */
    private void showRewardDialog() {

        final LoadingDialog loading = new LoadingDialog(activity);
        loading.setMessage("正在加载...");
        if (!loading.isShowing())
            loading.show();
        // This Handler binds to the calling thread's looper, so the request starts on that thread
        // after the loading dialog is drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.tormetra.wbrowser.ad.AdRewardManager.getInstance().requestReward(activity, 2, new com.tormetra.wbrowser.ad.AdRewardManager.RewardCallback() {
                    @Override
                    public void onResult(boolean success, boolean shouldReward) {
                        loading.dismiss();

                        if (!success) {
                            RewardDialog dialog = new RewardDialog(activity, new RewardDialog.RewardListener() {
                                @Override
                                public void onRetry() {
                                    showRewardDialog();
                                }

                                @Override
                                public void onClose() {
                                }
                            });
                            dialog.show();
                        } else {
                            if (shouldReward) {
                                try {
                                    Toast.makeText(activity, "恭喜获得奖励继续", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            }
        }, 100L);
    }

    /**
     * Reopens a saved URL as a tab through the tab manager, which decides whether it is selected.
     */
    private void restoreTab(String url) {
        tabManager.openTab(url);
    }

    /**
     * Acts only when no tab exists yet (index -1): restores the saved tabs or opens a fresh one,
     * then loads the intent's "url" extra or data URI into the current tab. The home flag and
     * search engine title are updated on every call.
     */
    private void onLaunchIntent(Intent intent) {

        if (tabManager.getCurrentIndex() == -1) {
            Intent newIntent = intent;
            if (ConfigUtils.getRestoreState(activity) == 0 && ConfigUtils.hasSavedTabs(activity)) {
                String tabs = ConfigUtils.getSavedTabs(activity);
                // saveOpenTabs stores "^url^url"; dropping the first caret before splitting gives
                // one entry per tab. Example: "^a^b" becomes ["a", "b"].
                String[] pending = tabs.substring(1).split("\\^");
                // Restore is refused when it is disabled or when the entry count differs from the
                // saved tab count; a single fresh tab then becomes index 0.
                if (!ConfigUtils.isRestoreEnabled(activity) || pending.length != ConfigUtils.getSavedTabCount(activity)) {
                    openNewTab();
                    ConfigUtils.setActiveTabIndex(activity, 0);
                    ConfigUtils.setSavedTabCount(activity, 1);
                } else {
                    for (int i = 0; i < pending.length; i++) {
                        String s = pending[i];
                        if (ConfigUtils.getActiveTabIndex(activity) == i) {
                            ConfigUtils.setActiveTabIndex(activity, i);
                            Tab tab = openNewTab();
                            if (s != null && !s.equals("null") && !s.equals("") &&
                                    !s.startsWith("file://")) {//恢复之前的页面
                                tab.loadUrlDirect(s);
                            }
                        } else if (s != null && !s.equals("null") && !s.equals("")) {
                            restoreTab(s);
                        }
                    }
                    ConfigUtils.setSavedTabCount(activity, pending.length);
                }
            } else {
                openNewTab();
                ConfigUtils.setActiveTabIndex(activity, 0);
                ConfigUtils.setSavedTabCount(activity, 1);
            }

            if (newIntent != null) {
                String url1 = newIntent.getStringExtra("url");
                if (url1 != null) {
                    // A pushed notification URL is reported to the server before it loads.
                    handlePushNewsId(url1);

                    tabManager.getCurrent().loadUrl(url1, null);
                } else {
                    String uri = newIntent.getDataString();
                    if (uri != null) {
                        tabManager.getCurrent().loadUrl(uri, null);
                    }
                }
            }
        }

        ConfigUtils.setHomeFlag(activity, false);
        // The search engine title is one of two fixed names, chosen by a substring of the
        // configured engine URL.
        if (SettingsManager.getInstance().getSearchEngine(activity).contains("baidu.com"))
            browserView.setSearchEngineTitle("百度");
        else
            browserView.setSearchEngineTitle("搜狗");

    }

    /**
     * Everything after the push marker is taken as the queue id, including any later parameters.
     * Example: "&hwzpushnewsid=42&x=1" yields "42&x=1". The id is reported with a type 7 settings
     * request.
     */
    private void handlePushNewsId(final String str) {

        if (str.contains("&hwzpushnewsid=")) {
            final String pushQueueID = str.substring(str.indexOf("&hwzpushnewsid=") + "&hwzpushnewsid=".length());
            String api = SettingsManager.getInstance().getServerUrl() + "/AppSettings.ashx?type=7" + "&PushQueueID=" + pushQueueID;
            try {
                WebLauncher.open(activity, api);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Pauses the current WebView and its timers, then the UI, then saves browser state, so a
     * process kill after this point restores the latest tabs.
     */
    @Override
    public void onPause() {

        try {
            webView = tabManager.getCurrent().webView;
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        browserView.onPause();

        BrowserHelper.saveState(activity);
    }


    /**
     * Timers paused in onPause are resumed first because WebView timers are process-wide; the
     * receivers, service binding and current tab are then released.
     */
    @Override
    public void onDestroy() {
        try {
            webView = tabManager.getCurrent().webView;
            if (webView != null) {
                webView.onResume();
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of these was registered or bound once in the constructor; unregistering a receiver
        // that is not registered throws.
        activity.unbindService(downloadConnection);

        activity.unregisterReceiver(actionReceiver);
        activity.unregisterReceiver(mediaReceiver);
        activity.unregisterReceiver(networkReceiver);
        browserView.destroyTab(tabManager.getCurrent());
        com.tormetra.wbrowser.ad.AdRewardManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reader mode, while read-aloud is not playing, the volume keys are consumed and passed
        // on as 1 for up and 0 for down; all other keys go to the UI.
        if (NovelSettings.enabled && !ReadAloudService.isPlaying) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                adjustVolume(1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                adjustVolume(0);
                return true;
            }
        }
        return browserView.onKeyDown(keyCode, event);
    }

    /**
     * Code 5002 goes to the UI; 5003 and 5004 go to the current tab, and 5004 is also passed to
     * EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5002:
                browserView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 5003:
            case 5004: {
                String tip = "权限返回——" + requestCode;
                getCurrentTab().onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (requestCode == 5004) {
                    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void adjustVolume(int direction) {
        browserView.setVolume(direction);
    }

    @Override
    public void refreshBrowser() {
        browserView.refreshBrowser();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void refreshContent() {
        browserView.refreshContent();
    }

    @Override
    public void showBrowserPage(int position) {
        browserView.showBrowserPage(position);
    }

    @Override
    public void setImmersive(boolean isImmersive) {
        browserView.setImmersive(isImmersive);
    }

    /**
     * Uses the cached weather JSON until its expiry time. Otherwise it requests fresh weather:
     * with a saved city, the location lookup chain also starts; without one, the request carries
     * no city and its response is opened as well.
     */
    private void loadWeather() {
        String defaultCity = ConfigUtils.getCity(activity);

        if (System.currentTimeMillis() < ConfigUtils.getWeatherTime(activity)) {
            parseWeather(ConfigUtils.getString(activity, "weather_json"));
        } else {
            if (!defaultCity.isEmpty()) {
                String weatherAPI = SettingsManager.getInstance().getServerUrl() + "/AppSettings.ashx?type=19";
                String city;
                // A saved city "A,B" sends B as the city and A as the area and displays A; a value
                // with no comma is used as the city.
                if (defaultCity.contains(",")) {
                    String[] ca = defaultCity.split(",");
                    city = ca[0];
                    weatherAPI += "&city=" + ca[1] + "&area=" + ca[0];
                } else {
                    city = defaultCity;
                    weatherAPI += "&city=" + city;
                }
                requestWeather(weatherAPI, city, false);
                fetchIpInfo();
            } else {
                String weatherAPI = SettingsManager.getInstance().getServerUrl() + "/AppSettings.ashx?type=19";
                requestWeather(weatherAPI, "", true);
            }
        }
    }

    /**
     * First step of a lookup chain: an empty result or an error falls through to the city lookup
     * and then to the settings request; any non-empty result is handed to ConfigUtils.openUrl and
     * ends the chain.
     */
    private void fetchIpInfo() {
        WebLauncher.fetchWithErrors(activity, "http://ip.ws.126.net/ipquery", this::onIpLoaded, this::onIpQueryError);
    }

    private void onIpLoaded(String result) {
        if (TextUtils.isEmpty(result)) {
            fetchCityInfo();
        } else {
            ConfigUtils.openUrl(activity, result);
        }
    }

    private void onIpQueryError(String result) {
        fetchCityInfo();
    }

    private void fetchCityInfo() {
        WebLauncher.fetchWithErrors(activity, "https://pv.sohu.com/cityjson", this::onCityLoaded, this::onCityQueryError);
    }

    private void onCityLoaded(String result) {
        if (TextUtils.isEmpty(result)) {
            loadAppSettings();
        } else {
            ConfigUtils.openUrl(activity, result);
        }
    }

    private void onCityQueryError(String result) {
        loadAppSettings();
    }

    private void loadAppSettings() {
        WebLauncher.fetch(activity, SettingsManager.getInstance().getServerUrl() + "/AppSettings.ashx?type=1919", this::onSettingsLoaded);
    }

    private void onSettingsLoaded(String result) {
        if (!TextUtils.isEmpty(result)) {
            ConfigUtils.openUrl(activity, result);
        }
    }

    /**
     * city and isBtn are captured so the asynchronous response can be handled with the request's
     * context.
     */
    private void requestWeather(String api, final String city, final boolean isBtn) {
        WebLauncher.fetch(activity, api, result -> onWeatherResponse(city, isBtn, result));
    }

    /**
     * The raw result is converted by ActivityUtils.fetchWeather. Only a response containing the
     * success status is parsed and cached for ten minutes (600,000 ms); with isBtn the response is
     * opened whatever its status.
     */
    private void onWeatherResponse(String city, boolean isBtn, String result) {
        try {
            String response = ActivityUtils.fetchWeather(result, city);
            if (response.contains("\"status\":\"success\"")) {
                parseWeather(response);
                long currentTime = System.currentTimeMillis();
                ConfigUtils.putString(activity, "weather_json", response);
                long cacheTime = 10 * 60 * 1000L;
                // Example: a response stored at time T is reused by loadWeather until T + 600,000
                // ms.
                ConfigUtils.setWeatherTime(activity, currentTime + cacheTime);
            }
            if (isBtn) {
                ConfigUtils.openUrl(activity, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadWeather() {
        loadWeather();
    }

    /**
     * Reads the city from results[0], and the area from the top-level currentArea, falling back to
     * the city when empty. PM2.5 also comes from results[0], and the first weather_data entry
     * gives the date, text, icons and temperature. Message 1001 then hands the result to the home
     * header.
     */
    private void parseWeather(String result) {
        try {
            // A new object is assigned before parsing, so a JSON error leaves weatherInfo empty
            // instead of keeping the previous value.
            weatherInfo = new PageInfo();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray resultArray = jsonObject.optJSONArray("results");
            JSONObject response = resultArray.optJSONObject(0);

            String city = response.optString("currentCity");
            String area = jsonObject.optString("currentArea");
            area = area == null || area.isEmpty() ? city : area;

            int pm25 = response.optInt("pm25");

            JSONArray weatherArray = response.optJSONArray("weather_data");
            JSONObject weather = weatherArray.optJSONObject(0);
            String date = weather.optString("date");
            String weatherText = weather.optString("weather");
            String dayPicture = weather.optString("dayPictureUrl");
            String nightPicture = weather.optString("nightPictureUrl");
            String temperature = weather.optString("temperature");

            weatherInfo.city = city;
            weatherInfo.area = area;
            weatherInfo.pm25 = pm25;
            weatherInfo.date = date;
            weatherInfo.weather = weatherText;
            weatherInfo.dayPictureUrl = dayPicture;
            weatherInfo.nightPictureUrl = nightPicture;
            weatherInfo.temperature = temperature;

            messageHandler.sendEmptyMessage(1001);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video size is the screen width minus 30dp at a 16:9 ratio. Example: screen width 1080 at
     * density 3 gives width 990 and height 556 (integer division). It is stored only when the
     * height is positive, for example once the screen width is known.
     */
    private void computeVideoSize() {
        int width = LoginUtils.screenWidth - ActivityUtils.dp(30);
        int height = width * 9 / 16;
        if (height > 0) {
            LoginUtils.videoHeight = height;
            LoginUtils.videoWidth = width;
        }
    }

    @Override
    public WebFragment getWebFragment() {
        return browserView.getWebFragment();
    }

    @Override
    public PageInfo getPageInfo() {
        return weatherInfo;
    }

    @Override
    public void refreshBrowserView() {
        browserView.refreshBrowserView();
    }

    private void updateSearchEngineTitle() {
        String searchEngine = SettingsManager.getInstance().getSearchEngine(activity);
        if (searchEngine.contains("baidu")) {
            browserView.setSearchEngineTitle("百度");
        } else {
            browserView.setSearchEngineTitle("搜狗");
        }
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.getCurrent();
    }

    /**
     * Removes child views such as a PageView attached by attachPageView; a missing tab or view is
     * logged.
     */
    @Override
    public void clearWebView() {
        try {
            tabManager.getCurrent().getWebView().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    /**
     * browserView must also implement BrowserUi, or the cast fails.
     */
    @Override
    public void restoreState(Bundle inState) {
        ((BrowserUi) browserView).restoreState(inState);
    }

    /**
     * Takes the file name after the last slash and drops any query: ".../a.apk?x=1" gives "a.apk".
     * If that file is already in the download directory and parses as a package archive, the
     * install dialog is shown instead of downloading again.
     */
    @Override
    public void handleApkDownload(String url) {
        if (apkBusy)
            return;
        apkBusy = true;
        // 查找最后一个/符号
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (fileName.contains("?")) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        File file = new File(LoginUtils.rootPath + LoginUtils.appDirName + File.separator + LoginUtils.downloadDir + File.separator + fileName);

        if (file.exists() && activity.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES) != null) {//安装

            showApkInstallDialog(file);
            apkBusy = false;
            return;

        }
        Toast.makeText(activity, "下载中...", Toast.LENGTH_SHORT).show();
        Uri source = Uri.parse(url);
        final DownloadEntity downloadEntity = new DownloadEntity(source.toString());
        downloadEntity.downloadType = 0;
        downloadEntity.FileName = fileName;

        startDownloadService(downloadEntity);
        apkBusy = false;
    }

    /**
     * Shows a full-width bottom dialog with the archive's icon and label. Both buttons dismiss it
     * and clear imageDialog; the install button first hands the file to FileUtils.installApk.
     */
    private void showApkInstallDialog(File downPath) {
        imageDialog = new CustomDialog(activity, R.style.MyDialogStyle);
        imageDialog.setCancelable(false);
        imageDialog.show();
        Window win = imageDialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = (int) (display.getWidth() * 1.0d);
        win.setAttributes(params);
        win.setGravity(Gravity.BOTTOM);
        win.setContentView(2131492994);

        Drawable drawable = FileUtils.getApkIcon(activity, downPath.getPath());
        String apkName = FileUtils.getApkLabel(activity, downPath.getPath());
        final TextView installApkName = win.findViewById(2131296725);
        final ImageView apkIcon = win.findViewById(2131296723);

        if (drawable != null) {
            apkIcon.setImageDrawable(drawable);
        }
        if (apkName != null) {
            installApkName.setText(apkName);
        }

        win.findViewById(2131296720).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                imageDialog = null;
            }
        });
        win.findViewById(2131296727).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                FileUtils.installApk(activity, downPath);
                imageDialog.dismiss();
                imageDialog = null;
            }
        });

        //夜间模式添加遮罩
        RelativeLayout darkLayout = new RelativeLayout(activity);
        darkLayout.setBackgroundColor(Color.parseColor("#B3141416"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup view = (ViewGroup) win.getDecorView();
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day").equals("night")) {
            view.addView(darkLayout, params2);
        }
    }

    /**
     * Skips the rules download on API levels below 21, and also while the rules file exists and
     * less than four hours have passed since the stored time. Example: a time stored at 10:00
     * blocks refreshes until 14:00. Otherwise the download runs on a new thread.
     */
    @Override
    public void updateAdblockRules(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String filePath = context.getDir("adblock", 0).getAbsolutePath();

        File adblockFile = new File(filePath + "/patterns.ini");
        if (adblockFile.exists()) {
            long currentTimeMillis = System.currentTimeMillis();
            long adblockFileTime = ContextHolder.getTime(context) + 4 * 60 * 60 * 1000L;
            String currentInfo = "currentTimeMillis===" + currentTimeMillis;
            String fileTimeInfo = "adblockFileTime====" + adblockFileTime;
            if (currentTimeMillis < adblockFileTime) {
                return;
            }
        }
        String pathInfo = "getAbsolutePath====" + filePath;
        new Thread(() -> downloadAbpRules(filePath, context)).start();
    }

    /**
     * Makes up to three attempts, three seconds apart. Each attempt deletes any stale archive,
     * streams the zip to the rules directory, extracts it there, removes the zip and refreshes the
     * stored time. After the third failure the error is reported through the configured error URL.
     */
    private void downloadAbpRules(String path, Context context) {

        if (activity == null)
            return;
        boolean ret = false;
        int retryCount = 0;
        while (!ret && retryCount < 3) {

            String filePre = "https://";
            String addUrl = "abp.adrules.example";
            String targetUrl = filePre + addUrl + "/abprules.zip";
            String tipInfo = "开始下载: " + targetUrl;
            String file = path + "/abprules.zip";
            File targetFile = new File(file);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // Both streams are closed by try-with-resources, also on failure, so a failed attempt
            // does not leave the file open.
            try (InputStream in = new URL(targetUrl).openConnection().getInputStream();
                 OutputStream os = new FileOutputStream(file)) {

                byte[] buffer = new byte[1024];
                int tmp;
                while ((tmp = in.read(buffer)) != -1) {
                    os.write(buffer, 0, tmp);
                }
                os.close();
                in.close();
                tipInfo = "下载中1 " + targetFile;
                tipInfo = "下载1 " + targetFile;
                tipInfo = "下载2 " + path;
                ArchiveUtils.extract(targetFile, path + "/", null);
                ArchiveUtils.remove(targetFile);
                ContextHolder.refresh(context);
                ret = true;
                // The refresh broadcast goes out after 300 ms and the stop-loading message after
                // 1300 ms, so the tab stops one second after the rules are announced.
                messageHandler.sendEmptyMessageDelayed(cacheMessageCode, 300L);
                messageHandler.sendEmptyMessageDelayed(fileDownloadMessageCode, 1300L);
            } catch (Exception e) {
                tipInfo = "下载报错: " + e.toString();
                e.printStackTrace();
                retryCount++;
                if (retryCount >= 3) {
                    try {
                        // A null exception message makes encode throw; the inner catch absorbs
                        // that and no report is sent.
                        WebLauncher.open(context, SettingsUtils.getString(context, "inifiledownloaderror") + "&errormessage=" + URLEncoder.encode(e.getMessage(), "utf-8"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resumes through VideoCacheManager and refreshes the download badge; any failure is only
     * logged.
     */
    private void resumeVideoTask(VideoTaskItem videoTaskItem, Boolean isWifi) {

        try {
            VideoCacheManager.getInstance().resumeTask(videoTaskItem);
            browserView.refreshView(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the native adblock library once per install: it returns early if the .so is already
     * in the private "libs" directory. The expected checksum and archive name depend on the CPU
     * ABI, and the download runs on a new thread.
     */
    @Override
    public void prepareAdblockLibs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        File dir = context.getDir("libs", 0);
        File libFile = new File(dir.getAbsolutePath() + "/libadblockplus-jni.so");
        if (libFile.exists()) {
            return;
        }
        String abi = Build.CPU_ABI;
        String md5;
        // Any ABI string containing arm64-v8a uses the first checksum; every other ABI uses the
        // second.
        if (abi.contains("arm64-v8a")) {
            //64位
            md5 = "985826d8cc51c9d6a03d3afb6435d8db";
        } else {
            //32位
            md5 = "f9d5d0e633c23bc7646ecf7fb6d8c6ea";
        }
        File cacheDir = context.getDir("libs", 0);
        String sofileName = CpuUtils.archForAbi(abi);

        String regionPath;
        // With storage write permission the files go under the public downloads directory on Q and
        // later, or the external storage root before Q; without it they go under the app's
        // external files directory.
        if (ActivityUtils.hasPermission(context, PermissionConstants.WRITE_STORAGE)) {
            if (DensityUtils.isAndroidQ(context)) {
                regionPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + LoginUtils.appDirName + File.separator + context.getPackageName() + File.separator;
            } else {
                regionPath = Environment.getExternalStorageDirectory() + File.separator + LoginUtils.appDirName + File.separator + context.getPackageName() + File.separator;
            }
        } else {
            regionPath = context.getExternalFilesDir("") + "/" + ThemeUtils.folderName + "/packagename/";
        }

        String sofilepath = regionPath + sofileName;

        // The path named after the archive is created as a directory; after extraction it is what
        // gets copied into the private libs directory.
        File sofileDir = new File(sofilepath);
        if (!sofileDir.exists()) {
            sofileDir.mkdirs();
        }

        new Thread(() -> downloadSoFile(sofileName, regionPath, md5, sofilepath, cacheDir, context)).start();
    }

    /**
     * Up to three attempts: the first uses https and retries use http (retry 0 gives https, 1 and
     * 2 give http). A download whose checksum matches is extracted and copied, and the two delayed
     * messages are posted. A checksum mismatch and an exception both count as one failure, wait
     * three seconds, and after the third failure report the error.
     */
    private void downloadSoFile(String sofileName, String regionPath, String md5, String sofilepath, File cacheDir, Context context) {
        if (activity == null)
            return;
        boolean ret = false;
        int retryCount = 0;
        while (!ret && retryCount < 3) {

            String filePre = retryCount == 0 ? "https://" : "http://";
            String addUrl = "abp.adrules.example";
            String targetUrl = filePre + addUrl + "/so/" + sofileName + ".zip";
            String tipInfo = "开始下载: " + targetUrl;
            String targetzip = regionPath + sofileName + ".zip";
            File targetFile = new File(targetzip);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            try (InputStream in = new URL(targetUrl).openConnection().getInputStream();
                 OutputStream os = new FileOutputStream(targetzip)) {
                byte[] buffer = new byte[1024];
                int tmp;

                while ((tmp = in.read(buffer)) != -1) {
                    os.write(buffer, 0, tmp);
                }
                os.close();
                in.close();
                String tmpMd5 = DensityUtils.md5(targetFile);
                if (tmpMd5.equals(md5)) {
                    FileUtils.extract(targetFile, regionPath, null);
                    FileCopier.copy(new File(sofilepath), cacheDir);
                    ret = true;
                    messageHandler.sendEmptyMessageDelayed(refreshMessageCode, 300L);
                    messageHandler.sendEmptyMessageDelayed(fileDownloadMessageCode, 1300L);
                    // ret is now true, so continue ends the loop without reaching the retry block
                    // below.
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                retryCount++;
                if (retryCount >= 3) {
                    try {
                        WebLauncher.open(context, SettingsUtils.getString(context, "sofiledownloaderror") + "&errormessage=" + URLEncoder.encode(e.getMessage(), "utf-8"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(3000L);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // The exception path has already counted the failure, so continue skips the
                // checksum-failure accounting below.
                continue;
            }

            // 校验失败，重试
            retryCount++;
            if (retryCount >= 3) {
                try {
                    WebLauncher.open(context, SettingsUtils.getString(context, "sofiledownloaderror") + "&errormessage=下载失败");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(3000L);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void refreshTheme() {
        browserView.refreshTheme();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Builds "^url" for each tab in tab order, using the reader URL for novel tabs. An empty URL
     * is replaced by the local home page so the entry count still matches the saved tab count that
     * onLaunchIntent checks. The home flag set here is cleared again by onLaunchIntent.
     */
    @Override
    public void saveOpenTabs() {
        String tabs = "";
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            if (getTabManager().getTabAt(i).isNovelPage()) {
                tabs += "^" + (getTabManager().getTabAt(i).getNovelUrl().equals("") ? "file:///android_asset/home/custompage.html" : getTabManager().getTabAt(i).getNovelUrl());
            } else {
                tabs += "^" + (getTabManager().getTabAt(i).getUrl().equals("") ? "file:///android_asset/home/custompage.html" : getTabManager().getTabAt(i).getUrl());
            }
        }
        ConfigUtils.saveTabs(activity, tabs);
        ConfigUtils.setHomeFlag(activity, true);
    }

    @Override
    public void ensureBrowserReady() {
        // Only while BrowserHelper reports not ready: immersive mode is turned off, then the
        // splash and loading page are shown.
        if (!BrowserHelper.isReady()) {
            browserView.setImmersive(false);
            BrowserHelper.showSplash(activity);
            browserView.showLoadingPage();
        }
    }

    /**
     * Handles results from several screens, each matched by its own request and result codes; the
     * checks are independent, and any exception is logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            Tab currentTab = getCurrentTab();
            // A cancelled chooser still answers the pending WebView callbacks with null, so the
            // page's file input completes and can be used again.
            if (requestCode == 111 && resultCode != Activity.RESULT_OK) {
                if (currentTab.getUploadMessage() != null) {
                    currentTab.getUploadMessage().onReceiveValue(null);
                }
                if (currentTab.getUploadCallback() != null) {
                    currentTab.getUploadCallback().onReceiveValue(null);
                }
            } else if (requestCode == 111) {
                ValueCallback<Uri[]> uploadCallback = currentTab.getUploadCallback();
                ValueCallback<Uri> uploadMessage = currentTab.getUploadMessage();
                Intent chooserIntent = currentTab.getFileChooserIntent();
                String cameraPath = currentTab.getCameraPath();
                try {
                    // Before API 21 a single file URI comes from the resolved path; from 21 on, a
                    // camera capture path wins over the picked data URI.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadMessage == null) {
                            return;
                        }
                        String filePath = FilePathUtils.resolvePath(activity, chooserIntent, intent);
                        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                            return;
                        }
                        //通过 valueCallback 传递数据
                        uploadMessage.onReceiveValue(Uri.fromFile(new File(filePath)));
                    } else {
                        if (uploadCallback == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(cameraPath)) {
                            // 获取文件路径
                            if (intent != null) {
                                String dataString = intent.getDataString();
                                if (dataString != null) {
                                    // 通过 valueCallback 返回file数组
                                    uploadCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                                }
                            }
                        } else {
                            uploadCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(cameraPath))});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the callback gets an empty array, so the upload request is
                    // completed instead of left pending.
                    uploadCallback.onReceiveValue(new Uri[0]);
                }
            }

            // After the font setting screen returns 89, every open tab gets the stored font size.
            if (requestCode == 88 && resultCode == 89) {

                int size = ConfigUtils.getFontSize(activity);
                for (int i = 0; i < tabManager.getTabCount(); i++) {
                    tabManager.getTabAt(i).setFontSize(size);
                }
            }
            if (requestCode == 1070 && resultCode == 1070) {
                browserView.browserRefreshHook();
            }
            // A scan result is opened as a reader chapter when reader mode is enabled, or as a
            // page in the current tab; an empty result shows an invalid-code toast.
            if (requestCode == 0 && resultCode == 90) {
                String url;
                if (intent != null)
                    url = intent.getStringExtra("result");
                else
                    url = "";
                if (url != null && !"".equals(url)) {
                    if (NovelSettings.enabled) {
                        ChapterEntity entity = new ChapterEntity();
                        entity.setLink(url);
                        entity.setTitle("");
                        tabManager.getCurrent().getWebFragment().reset();
                        tabManager.getCurrent().getWebFragment().loadChapter(entity);
                    } else {
                        loadUrlInTab(currentTab, url);
                    }
                } else {
                    Toast.makeText(activity, "二维码无效", Toast.LENGTH_SHORT).show();
                }
            }
            // The city picker's district is preferred as the display name; the request includes
            // both city and area.
            if (requestCode == 110 && resultCode == Activity.RESULT_OK && intent.getExtras() != null) {
                String city = intent.getStringExtra("city");
                String distinct = intent.getStringExtra("district");
                String weatherAPI = SettingsManager.getInstance().getServerUrl() + "/AppSettings.ashx?type=19&city=" + city + "&area=" + distinct;
                requestWeather(weatherAPI, !distinct.isEmpty() ? distinct : city, false);
            }
            // Code 5002 returns to the web page only if the storage read permission was actually
            // granted.
            if (requestCode == 5002) {
                if (ActivityUtils.hasPermission(activity, PermissionConstants.READ_STORAGE)) {
                    browserView.backToWebPage();
                }
            } else if (requestCode == 5003) {
                currentTab.refreshAfterDownload();
            }

            // Code 6009 pauses the video player if the device is in landscape on return.
            if (requestCode == 6009) {
                MyJzvdStd mediaPlayer = browserView.getVideoPlayer();
                if (mediaPlayer != null && DensityUtils.isLandscape(activity))
                    mediaPlayer.pausePlayback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first child of the current WebView is taken as the reader PageView; if the view is
     * missing or the child has another type, the last created PageView is returned.
     */
    @Override
    public PageView getPageView() {
        try {
            WebView webLayout = tabManager.getCurrent().getWebView();
            if (webLayout.getChildCount() == 0)
                return pageView;
            return (PageView) webLayout.getChildAt(0);
        } catch (Exception e) {
            return pageView;
        }
    }

    @Override
    public FictionBean getFictionInfo() {
        return tabManager.getCurrent().getFiction();
    }

    /**
     * A full-size PageView is added only when the WebView has no child. The WebView is scrolled to
     * the top first so the page covers the visible area, and the title bar is then hidden.
     */
    @Override
    public void attachPageView() {
        try {
            WebView webLayout = tabManager.getCurrent().getWebView();
            if (webLayout.getChildCount() == 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pageView = new PageView(getContext());
                webLayout.scrollTo(0, 0);
                webLayout.addView(pageView, params);

                hideTitleBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /**
     * 创建新的tab界面并返回指定的tab对象
     */
    @Override
    public Tab createTab(boolean incognito, boolean isActive, boolean urlNeeded) {
        return getOrCreateTab(incognito, isActive, urlNeeded);
    }

    /**
     * Records the current page in history, skipping reader tabs, untitled pages and non-http URLs.
     * Search result URLs get weight 0 and others weight 1. Nothing is written while the bottom
     * menu is visible or for the add-site page, and a full database shows a toast.
     */
    public void saveHistory() {
        final TabInfo info = getCurrentTab().getTabInfo();
        try {
            if (info.isNovel) {
                return;
            }
            if (info.title == null || info.title.equals("") || !LoginUtils.isHttp(info.url))
                return;

            UrlEntity entity = new UrlEntity();
            entity.setUrl(ActivityUtils.normalizeUrl(activity, info.url));
            entity.setTitle(info.title);
            entity.setTimestamp(System.currentTimeMillis());
            entity.setType(1);
            if (ActivityUtils.isSearchUrl(entity.getUrl()))
                entity.setWeight(0);
            else
                entity.setWeight(1);

            entity.setOrderby(0L);
            try {
                if (DatabaseHelper.getInstance().getDatabase() == null)
                    return;
                String url = entity.getUrl();

                if (!BottomMoreMenuBar.isVisible && !url.startsWith(SettingsManager.getInstance().getServerUrl() + "/site.aspx")) {

                    if (null != historyDao)
                        historyDao.insert(entity, false);
                }

            } catch (SQLiteFullException t) {
                Toast.makeText(activity, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteHistory() {
        if (historyDao != null)
            historyDao.delete(1);
    }


    /**
     * When the manager refuses a new tab, the tab switcher is shown unless a URL was being opened,
     * and null is returned.
     */
    private Tab getOrCreateTab(boolean incognito, boolean isActive, boolean urlNeeded) {
        Tab result;
        if (tabManager.canCreateTab()) {
            result = tabManager.createTab(incognito);
            if (isActive) {
                showTab(result);
            }
        } else {
            if (!urlNeeded)
                browserView.showTabs();
            result = null;
        }
        return result;
    }


    /**
     * Pending messages are removed first so no delayed weather, feedback or asset message runs
     * against destroyed tabs; every tab is then destroyed before the activity finishes.
     */
    @Override
    public void exitApp() {
        messageHandler.removeCallbacksAndMessages(null);

        ConfigUtils.setExitFlag(activity, 1);
        BrowserHelper.setFullscreen(activity);
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            browserView.destroyTab(getTabManager().getTabAt(i));
        }

        com.tormetra.wbrowser.utils.AppUtils.clear();

        activity.finish();
    }

    @Override
    public void onMenuToggle() {
        // Menu toggling is ignored while the download dialog is open.
        if (!isDownloadDialogShowing())
            browserView.onMenuToggle();
    }

    @Override
    public boolean isHomeHeaderShown() {
        // Looks up the current tab's home fragment by its "home" plus hashCode tag; false when it
        // is not present.
        HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).
                getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        return fragment != null && fragment.canShowHeader();
    }

    /**
     * Checks in order: a "defaulturl" extra opens SetDefaultActivity; a "url" extra loads in the
     * current tab, with type 1 first showing the web title; a scan result is appended to the
     * search engine prefix; a data URI is loaded; otherwise a language change exits and restarts
     * the browser.
     */
    @Override
    public void onScanResult(Intent intent) {
        if (intent != null && intent.getStringExtra("defaulturl") != null) {
            Intent intent1 = new Intent(activity, SetDefaultActivity.class);
            intent1.putExtra("from", "1");
            DensityUtils.startActivity(activity, intent1);
        } else if (intent != null && intent.getStringExtra("url") != null) {
            String url1 = intent.getStringExtra("url");
            int type = intent.getIntExtra("type", 0);

            if (type == 1)
                browserView.showWebTitle();

            loadUrlInTab(getCurrentTab(), url1);

        } else {
            String results = intent.getStringExtra("zxing_result");
            if (results != null && !"".equals(results)) {
                // The search engine setting is a prefix: the scanned text is appended as the
                // query.
                String url1 = SettingsManager.getInstance().getSearchEngine(activity) + results;
                loadUrlInTab(getCurrentTab(), url1);
            } else if (intent.getData() != null) {
                String uri = intent.getDataString();
                loadUrlInTab(getCurrentTab(), uri);
            } else {
                Intent intent1 = new Intent();
                boolean changeLanguage = intent.getBooleanExtra("changeLanguage", false);
                if (changeLanguage) {
                    exitApp();
                    intent1.setClass(BrowserApplication.getContext(), BrowserActivity.class);
                    DensityUtils.startActivity(activity, intent1);
                }
            }

        }
    }

    private void loadUrlInTab(Tab tab, String url) {
        tab.loadUrl(url, null);
    }

    /**
     * A given tab loads and the UI is told the tab changed; with null the current tab loads and no
     * change notice is sent.
     */
    protected void openUrlInTab(Tab tab, String url, Map<String, String> headers) {
        if (tab != null) {
            tab.loadUrl(url, headers);
            browserView.onTabChanged(tab);
        } else {
            getCurrentTab().loadUrl(url, headers);
        }
    }

    @Override
    public void openUrl(Tab tab, String url) {
        openUrlInTab(tab, url, null);
    }

    @Override
    public void showUrlBar(String url) {
        browserView.showUrlBar(url);
    }

    @Override
    public void updateUrlBar(String url) {
        browserView.updateUrlBar(url);
    }

    @Override
    public void stopAndReset() {

        // Stops all loading before clearing the session, so no late response writes into the
        // cleared state.
        tabManager.getCurrent().stopLoadingAll();
        tabManager.getCurrent().clearSession();
    }

    @Override
    public void resetTabView() {
        browserView.resetTabView();
    }

    @Override
    public void updateTitle(boolean bo, final String title) {

        browserView.updateTitle(bo, title);
    }

    @Override
    public BrowserWebView getWebView() {
        return tabManager.getCurrent().getWebView();
    }

    @Override
    public void reloadPage() {
        tabManager.getCurrent().reload();
    }

    /**
     * Restores the full-screen layout, turns immersive mode on, applies full-screen window flags
     * and then pauses the browser view.
     */
    @Override
    public void restoreFullscreen() {
        browserView.restoreFullscreen();
        browserView.setImmersive(true);
        BrowserHelper.setFullscreen(activity);
        browserView.onBrowserPause();
    }

    @Override
    public void restoreLayout() {
        browserView.restoreLayout();
    }

    @Override
    public void attachController() {
        browserView.attachController(this);
    }

    @Override
    public com.tormetra.wbrowser.menu.MenuView getMenuHost() {
        return menuHost;
    }

    @Override
    public BrowserView getBrowserView() {
        return browserView;
    }

    @Override
    public List<MenuItem> getMenuItems() {
        // Built lazily on first request; refreshMenuItems forces a rebuild.
        if (menuItems == null)
            loadMenuItems();
        return menuItems;
    }

    @Override
    public void refreshMenus() {
        browserView.refreshMenus();
    }


    @Override
    public void showLoading() {
        browserView.refreshView(1);
    }

    @Override
    public void showCustomView(View intpView, WebChromeClient.CustomViewCallback var2) {
        browserView.showCustomView(intpView, var2);
    }


    @Override
    public void onTabUpdate(Tab view, int type) {
        // The update type is ignored; the tab is reselected without the second flag.
        browserView.onTabSelected(view, false);
    }

    @Override
    public void onTabShown(Tab tab) {
        browserView.onTabShown();
    }

    @Override
    public void onBrowserPause() {
        browserView.onBrowserPause();
    }

    @Override
    public void refreshCurrentTab() {
        browserView.refreshTab(tabManager.getCurrent());
    }

    @Override
    public void onTabSwitched(Tab tab) {
        browserView.onTabSwitched();
    }

    @Override
    public void showTab(Tab tab) {
        browserView.showTab(tab, 0);
    }

    @Override
    public void onTabChanged(Tab tab1) {
        browserView.onTabChanged(tab1);
    }

    @Override
    public void onTabSelected(Tab tab, boolean b) {
        browserView.onTabSelected(tab, b);
        // History is saved after the UI switches, reading the current tab's info.
        saveHistory();
    }

    @Override
    public void onTabClosed(Tab tab) {
        browserView.onTabClosed(tab);
    }

    @Override
    public void closeTab(Tab tab) {
        if (tab != null) {
            // The UI removes the tab's views before the manager forgets the tab.
            browserView.closeTab(tab);
            tabManager.removeTab(tab);
        }
    }

    @Override
    public void hideNovelMenu() {
        getCurrentTab().getWebFragment().hideBookmark();
    }

    /**
     * Must be called before any forwarding method or the posted header task runs.
     */
    public void setBrowserView(BrowserView delegate) {
        browserView = delegate;
    }

    @Override
    public void clearTabViews() {
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            tabManager.getTabAt(i).clearView();
        }
    }

    public void clearTabs() {
        browserView.clearTabs();
    }

    @Override
    public void clearAllViews() {
        browserView.clearAllViews();
    }

    @Override
    public void refreshHomeView() {
        browserView.refreshHomeView();
    }

    @Override
    public void onWebViewAttached(WebView webView) {
        browserView.onWebViewAttached(webView);
    }

    @Override
    public void focusSearch(EditText editText) {
        browserView.focusSearch(editText);
    }

    @Override
    public void exitReader(boolean isJump) {
        if (NovelSettings.enabled) {
            browserView.hideReaderMenu();
            browserView.getWebFragment().exitReader(isJump, false);
        }
    }

    @Override
    public void setupListeners() {
        if (NovelSettings.enabled) {
            exitReader(false);
        }
    }

    @Override
    public void hideMenu() {
        browserView.hideMenu();
    }

    @Override
    public void hideStartPage() {
        browserView.hideStartPage();
    }

    @Override
    public void showStartPage() {
        browserView.showStartPage();
    }

    @Override
    public void closeSearch() {
        browserView.closeSearch();
    }

    @Override
    public void clearCookies() {

        // The sync manager instance is created before getInstance is used; session cookies and
        // then all cookies are removed, and sync flushes the change.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void setCurrentUrl(String data) {
        getCurrentTab().setUrl(data);
    }

    @Override
    public void setTabUrl(String url) {
        getCurrentTab().updateUrl(url);
    }

    @Override
    public void hideTitleBar() {
        browserView.hideTitleBar();
    }

    @Override
    public void setBrowserMode(int pageMode) {
        // Reuses the UI's current tab mode with the new page mode; browserView must be a
        // BrowserViewImpl.
        browserView.showTab(((BrowserViewImpl) browserView).getTabMode(), pageMode);
    }

    @Override
    public void setNavBarVisible(boolean visible) {
        // The toolbar is always made visible before the navigation bar's visibility is set.
        browserView.setToolbarVisible(true);
        browserView.setNavBarVisible(visible);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Clearing the cache expiry and saved city makes reloadWeather take the no-city branch and
        // request weather for the current location.
        ConfigUtils.setWeatherTime(activity, 0L);
        ConfigUtils.setCity(activity, "");
        reloadWeather();
    }

    /**
     * Callback that receives the coalesced network intent from dispatchNetworkIntent.
     */
    interface IntentCallback {
        void accept(Intent intent);
    }

    @Override
    public void saveThumbnail(Tab tab, WebView currentWebView, Bitmap snapshotBitmap) {
        // Thumbnails are keyed by the host of the WebView's current URL, not by tab.
        String cacheKey = ActivityUtils.getHost(currentWebView.getUrl());
        FileUtils.saveThumbnail(activity, cacheKey, snapshotBitmap);
    }

    @Override
    public void onPageFinished(Tab tab, String url) {
        browserView.showHistory(tab);
    }

    @Override
    public void onPageTitle(Tab tab, String title, int progress) {
        browserView.onPageTitle(progress, title);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public void closeDrawer() {
        browserView.closeDrawer();
    }

    @Override
    public void setToolbarAction(com.tormetra.wbrowser.toolbar.ToolbarAction action) {
        browserView.setToolbarAction(action);
    }

    @Override
    public void showTabPage() {
        browserView.showBrowserPage(4);
    }

    @Override
    public void showPageHistory() {
        browserView.showHistory(((BrowserViewImpl) browserView).getTabMode());
    }

    int getMaxHistoryCount() {
        return 20;
    }


    @Override
    public List<MenuItem> refreshMenuItems() {
        loadMenuItems();
        return menuItems;
    }

    @Override
    public void refreshHomeFragments() {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            // The current tab is skipped; the home fragments of other tabs only mark themselves to
            // refresh later.
            if (getTabManager().getTabAt(i) != getCurrentTab()) {
                HomeFragment fragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTabAt(i).hashCode());
                if (fragment != null) {
                    fragment.markNeedsRefresh();
                }
            }
        }
    }

    @Override
    public void refreshHomeLabels() {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < getTabManager().getTabCount(); i++) {
            // Unlike refreshHomeFragments, this includes the current tab.
            HomeFragment fragment = (HomeFragment) fragmentManager.findFragmentByTag("home" + getTabManager().getTabAt(i).hashCode());
            if (fragment != null)
                fragment.requestLabelRefresh();//刷新首页
        }
    }

    @Override
    public void showReaderMenu() {
        browserView.getWebFragment().setMenuVisible(true);
        browserView.showReaderHeader();
    }

    @Override
    public void showReaderHeader() {
        browserView.showReaderHeader();
    }

    @Override
    public void showHomeHeader() {
        HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).
                getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        if (fragment != null)
            fragment.showHeaderScrollView();
    }

    @Override
    public void restoreHomeList() {
        HomeFragment fragment = (HomeFragment) ((FragmentActivity) activity).
                getSupportFragmentManager().findFragmentByTag("home" + getCurrentTab().hashCode());
        if (fragment != null)
            fragment.restoreListLayout();
    }

    /**
     * 按当前页是否为首页刷新导航状态
     */
    @Override
    public void updateNavigationState() {
        Tab curr = getCurrentTab();
        if (curr != null) {
            // Page mode 1 means the current tab shows the home page and 0 means a web page;
            // browserView must be a BrowserViewImpl.
            int state = curr.isShowingHome() ? 1 : 0;
            ((BrowserViewImpl) browserView).setPageMode(state);
        }
    }

    public Tab openNewTab() {
        // Opens a selected, non-incognito tab; at the tab limit this shows the tab switcher and
        // returns null.
        return createTab(false, true, false);
    }

    @Override
    public void setPageMode(int model) {
        browserView.setPageMode(model);
    }

    @Override
    public void setFullscreenState() {
        browserView.setPageMode(1);
    }

    @Override
    public void refreshDayNightIcon() {
        browserView.getWebFragment().refreshNightIcon();
    }

    @Override
    public void reinitDatabases() {

        try {

            // The download store is rebuilt before FileTypeUtils receives it, and the binder's
            // manager is reset so it works from the new store. A null binder throws here and skips
            // the UI refresh steps below.
            SQLiteDatabase wb = VideoDatabaseHelper.getInstance(activity).getDatabase();
            downloadDao = new VideoTaskController(wb, BrowserApplication.getContext());

            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
            if (db != null) {
                historyDao = new DownloadViewHolder(db, BrowserApplication.getContext());
            }

            tabManager.getCurrent().reloadAfterDb();

            FileTypeUtils.setDownloadDao(downloadDao);

            downloadBinder.getDownloadManager().reset();

            browserView.reinitDatabases();

            browserView.refreshDayNight();

            // A sticky post is also delivered to subscribers that register later, so home views
            // created afterwards still refresh their labels.
            EventBus.getDefault().postSticky("refreshLable");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearPopups() {
        BrowserView view = browserView;
        // The view is checked because this may run before setBrowserView.
        if (view != null) {
            view.clearPopups();
        }
    }

    @Override
    public void showPopup(int type) {
        browserView.showPopup(type);
    }

    @Override
    public void handleIntent(Intent intent) {
        onLaunchIntent(intent);
    }

    @Override
    public void refreshToolbar() {
        ((BrowserViewImpl) browserView).refreshToolbar();
    }

    public void showMenu() {
        browserView.showMenu();
    }

    public void hideLoading() {
        browserView.hideLoadingState();
    }

    @Override
    public void refreshBookmarks() {
        browserView.browserRefreshHook();
    }
}
