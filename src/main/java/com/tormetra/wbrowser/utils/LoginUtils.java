/*
 * Re-exports AppFlags' storage paths and channel switches under the names older callers use. The
 * four constants are captured once, when this class initializes, while the two methods ask
 * AppFlags again on every call.
 */
package com.tormetra.wbrowser.utils;

/**
 * The storage layout and channel switches under the names the download and bookmark lists use;
 * the values are AppFlags'.
 */
public class LoginUtils {
    /** Storage root, ending with a separator. */
    public static final String basePath = AppFlags.storageRoot;
    /** The app's folder under the root. */
    public static final String subDir = AppFlags.appDir;
    /** The download folder under the app's folder. */
    public static final String downloadDir = AppFlags.downloadDir;
    /** Cached copies, under the saved storage root. */
    public static final String cacheDir = AppFlags.cachePath;

    /**
     * Delegates on each call, so nothing is cached here.
     */
    public static String getNovelUrl() {
        return AppFlags.getNovelUrl();
    }

    public static boolean isSpecialChannel() {
        return AppFlags.useWebChannels();
    }
}
