/*
 * Holds the shared flag for video playback and names the Jzvd engine class to use.
 */
package com.tormetra.wbrowser.utils;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;

/**
 * Video player state and the player engine in use.
 */
public class FeatureFlags {
    /** True while the page's video player is shown and playing. */
    public static boolean videoPlaying = false;

    /** The player engine handed to Jzvd: the system MediaPlayer. */
    public static Class<? extends JZMediaInterface> getMediaInterface() {
        // Returns the class, not an instance; the caller hands it to Jzvd.
        return JZMediaSystem.class;
    }
}
