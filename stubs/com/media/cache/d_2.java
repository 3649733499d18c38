// Stand-in for the video cache's entry point under its obfuscated name d_2 (com.media.cache): k() is the
// instance, h() adds a listener, u() starts saving a video.
package com.media.cache;

import com.media.cache.g.a;
import com.media.cache.model.VideoTaskItem;

public final class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 k() {
        return INSTANCE;
    }

    public void h(a listener) {
        VideoDownloadManager.getInstance().addListener(listener);
    }

    public void u(VideoTaskItem item) {
        VideoDownloadManager.getInstance().startDownload(item);
    }
}
