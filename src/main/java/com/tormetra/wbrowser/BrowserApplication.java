/*
 * Sets up process-wide state when the app's main process starts. It stores the application context
 * in a static field, picks the download path from saved storage info, and switches off advanced
 * features on low-memory or some older devices. It also registers two local broadcast receivers
 * and activity lifecycle callbacks that track whether any activity is visible. Third-party ad and
 * adblock SDKs start only once the privacy agreement is accepted. The static labelSyncHandler, on
 * message 100, merges the label list in labelItems into the local label table, then broadcasts a
 * refresh.
 */
package com.tormetra.wbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.baidu.location.e_2;
import com.browser.sdk.interfaces.STTSDK;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.dgAd.ParadigmAPIUtil;
import com.tormetra.publiccode.util.AdManagerHolder;
import com.tormetra.publiccode.util.AppInitUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.CommonUtil;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.AppSessionReporter;
import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.entity.PageInfoEntity;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.Permissions;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.PrefsLoader;
import com.tormetra.wbrowser.stats.AdStats;
import com.qq.e.comm.managers.GDTADManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.adblockplus.libadblockplus.R;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

public class BrowserApplication extends Application {
    /**
     * Set on every resume and not reset on pause or destroy, so it holds the most recently resumed
     * activity; LocalReceiver reads it to decide where the download dialog may appear.
     */
    private Activity currentActivity = null;
    /**
     * Incremented on each activity start and decremented on each stop, so it counts activities
     * that are currently started; reaching zero after a stop means the app went to the background.
     */
    int startedActivityCount = 0;
    public BrowserActivity browserActivity;

    private static BrowserApplication instance;
    public static Context appContext;
    public static boolean readerMode = true;
    public static float storageInfoCount;
    public static String savedPath = "";
    public static int defaultState = 2;
    public static boolean fullscreenMode;
    public static boolean analyticsEnabled;
    public static boolean notificationsEnabled;
    @SuppressWarnings("unused")
    public static boolean updateCheckEnabled;
    public static AdblockEngineProvider adblockProvider;
    private static List<String> labelUrls = new ArrayList<>();
    public static boolean hasFeedbackReply = false;
    public static String[] labelColors = {"#f64747", "#f6ba47", "#4bb466", "#36b7aa", "#46a3dc", "#7b59a3"};
    public static e_2 locationClient = null;
    public static boolean nightMode = false;
    public static boolean searchScreenOpen = false;
    public static boolean permissionsGranted = false;

    /**
     * Runs when the adblock engine is created: it replaces the subscriptions with two list URLs,
     * the first built from the package name. It then enables the engine, which overrides the
     * setDisabledByDefault call made when the provider was built.
     */
    public static final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = engineProvider -> {
        List<String> addedUrl = new ArrayList<>();
        addedUrl.add("https://abp.filters.example/" + BrowserApplication.getInstance().getPackageName() + ".txt");
        addedUrl.add("https://abp.filters.example/white.txt");
        engineProvider.setSubscriptions(addedUrl);
        engineProvider.setEnabled(true);
    };

    public static final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = () -> {

    };

    @SuppressLint("HandlerLeak")
    public static Handler labelSyncHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            if (db != null) {
                LabelDao labelDao = new LabelDao(db, BrowserApplication.getInstance());
                if (msg.what == 100) {
                    // Rebuilt from scratch on each message so that the comparison below reflects
                    // the current labelItems and not an earlier fetch.
                    labelUrls.clear();
                    //取出网络获取书签的url
                    // A missing icon URL is kept as "0", as the stored labels' list below keeps it.
                    for (int i = 0; i < labelItems.size(); i++) {
                        labelUrls.add(labelItems.get(i).getIconUrl() != null ? labelItems.get(i).getIconUrl() : "0");
                    }

                    // With the reset flag set, the table is wiped and every item is written again,
                    // whatever it held before. The flag is cleared below after any branch, so a
                    // full reset happens once per request.
                    if (PrefUtils.shouldResetLabels(BrowserApplication.appContext)) {
                        PageInfoEntity info = null;
                        labelDao.clearLabels();
                        for (int i = 0; i < labelItems.size(); i++) {
                            info = new PageInfoEntity();
                            info.setUrl(labelItems.get(i).getUrl());
                            info.setCategory(labelItems.get(i).getCategory());
                            info.setAuthor(labelItems.get(i).getAuthor());
                            info.setIconUrl(labelItems.get(i).getIconUrl());
                            info.setTitle(labelItems.get(i).getTitle());
                            // A null or non-numeric position throws NumberFormatException. That
                            // exception leaves handleMessage before the reset flag is cleared and
                            // before the refresh broadcast is sent.
                            info.setPosition(Integer.parseInt(labelItems.get(i).getPosition()));
                            labelDao.insertLabel(info);
                        }
                    } else if (labelUrls.size() > 0) {
                        //直接取出本地的书签url数组
                        List<String> dataBaseLabelsUrls = new ArrayList<String>();
                        ArrayList<PageInfoEntity> entities = labelDao.getLabels();
                        for (int i = 0; i < entities.size(); i++) {
                            if (entities.get(i).getIconUrl() != null) {
                                dataBaseLabelsUrls.add(entities.get(i).getIconUrl());
                            } else {
                                dataBaseLabelsUrls.add("0");
                            }
                        }
                        //如果网络标签url和本地数据库标签url完全一致,
                        //清空后重新写入标签信息
                        if (labelUrls.equals(dataBaseLabelsUrls)) {
                            PageInfoEntity info = null;
                            labelDao.clearLabels();
                            for (int i = 0; i < labelItems.size(); i++) {
                                info = new PageInfoEntity();
                                info.setUrl(labelItems.get(i).getUrl());
                                info.setCategory(labelItems.get(i).getCategory());
                                info.setAuthor(labelItems.get(i).getAuthor());
                                info.setIconUrl(labelItems.get(i).getIconUrl());
                                info.setTitle(labelItems.get(i).getTitle());
                                info.setPosition(Integer.parseInt(labelItems.get(i).getPosition()));
                                labelDao.insertLabel(info);
                            }
                        } else {
                            //本地数据库没有书签时,直接写入全部书签
                            if (dataBaseLabelsUrls.size() == 0) {
                                PageInfoEntity info = null;
                                for (int i = 0; i < labelItems.size(); i++) {
                                    info = new PageInfoEntity();
                                    info.setUrl(labelItems.get(i).getUrl());
                                    info.setCategory(labelItems.get(i).getCategory());
                                    info.setAuthor(labelItems.get(i).getAuthor());
                                    info.setIconUrl(labelItems.get(i).getIconUrl());
                                    info.setTitle(labelItems.get(i).getTitle());
                                    info.setPosition(Integer.parseInt(labelItems.get(i).getPosition()));
                                    labelDao.insertLabel(info);
                                }
                            } else {
                                //逐条更新本地书签信息
                                for (int i = 0; i < labelItems.size(); i++) {
                                    String url = labelItems.get(i).getUrl();
                                    // Unlike the insert paths, this call does not pass the title,
                                    // and it adds or removes no rows.
                                    labelDao.updateLabel(labelItems.get(i).getCategory(), url, labelItems.get(i).getAuthor(), labelItems.get(i).getIconUrl(), Integer.parseInt(labelItems.get(i).getPosition()));
                                }
                            }
                        }
                    }
                    // Cleared after whichever branch ran, so the next message takes the comparison
                    // path unless something sets the flag again.
                    PrefUtils.setShouldResetLabels(BrowserApplication.appContext, false);
                    Intent refreshLabelsIntent = new Intent();
                    // Sent with Context.sendBroadcast, not through LocalBroadcastManager like the
                    // receivers registered in onCreate, so receivers must register for this action
                    // through the context.
                    refreshLabelsIntent.setAction("com.tormetra.label.refresh.wbrowser");
                    BrowserApplication.appContext.sendBroadcast(refreshLabelsIntent);
                }
            }

        }
    };
    /**
     * Filled outside this class before message 100 is sent; the handler only reads it.
     */
    public static List<BookmarkEntity> labelItems = new ArrayList<BookmarkEntity>();
    /**
     * 0 from launch until the first time no activity is started, 1 while in the background, and 2
     * after coming back; it never returns to 0.
     */
    public static int appState = 0;

    public static BrowserApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns total RAM in kB, taken from the first line of /proc/meminfo. For "MemTotal:
     * 15641940 kB", splitting on whitespace gives fields[1] = "15641940". When the file can't be
     * read it returns 1000000 kB, which is above the 850000 threshold used in onCreate.
     */
    public long getTotalMemory() {
        String firstLine;
        String[] fields;
        long totalMemoryKb = 1000000;
        try (FileReader fileReader = new FileReader("/proc/meminfo");
             BufferedReader reader = new BufferedReader(
                    fileReader, 8192)) {
            firstLine = reader.readLine();//meminfo
            // MemTotal: 15641940
            // kB
            fields = firstLine.split("\\s+");
            // Only IOException is caught, so a value beyond int range or a missing second field
            // throws out of this method.
            totalMemoryKb = Integer.parseInt(fields[1]);
        } catch (IOException e) {
            return 1000000;
        }
        return totalMemoryKb;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before isMainProcess runs, because findProcessName gets the ActivityManager
        // through appContext.
        appContext = getApplicationContext();
        try {
            // Loads and initializes the class now, on the main thread where Application.onCreate
            // runs; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }
        try {
            Class.forName("com.tormetra.wbrowser.view.HistoryView");
        } catch (Throwable ignored) {
        }
        // Setup variables
        instance = this;
        // Secondary processes keep instance and appContext set but skip all further setup,
        // including receivers, callbacks and SDKs.
        if (!isMainProcess())
            return;

        //百度定位初始化
        locationClient = new e_2(this);
        DownloadManager mDownloadManager = (DownloadManager) appContext.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // getVersionCode returns 0 when the package lookup fails, so a failed lookup also counts
        // as a version change.
        if (AdStats.getInstance().getSavedVersionCode(this) != getVersionCode()) {
            AdStats.getInstance().onVersionChanged(this);
        }

        CookieSyncManager.createInstance(appContext);
        // Favicon data is kept in the app-private "icons" directory.
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        AppFlags.screenWidth = AppUtils.getScreenWidth(appContext);
        AppFlags.screenHeight = AppUtils.getScreenHeight(appContext);
        PrefsLoader prefs = new PrefsLoader(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MY_NEW_LIFEFORM");
        IntentFilter filterAd = new IntentFilter();
        filterAd.addAction("open_Html_Js");
        //注册给AdUtill 发送的广播信息
        LocalBroadcastManager.getInstance(this).registerReceiver(new AdBroadCastfileReceiver(), filterAd);
        //注册下载的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(new LocalReceiver(), filter);
        // Read storage info
        Bundle b = prefs.getStorageInfo();
        storageInfoCount = b.getFloat("count");
        savedPath = b.getString("result");

        // A stored count of 0 forces storage mode 2 and the default path storageRoot + appDir +
        // separator. Otherwise mode 3 uses the saved path plus downloadDir, and any other mode
        // falls back to the default path.
        if (storageInfoCount == 0) {
            PrefUtils.setStorageMode(appContext, 2);
            AppFlags.downloadPath = AppFlags.storageRoot + AppFlags.appDir
                    + File.separator;
        } else {
            if (PrefUtils.getStorageMode(appContext) == 3) {
                AppFlags.downloadPath = savedPath + AppFlags.downloadDir;
            } else {
                AppFlags.downloadPath = AppFlags.storageRoot + AppFlags.appDir
                        + File.separator;
            }
        }

        String release = Build.VERSION.RELEASE;
        int sdkVersion = AppUtils.getSdkVersion();
        // && binds tighter than ||, so the test is memory < 850000 kB, or release 4.4.2, or
        // release 4.4.4 on a model that isMiuiDevice accepts, or SDK 15 or lower. A 4.4.4 device
        // whose model lacks "MI" and has enough RAM keeps the features.
        if (getTotalMemory() < 850000 || release.equals("4.4.2")
                || release.equals("4.4.4") && isMiuiDevice() || sdkVersion <= 15) {
            PrefUtils.setAdvancedFeaturesEnabled(appContext, false);

        }

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            String currentReleaseDate = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered whether or not the privacy agreement has been accepted, so foreground
        // counting and the permission check run from the first activity.
        registerLifecycleCallbacks();
        // Without a recorded agreement none of the ad or adblock SDKs are initialized here.
        if (BrowserUtil.isPrivacyAgreed(this)) {
            initThirdPartySdks();
        }
    }


    /**
     * Shows the download dialog only when the last resumed activity is a DownloadManagerActivity
     * or BrowserActivity; a missing "filetype" extra is passed as 0.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (currentActivity != null) {
                if (currentActivity instanceof DownloadManagerActivity || currentActivity instanceof BrowserActivity) {
                    String fileName = intent.getStringExtra("filename");
                    String filePath = intent.getStringExtra("filepath");
                    int fileType = intent.getIntExtra("filetype", 0);
                    CommonUtil.showDownloadDialog(currentActivity, fileName, filePath, fileType);
                }
            }

        }
    }

    public class AdBroadCastfileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String filepath = intent.getStringExtra("filepath");
            Intent browserIntent = new Intent(context, BrowserActivity.class);
            // NEW_TASK is needed because the receiving context is not an Activity; SINGLE_TOP
            // reuses a BrowserActivity already at the top instead of stacking a new one.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.putExtra("url", "file://" + filepath);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            CommonUtil.startActivitySafely(context, browserIntent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by anything
        // onCreate touches.
        MultiDex.install(this);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                //在后台退出
                if (startedActivityCount == 0) {
                    // Runs only on the transition to zero started activities, which sends the
                    // background report, runs the exit hooks and sets appState to 1.
                    AppSessionReporter.getInstance(BrowserApplication.getInstance()).onAppBackground(activity.getPackageName());
                    PrefUtils.onEnterBackground(activity);
                    appState = 1;
                    String backgroundMessage = "app退出到后台_" + appState;
                    ParadigmAPIUtil.trackShow(activity);
                    MyCompanyDataReportUtil.trackShow(activity);
                    AppInitUtils.onAppExit(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
                //从后台进入到前台
                if (appState == 1) {
                    appState = 2;
                }
                String foregroundMessage = "app进入到前台_" + appState;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every activity except the splash and user-agreement screens checks permissions
                // when created. If the check is required and any required permission is missing,
                // the whole process ends with System.exit(0).
                if (!(activity instanceof SplashActivity) && !(activity instanceof UserAgreementActivity)) {
                    if (PrefUtils.isPermissionCheckRequired(activity) && !pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity, Permissions.REQUIRED_PERMISSIONS)) {
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * Returns the manifest version code, or 0 if the package can't be found.
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        int versionCode = 0;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    /**
     * 获取当前进程名
     */
    @SuppressLint("MissingPermission")
    private String findProcessName(int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the resulting exception is caught in
        // isMainProcess, which then returns true.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return processName;

    }

    /**
     * Returns false only when a non-empty process name differs from the package name, as for a
     * process named "package:push". An empty name, a case-insensitive match or any exception
     * returns true.
     */
    private boolean isMainProcess() {
        String processName = null;
        try {
            processName = findProcessName(android.os.Process.myPid());

            if (TextUtils.isEmpty(processName)) {
                return true;
            } else if (appContext.getPackageName().equalsIgnoreCase(processName)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private void initThirdPartySdks() {
        AdManagerHolder.init(this);
        GDTADManager.getInstance().initWith(this, getString(R.string.gdt_appid));
        if (BrowserUtil.isSttSdkEnabled(BrowserApplication.this)) {
            STTSDK.init(this);
        }
        // The adblock helper is set up only on API 21 or higher and only once, guarded by isInit,
        // so calling this again does not rebuild the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdblockHelper.get().isInit()) {
            final String basePath = getDir("adblock", MODE_PRIVATE).getAbsolutePath();
            // An empty map means no subscription resources are preloaded.
            HashMap<String, Integer> addonSubscriptions = new HashMap<>();
            adblockProvider = AdblockHelper.get().init(this, basePath, "ADBLOCK")
                    .preloadSubscriptions("ADBLOCK_PRELOAD", addonSubscriptions)
                    .addEngineCreatedListener(engineCreatedListener)
                    .addEngineDisposedListener(engineDisposedListener)
                    .setDisabledByDefault()
                    .getProvider();
            // Takes a reference on the provider; once the engine exists, engineCreatedListener
            // sets its subscriptions and enables it.
            adblockProvider.retain(true);
        }
    }

    private boolean isMiuiDevice() {
        String model = AppUtils.getDeviceModel();
        // A case-sensitive substring test, so "MI 4LTE" matches anywhere "MI" appears in the
        // model, but "mi" does not.
        return model.contains("MI");
    }
}
