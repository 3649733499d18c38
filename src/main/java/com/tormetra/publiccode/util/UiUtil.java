/*
 * Holds a hook that does nothing when a list row's text has been set.
 */
package com.tormetra.publiccode.util;

public class UiUtil {

    /**
     * Called after a list row's text has been set. Nothing in the app waits for that, so there
     * is nothing to do.
     */
    public static void onTextUpdated() {
    }
}
