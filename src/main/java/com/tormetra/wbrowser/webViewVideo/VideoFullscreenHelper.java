/*
 * Two static checks used around web video. isFullscreen asks the Jzvd library's current player,
 * and isVideoUrl matches the lower-cased path of an address against VIDEO_EXTENSIONS.
 */
package com.tormetra.wbrowser.webViewVideo;

import android.content.Context;
import android.net.Uri;

import cn.jzvd.Jzvd;

import java.util.Locale;

/**
 * Questions about web video: whether the in-page player is fullscreen, and whether an address
 * names a video file.
 */
public class VideoFullscreenHelper {
    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".m3u8", ".flv", ".webm", ".mkv", ".avi", ".mov", ".3gp", ".ts", ".m4v"};

    /**
     * True while the player of the page in this context fills the screen.
     */
    public static boolean isFullscreen(Context context) {
        Jzvd player = Jzvd.CURRENT_JZVD;
        // The context has to be the very same object, so a fullscreen player started from another
        // screen does not count.
        return player != null && player.getContext() == context && player.screen == Jzvd.SCREEN_FULLSCREEN;
    }

    /**
     * True when the path of the address ends in a video file extension; the query is ignored.
     */
    public static boolean isVideoUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
