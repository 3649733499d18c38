/*
 * Covers moving within and out of the novel reader: opening a chapter from the table of contents,
 * retrying a chapter that failed offline, and leaving the reader with the reload button. Each test
 * starts the browser and loads chapter 1 through NovelPage so the reader is showing. It then
 * drives the WebView client and connectivity by hand. readerShown is the test used throughout for
 * the reader's state.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, job 5: the table of contents, retrying a failed chapter, leaving the reader. */
@RunWith(RobolectricTestRunner.class)
public class FictionNavigationTest {

    private static boolean readerShown(BrowserActivity browser) {
        // Both conditions must hold: the content layout is visible and the flipper container is
        // gone.
        return browser.findViewById(R.id.fiction_content_layout).getVisibility() == View.VISIBLE
                && browser.findViewById(R.id.fiction_flipper_container).getVisibility() == View.GONE;
    }

    @Test
    public void theTableOfContentsOpensTheChosenChapterWithTheHintWhileItLoads() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);
        BrowserWebView webView = host.find(BrowserWebView.class);

        // The catalogue button loads the contents page in the WebView and covers the reader with
        // the hint layout.
        NovelPage.click(host, R.id.fiction_catalogue);
        assertEquals(NovelPage.TOC, shadowOf(webView).getLastLoadedUrl());
        assertFalse(readerShown(browser));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fiction_hint_layout).getVisibility());
        ViewPager hints = browser.findViewById(R.id.fiction_hint_pager);
        // The adapter reports 4 * 300 = 1200 pages. After two seconds the pager has moved from
        // page 0 to page 1 by itself.
        assertEquals(4 * 300, hints.getAdapter().getCount());
        host.waitFor(2000);
        assertEquals(1, hints.getCurrentItem());

        NovelPage.load(host, NovelPage.TOC, "目录");
        // Returning false lets the WebView load the chapter link itself instead of the app
        // handling it.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, NovelPage.url(5)));
        NovelPage.chapter(host, 5, true);

        assertTrue(readerShown(browser));
        assertEquals(View.GONE, browser.findViewById(R.id.fiction_hint_layout).getVisibility());
        ViewGroup pages = browser.findViewById(R.id.fiction_content_container);
        // Only the chosen chapter is in the reader, as a single page.
        assertEquals(1, pages.getChildCount());
        assertNotNull(NovelPage.text(pages, "第5章"));
    }

    @Test
    public void aChapterThatFailedWithoutNetworkIsRetried() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);
        BrowserWebView webView = host.find(BrowserWebView.class);
        ConnectivityManager connectivity = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, the load of the next chapter fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View scroll = browser.findViewById(R.id.fiction_scroll_view);
        // Scrolling to the bottom of the content asks for the next chapter. While offline, the
        // retry button shows instead.
        scroll.scrollTo(0, ((ViewGroup) scroll).getChildAt(0).getHeight());
        host.waitFor(300);
        assertTrue(browser.findViewById(R.id.fiction_retry).isShown());

        // The network is restored before retrying. The retry reloads the WebView once, and the
        // WebView is already on chapter 2.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NovelPage.click(host, R.id.fiction_retry);
        assertTrue(browser.findViewById(R.id.fiction_progress).isShown());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(NovelPage.url(2), webView.getUrl());
        NovelPage.chapter(host, 2, true);
        // Chapter 2 is added after chapter 1, giving two pages.
        assertEquals(2, ((ViewGroup) browser.findViewById(R.id.fiction_content_container)).getChildCount());
    }

    @Test
    public void leavingTheReaderGoesBackToThePage() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);
        BrowserWebView webView = host.find(BrowserWebView.class);

        // The reload button leaves the reader. The top bar is back in place, the WebView is
        // visible and reloaded once, and the hint is hidden.
        host.tap("reload_button");
        assertFalse(readerShown(browser));
        assertEquals(0, browser.findViewById(R.id.top_container).getTranslationY(), 0);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, browser.findViewById(R.id.fiction_hint_layout).getVisibility());

        // The reloaded page is a web page until its text comes over, and the volume keys are the system's again.
        NovelPage.load(host, NovelPage.url(1), "第1章 - 书名");
        assertFalse(readerShown(browser));
        // onKeyDown returns false for volume down, so the reader no longer takes the key.
        assertFalse(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }
}
