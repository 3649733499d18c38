package lib.player.core.common;

import android.content.Context;

import com.tormetra.wbrowser.BrowserApplication;

/**
 * Gives the video library the application context.
 */
public class AppProvider {

    private static final AppProvider INSTANCE = new AppProvider();

    public static AppProvider getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return BrowserApplication.getInstance();
    }
}
