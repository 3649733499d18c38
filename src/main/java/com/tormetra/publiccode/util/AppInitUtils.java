/*
 * Groups app-level setup and the background hook. init must run before AdManager can load an ad,
 * since AdManagerHolder.get returns null until then. onAppExit acts only through the shared
 * AdManager instance.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;

/** Setup asked for by the mini-game module, and cleanup when the app goes to the background. */
public class AppInitUtils {

    /** Keeps the application context and starts the ad SDK the game pages load ads from. */
    public static void init(Context context) {
        ContextHolder.setContext(context);
        AdManagerHolder.init(context);
    }

    /** The app went to the background: an ad loaded for the foreground is not shown any more. */
    public static void onAppExit(Activity activity) {
        AdManager.getInstance().release();
    }
}
