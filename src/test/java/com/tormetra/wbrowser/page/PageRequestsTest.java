/*
 * Tests the two ways a page asks the app for something: a game page in PlayActivity calls methods
 * on the gameApp JavaScript bridge, and a browser page asks for a file through the web chrome
 * client's file chooser. The PageScripts shadow records every script the app evaluates in a web
 * view into a static list. Tests compare that list with the javascript: calls built by events. The
 * list is shared by all tests, so start clears it before each launch, and tests clear it again
 * between requests to check only the scripts one request caused.
 */
package com.tormetra.wbrowser.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The page's part: a game page calls the game module's bridge, a web page asks for a file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRequestsTest.PageScripts.class)
public class PageRequestsTest {

    /** The scripts the app runs in its pages, as the page receives them. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * The list is static so the helpers and tests can read it without a shadow instance; it
         * keeps its entries until someone clears it.
         */
        static final List<String> run = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded first and then passed to the base shadow, so the default
            // handling of the script and its callback still runs.
            run.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private final AppHost host = new AppHost();
    private StubServer server;
    private BrowserActivity browser;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
        PageScripts.run.clear();
        browser = host.startBrowser();
    }

    /** A game page, opened as the home page's game tile opens it. */
    private Activity openGame() {
        // The game screen is started with the page address in the url extra, the way the game tile
        // opens it.
        return host.start(new Intent(browser, PlayActivity.class).putExtra("url", "http://game.example/play"));
    }

    private void ask(Activity game, String request, Object... args) throws Exception {
        // Every public bridge method with the requested name is invoked with the given arguments,
        // and a name with no match calls nothing. The one-second wait lets the work the call
        // triggers finish before the recorded scripts are read.
        Object bridge = shadowOf(host.find(WebView.class)).getJavascriptInterface("gameApp");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(request)) {
                method.setAccessible(true);
                method.invoke(bridge, args);
            }
        }
        host.waitFor(1000);
    }

    private static List<String> events(String... calls) {
        List<String> scripts = new ArrayList<>();
        for (String call : calls) {
            // Each expected call gets the javascript: prefix the recorded scripts carry, so the
            // two lists compare element by element.
            scripts.add("javascript:" + call);
        }
        return scripts;
    }

    @Test
    public void rewardVideoLoadsPlaysAndRewardsThePage() throws Exception {
        Activity game = openGame();
        ask(game, "loadRewardAd");
        // Comparing whole lists checks both which calls were made and their order.
        assertEquals(events("VLION_JSSDK_EVENT.onLoadVideo()"), PageScripts.run);

        PageScripts.run.clear();
        // The ad JSON carries one render tracking address. After the three playback events, the
        // test waits until the stub server has seen that tracking path requested.
        ask(game, "showRewardAd", "{\"tracking_data\":{\"render_ad\":[\"http://track.example/render?id=7\"]}}");
        assertEquals(events("VLION_JSSDK_EVENT.onVideoPlayStart()", "VLION_JSSDK_EVENT.onRewardVerify()",
                "VLION_JSSDK_EVENT.onVideoClosed()"), PageScripts.run);
        host.waitUntil(() -> server.requests().contains("/render?id=7"));
    }

    @Test
    public void fullScreenVideoPlaysAtOnceAndKeepsALoadedRewardVideo() throws Exception {
        Activity game = openGame();
        ask(game, "loadRewardAd");
        PageScripts.run.clear();
        // A full-screen load only sends the game ad's finish callback. Showing the reward ad
        // afterwards, even with empty JSON, still gives the three playback events, which proves
        // the reward video loaded earlier was kept.
        ask(game, "loadFullScreenAd");
        assertEquals(events("game_self_ad.finish_game_ad_callback()"), PageScripts.run);

        PageScripts.run.clear();
        ask(game, "showRewardAd", "{}");
        assertEquals(events("VLION_JSSDK_EVENT.onVideoPlayStart()", "VLION_JSSDK_EVENT.onRewardVerify()",
                "VLION_JSSDK_EVENT.onVideoClosed()"), PageScripts.run);
    }

    @Test
    public void shareRequestOpensTheShareSheetWithTheVideo() throws Exception {
        ask(openGame(), "share", 1, "Game", "Play it", "http://game.example/play", "http://game.example/t.png",
                "http://game.example/v.mp4");
        // The first intent sent out is a chooser whose EXTRA_INTENT holds the send intent. Its
        // text joins the title, the description and the video address with newlines, and leaves
        // out the page and picture addresses.
        Intent send = host.sentOut().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Game\nPlay it\nhttp://game.example/v.mp4", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileChooserIsAnsweredWithThePickedFileOrNothing() throws Exception {
        BrowserWebView webView = host.find(BrowserWebView.class);
        List<Object> answers = new ArrayList<>();
        // Every answer the page gets is appended here, so the list length counts the answers and a
        // null entry is a pick that gave nothing.
        ValueCallback<Uri[]> page = answers::add;
        File picked = new File(browser.getFilesDir(), "photo.jpg");
        assertTrue(picked.createNewFile());

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        // follow lets the chooser launch. Each request adds one intent to sentOut, which is why
        // the three requests use indices 0, 1 and 2.
        host.follow();
        Intent chooser = host.sentOut().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picker's reply is delivered to the browser as the activity result for that chooser
        // intent.
        shadowOf(browser).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, (Uri[]) answers.get(0));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        host.follow();
        shadowOf(browser).receiveResult(host.sentOut().get(1), Activity.RESULT_CANCELED, null);
        // A cancelled pick still answers the page, with null, so the list grows to two entries.
        assertEquals(Arrays.asList(answers.get(0), null), answers);

        // a picked file that is gone by then is answered with nothing, so the page can ask again
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        host.follow();
        shadowOf(browser).receiveResult(host.sentOut().get(2), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(browser.getFilesDir(), "gone.jpg"))));
        assertEquals(Arrays.asList(answers.get(0), null, null), answers);
    }
}
