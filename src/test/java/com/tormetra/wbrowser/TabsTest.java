/*
 * Tests of tabs driven through the tab overview that seventh_button opens: opening, switching and
 * closing tabs, the cap on open tabs, restoring tabs on the next launch, and leaving the browser
 * with the back key. newTab and tapCard open the overview each time and wait half a second after
 * their tap, so the next step sees the switched tab. open then plays that tab's page load.
 */
package com.tormetra.wbrowser;

import static com.tormetra.wbrowser.Browsing.open;
import static com.tormetra.wbrowser.Browsing.pressBack;
import static com.tormetra.wbrowser.Browsing.text;
import static com.tormetra.wbrowser.Browsing.type;
import static com.tormetra.wbrowser.Browsing.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.MoreMenuTest;
import com.tormetra.wbrowser.view.NavScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tabs through the tab overview, their return on the next start, and leaving the browser. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** Opens the tab overview from the bottom bar and taps its "new tab" button. */
    private static void newTab(AppHost host) {
        host.tap("seventh_button");
        host.tap("nav_screen_new_tab");
        host.waitFor(500);
    }

    /** Opens the tab overview and taps the card at index, or its close button. */
    private static void tapCard(AppHost host, int index, boolean close) {
        host.tap("seventh_button");
        // Cards are children of nav_screen_tabs in tab order, so index 0 is the first tab opened.
        ViewGroup cards = host.top().findViewById(R.id.nav_screen_tabs);
        if (close) {
            cards.getChildAt(index).findViewById(R.id.nav_screen_item_close).performClick();
        } else {
            cards.getChildAt(index).performClick();
        }
        host.waitFor(500);
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        AppHost host = new AppHost();
        host.startBrowser();
        BrowserWebView first = webView(host);
        type(host, "a.example");
        open(first, "http://a.example", "A");

        newTab(host);
        BrowserWebView second = webView(host);
        // A new tab gets its own WebView, starts on the home page with an empty title and hides
        // video_button. video_button shows again once the first tab, which has a page, is back.
        assertNotSame(first, second);
        assertEquals("2", text(host, R.id.tab_number));
        assertEquals("", text(host, R.id.title_bar_title));
        assertFalse(Browsing.shown(host, R.id.video_button));
        type(host, "c.example");
        open(second, "http://c.example", "C");

        tapCard(host, 0, false);
        assertEquals(first, webView(host));
        assertEquals("A", text(host, R.id.title_bar_title));
        assertTrue(Browsing.shown(host, R.id.video_button));

        // Closing the first tab leaves one tab, destroys the first tab's WebView and makes the
        // second tab current.
        tapCard(host, 0, true);
        assertEquals("1", text(host, R.id.tab_number));
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(second, webView(host));
    }

    @Test
    public void noMoreThanTwentyTabs() {
        AppHost host = new AppHost();
        host.startBrowser();
        // Nineteen new tabs plus the starting one make twenty. A twenty-first request changes
        // nothing: the tab count, the card count and the current WebView all stay the same.
        for (int i = 1; i < 20; i++) {
            newTab(host);
        }
        assertEquals("20", text(host, R.id.tab_number));
        BrowserWebView twentieth = webView(host);
        newTab(host);
        assertEquals("20", text(host, R.id.tab_number));
        assertEquals(20, ((ViewGroup) host.top().findViewById(R.id.nav_screen_tabs)).getChildCount());
        assertEquals(twentieth, webView(host));
    }

    @Test
    public void openTabsComeBackOnTheNextStart() {
        AppHost host = new AppHost();
        Activity browser = host.startBrowser();
        type(host, "a.example");
        open(webView(host), "http://a.example", "A");
        newTab(host);
        type(host, "c.example");
        open(webView(host), "http://c.example", "C");
        newTab(host);
        // Selects the second tab, C, so it is current when the browser closes, while the third tab
        // stays empty. Item 12 of the more menu then finishes the browser.
        tapCard(host, 1, false);
        MoreMenuTest.tapItem(host, 12);
        assertTrue(browser.isFinishing());
        host.follow();

        host.launch();
        host.waitFor(5000);
        assertTrue(host.top() instanceof BrowserActivity);
        // On the next launch all three tabs come back. The tab selected last loads first, A loads
        // when its card is chosen, and the empty tab loads nothing.
        assertEquals("3", text(host, R.id.tab_number));
        assertEquals("http://c.example", shadowOf(webView(host)).getLastLoadedUrl());
        tapCard(host, 0, false);
        assertEquals("http://a.example", shadowOf(webView(host)).getLastLoadedUrl());
        tapCard(host, 2, false);
        assertEquals(null, shadowOf(webView(host)).getLastLoadedUrl());
    }

    @Test
    public void backGoesHomeThenTwoPressesLeaveAndDestroyTheTabs() {
        AppHost host = new AppHost();
        Activity browser = host.startBrowser();
        BrowserWebView first = webView(host);
        type(host, "a.example");
        open(first, "http://a.example", "A");
        newTab(host);
        BrowserWebView second = webView(host);
        tapCard(host, 0, false);

        // The first back leaves page A for the home page of the same tab.
        pressBack(host);
        assertEquals("", text(host, R.id.title_bar_title));
        pressBack(host);
        assertFalse(browser.isFinishing());
        // The first press on the home page only warns, for two seconds.
        host.waitFor(2500);
        pressBack(host);
        assertFalse(browser.isFinishing());
        // This press comes right after the one before, well within two seconds, so the browser
        // finishes and both tabs' WebViews are destroyed.
        pressBack(host);
        host.waitFor(200);

        assertTrue(browser.isFinishing());
        assertTrue(shadowOf(first).wasDestroyCalled() && shadowOf(second).wasDestroyCalled());
    }
}
