/*
 * Process-wide state and fixed storage paths that the browser's screens share, plus small checks
 * on URLs, remote config, saved settings and the video player. The static fields are plain
 * unsynchronized values: whichever screen learns a value writes it, and other code reads it. The
 * paths are computed once, when the class loads. The config and preference checks read fresh on
 * every call, so nothing here caches them.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.os.Environment;

import com.tormetra.wbrowser.stats.AdStats;

import java.io.File;

import cn.jzvd.Jzvd;

/**
 * 进程内的全局状态与固定路径。
 */
public class AppFlags {
    /** Set by the splash screen; BrowserActivity sends a cold start to the splash while false. */
    public static boolean launched = false;

    // Storage layout: storageRoot + appDir + "/" + downloadDir + "/" holds downloads, and the
    // saved root + cachePath holds the cached copies.
    public static final String storageRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;
    public static final String appDir = "wbrowser";
    public static final String downloadDir = "download";
    /**
     * Relative on purpose: it has no storageRoot in front, so it is "wbrowser/cache/" when the
     * separator is "/".
     */
    public static final String cachePath = appDir + File.separator + "cache" + File.separator;
    /** The folder downloads go to now; set at start-up from the storage mode. */
    public static String downloadPath = storageRoot + appDir + File.separator;
    /** When the download service connected; 0 until then. */
    public static long downloadInitTime = 0;

    public static int screenWidth;
    public static int screenHeight;
    public static int videoWidth;
    public static int videoHeight;
    /** Width of express ads in px; 0 lets the ad code use its default. */
    public static int expressWidth = 0;
    /** Height of feed ads in px; 0 keeps the layout's height. */
    public static int adHeight = 0;
    public static boolean clickEnabled = true;
    public static boolean pendingRestart = false;
    public static boolean canGoBack = false;
    public static boolean canGoForward = false;
    public static String aboutPageId = "wbrowser";

    /** Only web pages go into the history. */
    public static boolean isHistoryUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Links of the game centre open in the game list instead of a tab. */
    public static boolean isGameUrl(String url) {
        // The match runs on the whole lower-cased URL, so "GameList" in a path or a query counts
        // too.
        return url != null && url.toLowerCase().contains("gamelist");
    }

    public static String getNovelUrl() {
        // The built-in address is used when the remote config has no "novelurl" entry.
        return AdStats.getInstance().getConfig("novelurl", "http://m.goread.cc/ch_nansheng/");
    }

    /** Whether the picture, film and news channels open as web pages. */
    public static boolean useWebChannels() {
        // Only the exact value "1" turns web channels on; the default "0" and any other value keep
        // them off.
        return "1".equals(AdStats.getInstance().getConfig("webchannels", "0"));
    }

    public static boolean isLiteMode(Context context) {
        // Off unless the user has turned it on.
        return PrefUtils.prefs(context).getBoolean("lite_mode", false);
    }

    public static boolean isNativeListEnabled(Context context) {
        // On unless the user has turned it off.
        return PrefUtils.prefs(context).getBoolean("native_news_list", true);
    }

    public static boolean isVideoFullscreen() {
        // False when no Jzvd player is current; otherwise true only in its fullscreen screen mode.
        return Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen == Jzvd.SCREEN_FULLSCREEN;
    }
}
