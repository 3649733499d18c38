/*
 * Sends the browser screen events the way other parts of the app would: an exit code through
 * EventCallbackManager and a video replay message through EventBus. The first test checks the
 * loading dialog's delay and that a repeated event shows no second dialog. The second checks that
 * the replayed URL gets a player whose download button caches the file and reveals the more-menu
 * button.
 */
package com.tormetra.wbrowser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.media.cache.VideoDownloadManager;
import com.tormetra.publiccode.util.EventCallbackManager;
import com.tormetra.publiccode.view.LoadingDialog;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.event.MessageEvent;
import com.tormetra.wbrowser.webViewVideo.MyJzvdStd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Events other parts of the app send to the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    private final AppHost host = new AppHost();

    private static List<Dialog> loadingDialogs() {
        // Filters every dialog Robolectric recorded as shown, including earlier ones, so a second
        // loading dialog would raise the count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).collect(Collectors.toList());
    }

    @Test
    public void exitEventShowsOneLoadingDialogHalfASecondLater() {
        host.startBrowser();
        // Nothing shows at 400 ms but the dialog shows by 500 ms, so the delay lies between the
        // two in host time.
        EventCallbackManager.getInstance().post(-1);
        host.waitFor(400);
        assertTrue(loadingDialogs().isEmpty());
        host.waitFor(100);
        assertTrue(loadingDialogs().get(0).isShowing());

        // A second post, followed by another 500 ms, must leave exactly one loading dialog.
        EventCallbackManager.getInstance().post(-1);
        host.waitFor(500);
        assertEquals(1, loadingDialogs().size());
    }

    @Test
    public void replayedVideoGetsAPlayerWhoseDownloadCachesIt() throws Exception {
        StubServer server = StubServer.start();
        // 4096 zero bytes are served; the wait below ends when the cache file reaches that length.
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), new byte[4096]);
        server.putFile("/v.mp4", video);
        String url = server.url() + "/v.mp4";
        BrowserActivity browser = host.startBrowser();

        Bundle replay = new Bundle();
        replay.putString("videoUrl", url);
        // The message name and the videoUrl key in the Bundle carry the URL to the browser screen.
        EventBus.getDefault().post(new MessageEvent("onCkeckVideoUrlReplay", replay));
        host.follow();
        MyJzvdStd player = host.find(MyJzvdStd.class);
        assertEquals(url, player.jzDataSource.getCurrentUrl().toString());

        // The second-last child of the bottom container is the download button, the same one
        // VideoCacheTest taps.
        player.bottomContainer.getChildAt(player.bottomContainer.getChildCount() - 2).performClick();
        host.follow();
        File cached = VideoDownloadManager.getInstance().cacheFile(url);
        host.waitUntil(() -> cached.length() == 4096);
        // The more-menu button becomes visible once the cache is written, as after a file
        // download.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btn_more_menu).getVisibility());
    }
}
