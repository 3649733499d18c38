/*
 * Hands the download library its package name and storage folder through one eagerly created
 * DownloadCenter and its Config. Both values are read from BrowserApplication and AppFlags at each
 * call.
 */
package sdk.download.base.config;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.utils.AppFlags;

/**
 * The download library's settings, taken from the browser.
 */
public class DownloadCenter {

    private static final DownloadCenter INSTANCE = new DownloadCenter();

    private final Config config = new Config();

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {

        public String getPackageName() {
            return BrowserApplication.getInstance().getPackageName();
        }

        /**
         * The download folder the user chose (AppFlags.downloadPath, set at start).
         */
        public String getStoragePath() {
            // Read on every call, so a later change to AppFlags.downloadPath shows at once.
            return AppFlags.downloadPath;
        }
    }
}
