/*
 * Drives the browser's novel reader under Robolectric. A tab loads a chapter URL, and NovelPage
 * plays the page finishing and the reader script handing the chapter text over; the test then
 * checks the reader's views. The first test follows one chapter from display to the automatic
 * request for the next chapter, which is then added as a second page. The second test checks how
 * taps and volume keys hide the tools or move the scroll position. Both tests start from a long
 * chapter so that the scroll view has room to move.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, jobs 1 and 2: reading a novel page in the reader, paging by tap and volume key. */
@RunWith(RobolectricTestRunner.class)
public class FictionReaderTest {

    @Test
    public void aNovelPageOpensInTheReaderAndTheEndLoadsTheNextChapter() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        // Passing true asks for a long chapter of 120 paragraphs, so the content is taller than
        // the scroll view and the scrolling below has somewhere to go.
        NovelPage.chapter(host, 1, true);

        assertEquals(View.VISIBLE, browser.findViewById(R.id.fiction_content_layout).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.fiction_flipper_container).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.fiction_hint_layout).getVisibility());
        ViewGroup pages = browser.findViewById(R.id.fiction_content_container);
        // The pages container holds one child per chapter received so far, so exactly one is
        // expected here.
        assertEquals(1, pages.getChildCount());
        assertTrue(NovelPage.text(pages, "第1章") != null);

        View scroll = browser.findViewById(R.id.fiction_scroll_view);
        // Scrolling to the content's full height reaches the end of the reader. After the 300 ms
        // wait, the reader should have made the tab's web view load chapter 2's URL and should be
        // showing its progress indicator.
        scroll.scrollTo(0, pages.getHeight());
        host.waitFor(300);
        BrowserWebView webView = host.find(BrowserWebView.class);
        assertEquals(NovelPage.url(2), shadowOf(webView).getLastLoadedUrl());
        assertTrue(browser.findViewById(R.id.fiction_progress).isShown());

        NovelPage.chapter(host, 2, true);
        // Once chapter 2's page finishes, the last URL loaded is the reader script again rather
        // than a page. The text then arrives as a second child of the container, and chapter 1
        // stays in place at index 0.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(2, pages.getChildCount());
        assertTrue(NovelPage.text(pages.getChildAt(1), "第2章") != null);
    }

    @Test
    public void tapsToggleTheToolsOrPageDownAndVolumeKeysTurnPages() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);
        View scroll = browser.findViewById(R.id.fiction_scroll_view);
        View tools = browser.findViewById(R.id.fiction_tools_layout);
        // This is the expected scroll for one page-down: the screen height less a twelfth of it,
        // using integer division. For example, a 480 px screen gives 480 - 40 = 440.
        int step = AppUtils.getScreenHeight(browser) - AppUtils.getScreenHeight(browser) / 12;

        assertEquals(View.VISIBLE, tools.getVisibility());
        // y is in the scroll view's own coordinates. A third of the way down is outside the bottom
        // quarter, so the tap only toggles the tools.
        NovelPage.tap(host, scroll, 100, scroll.getHeight() / 3f);
        assertEquals(View.GONE, tools.getVisibility());
        NovelPage.tap(host, scroll, 100, scroll.getHeight() / 3f);
        assertEquals(View.VISIBLE, tools.getVisibility());

        // The bottom quarter first puts the tools away, then pages down.
        NovelPage.tap(host, scroll, 100, scroll.getHeight() - 10);
        assertEquals(View.GONE, tools.getVisibility());
        // The first bottom tap was spent putting the tools away, so the scroll position is still
        // 0.
        assertEquals(0, scroll.getScrollY());
        NovelPage.tap(host, scroll, 100, scroll.getHeight() - 10);
        assertEquals(step, scroll.getScrollY());

        // onKeyDown returns true only when the reader consumes the key. The 100 ms wait lets the
        // page move run before the position is read. Volume down adds one step, and volume up
        // takes one back.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        host.waitFor(100);
        assertEquals(2 * step, scroll.getScrollY());
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        host.waitFor(100);
        assertEquals(step, scroll.getScrollY());
    }
}
