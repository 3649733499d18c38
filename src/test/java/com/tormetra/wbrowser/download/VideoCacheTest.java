/*
 * Tests caching a video from a web page. cacheVideo launches the browser on a page and feeds its
 * WebViewClient the events of that page loading a video. It then opens the video in the app's
 * player and taps the player's download button. The tests wait on the app's video task records and
 * compare the cached file with the served bytes. One test plays the cached file from the download
 * screen through a shadowed MediaPlayer; the other pauses the caching on loss of Wi-Fi and resumes
 * it. setUp starts no browser, because cacheVideo launches it with its own URL.
 */
package com.tormetra.wbrowser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;

import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.VideoFullScreenPlayActivity;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.webViewVideo.MyJzvdStd;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    private final AppHost host = new AppHost();
    private Downloads site;

    @Before
    public void setUp() throws Exception {
        // One name per test; cached filters by name because finished records persist in the shared
        // database.
        site = new Downloads(host, "clip.mp4", "held.mp4");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.serve(DownloadService.class);
    }

    @After
    public void tearDown() {
        // Releases a response held by the Wi-Fi test before stopping the server.
        site.server.hold(false).stop();
        // The player (a process-wide one) outlives the test's screens, which are never closed.
        Jzvd.releaseAllVideos();
    }

    /** The app's record of the video's unfinished caching, or null. */
    private static VideoTaskItem task(String name) {
        for (VideoTaskItem item : Downloads.records().getVideoTasks()) {
            // Matches on the URL's last path segment and returns the first match, or null.
            if (item.getUrl().endsWith("/" + name)) {
                return item;
            }
        }
        return null;
    }

    /** The app's records of finished cachings of the named video (the class's tests share one database). */
    private static List<VideoTaskItem> cached(String name) {
        List<VideoTaskItem> items = Downloads.records().getFinishedVideoTasks();
        // Filters the returned list in place, keeping only tasks whose URL ends in /name.
        items.removeIf(item -> !item.getUrl().endsWith("/" + name));
        return items;
    }

    /** A page plays the video; the user opens it in the player over the page and taps the player's download button. */
    private void cacheVideo(String name) {
        // watch.html is never put on the server; the page's loading is acted out through the
        // WebViewClient callbacks below.
        String page = site.server.url() + "/watch.html";
        String video = site.server.url() + "/files/" + name;
        // Set before the launch intent starts the app, so it opens with the agreement already
        // given.
        BrowserUtil.setPrivacyAgreed(AppHost.app(), true);
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        launch.putExtra("url", page);
        host.start(launch);
        host.waitFor(5000);
        // The page plays a video: the bottom bar offers it.
        BrowserWebView webView = host.find(BrowserWebView.class);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebViewClient().onLoadResource(webView, video);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        // 500 ms lets the bottom bar react to the video seen during the load.
        host.waitFor(500);

        // The bar button with id night_mode_button loads the video itself into the WebView, as the
        // next assertion checks.
        host.tap("night_mode_button");
        assertEquals(video, shadowOf(webView).getLastLoadedUrl());
        // The video's own load is reported as started and finished, after which the player appears
        // over the page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, video, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, video);
        host.waitFor(500);
        // The player over the page, its download button (just before the fullscreen button).
        ViewGroup controls = host.find(MyJzvdStd.class).bottomContainer;
        controls.getChildAt(controls.getChildCount() - 2).performClick();
    }

    @Test
    public void aWebVideoIsCachedAndPlaysFullScreen() throws Exception {
        cacheVideo("clip.mp4");
        host.waitUntil(() -> !cached("clip.mp4").isEmpty(), 10000);
        // The first finished task for clip.mp4 gives the cached file's path and name.
        VideoTaskItem item = cached("clip.mp4").get(0);
        assertArrayEquals(site.bytes, Files.readAllBytes(new File(item.getFilePath()).toPath()));

        // The device decodes the cached file (and nothing else): a minute of video that shows its first frame at once.
        ShadowMediaPlayer.MediaInfo decoded = new ShadowMediaPlayer.MediaInfo(60000, 0);
        decoded.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Keyed on the cached file's path alone, so only that source decodes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getFilePath()), decoded);
        site.openDownloads();
        // The finished list shows the cached video under its file name plus .m3u8; tapping the row
        // opens the full-screen player.
        site.row(R.id.downloads_finished_rv, R.id.tv_title, item.getFileName() + ".m3u8").performClick();
        host.follow();
        assertTrue(host.top() instanceof VideoFullScreenPlayActivity);
        JzvdStd player = host.top().findViewById(R.id.video_full_screen_player);
        // The player's source is the cached file's path, not the web URL.
        assertEquals(item.getFilePath(), player.jzDataSource.getCurrentUrl().toString());
        assertEquals(Jzvd.SCREEN_FULLSCREEN, player.screen);
        // The screen gives the player's view its surface: the player prepares the file and plays it.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Playing state is reached only after the surface is given, within 10 s.
        host.waitUntil(() -> player.state == Jzvd.STATE_PLAYING, 10000);
    }

    @Test
    public void losingWifiPausesTheCachingAndWifiResumesIt() throws Exception {
        site.server.hold(true);
        cacheVideo("held.mp4");
        // Waits until some bytes are cached before any network change.
        host.waitUntil(() -> task("held.mp4") != null && task("held.mp4").getDownloadSize() > 0, 10000);
        // Wi-Fi is set before settle, so the switch to mobile after it is the change the app acts
        // on.
        host.network(ConnectivityManager.TYPE_WIFI);
        site.settle();

        host.network(ConnectivityManager.TYPE_MOBILE);
        // The task's state is compared with 7, and the same toast text as for file downloads is
        // expected.
        host.waitUntil(() -> task("held.mp4").getTaskState() == 7, 10000);
        assertEquals("WIFI关闭，已暂停下载", ShadowToast.getTextOfLatestToast());

        site.server.hold(false);
        // After the hold is released, Wi-Fi resumes the caching and the finished file must match
        // the served bytes.
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitUntil(() -> !cached("held.mp4").isEmpty(), 10000);
        assertArrayEquals(site.bytes, Files.readAllBytes(new File(cached("held.mp4").get(0).getFilePath()).toPath()));
    }
}
