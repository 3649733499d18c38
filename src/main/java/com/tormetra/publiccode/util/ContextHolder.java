/*
 * A static field holds the application context. It is filled once, by setContext or the first
 * getContext, and is not replaced afterwards. Position saving writes to its own preferences file
 * "float_window" under the keys "x" and "y", using whichever context is passed in.
 */
package com.tormetra.publiccode.util;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand, and keeps the position of the
 * read-aloud floating window.
 */
public class ContextHolder {

    private static final String PREFS_NAME = "float_window";
    /**
     * Only an application context is ever stored here, never the Activity itself.
     */
    private static Context appContext;

    /** Keeps the application context of the given context. */
    public static void setContext(Context context) {
        // A null argument leaves any earlier value in place.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The held application context, or the application context of the given one. */
    public static Context getContext(Context context) {
        // A different context passed later is ignored once one is held. With nothing held and a
        // null argument, null is returned.
        if (appContext == null) {
            setContext(context);
        }
        return appContext;
    }

    /** Saves the floating window's x position. */
    public static void saveX(Context context, int x) {
        // Written with apply(). x and y are saved by separate calls, so a reader could see one
        // updated before the other.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("x", x).apply();
    }

    /** Saves the floating window's y position. */
    public static void saveY(Context context, int y) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("y", y).apply();
    }
}
