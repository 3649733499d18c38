/*
 * Robolectric tests of one browser tab, driven from the user's side with Browsing's helpers. Each
 * test starts the browser through a fresh AppHost and types into the address bar. Because
 * Robolectric's WebView loads nothing, the test then plays each page load itself with open or
 * show. The assertions read what the app asked the WebView to load, the title bar and bottom bar
 * views, and the history table read back through LabelDao.
 */
package com.tormetra.wbrowser;

import static com.tormetra.wbrowser.Browsing.open;
import static com.tormetra.wbrowser.Browsing.show;
import static com.tormetra.wbrowser.Browsing.shown;
import static com.tormetra.wbrowser.Browsing.text;
import static com.tormetra.wbrowser.Browsing.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.BottomItemBean;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.view.BottomMoreMenuBar;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.MoreMenuTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address bar, the bottom bar and the history of one tab, from a returning user's start. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    @Test
    public void typedAddressLoadsInTheTabAndTheTitleBarShowsThePage() {
        AppHost host = new AppHost();
        host.startBrowser();
        BrowserWebView webView = Browsing.webView(host);
        assertEquals("", text(host, R.id.title_bar_title));

        type(host, "example.com/a");
        assertEquals("http://example.com/a", shadowOf(webView).getLastLoadedUrl());
        open(webView, "http://example.com/a", "Example A");

        // Once the page has loaded, the address field is hidden again and the title bar shows the
        // page.
        assertFalse(shown(host, R.id.title_bar_input));
        // Robolectric's WebView gives its URL as the page title.
        assertEquals(webView.getTitle(), text(host, R.id.title_bar_title));
    }

    @Test
    public void typedWordsGoToTheSearchEngine() {
        AppHost host = new AppHost();
        host.startBrowser();
        // The search screen opens under the address field: what is typed stays in sight.
        host.tap("title_bar_display");
        Rect field = new Rect();
        Rect search = new Rect();
        host.top().findViewById(R.id.title_bar_input).getGlobalVisibleRect(field);
        ((ViewGroup) host.top().findViewById(R.id.main_rl_layout)).getChildAt(0).getGlobalVisibleRect(search);
        // The search panel is the first child of main_rl_layout, and its on-screen rectangle must
        // not overlap the address field's.
        assertFalse(Rect.intersects(field, search));
        type(host, "weather today");
        // Words become a search: the engine's URL from AdStats with the words appended
        // percent-encoded, so the space in "weather today" turns into %20.
        assertEquals(AdStats.getInstance().getSearchUrl(host.top()) + "weather%20today",
                shadowOf(Browsing.webView(host)).getLastLoadedUrl());
    }

    @Test
    public void bottomBarGoesBackForwardReloadsAndBackToTheHomePage() {
        AppHost host = new AppHost();
        host.startBrowser();
        BrowserWebView webView = Browsing.webView(host);
        // On the home page there is nowhere to go: the disabled buttons stand in.
        assertTrue(shown(host, R.id.first_button) && shown(host, R.id.second_button));
        // Two pages are typed and opened, so the history holds a and then b, with b current.
        type(host, "http://a.example/");
        open(webView, "http://a.example/", "A");
        type(host, "http://b.example/");
        open(webView, "http://b.example/", "B");

        // The taps and the asserted URLs show that video_button acts as back and tools_button as
        // forward. Each tap is followed by show, because moving in the history fires no load
        // callbacks here.
        host.tap("video_button");
        assertEquals("http://a.example/", webView.getUrl());
        show(webView, "http://a.example/", "A");
        assertTrue(shown(host, R.id.tools_button));
        host.tap("tools_button");
        assertEquals("http://b.example/", webView.getUrl());
        show(webView, "http://b.example/", "B");
        host.tap("reload_button");
        // The shadow only counts the reload; no new load is played.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        host.tap("video_button");
        show(webView, "http://a.example/", "A");
        // This is the second back from a, so the tab leaves its first page for the home page.
        host.tap("video_button");
        // Back from the first page shows the home page; forward goes to the page again.
        assertEquals("", text(host, R.id.title_bar_title));
        assertTrue(shown(host, R.id.first_button) && shown(host, R.id.tools_button));
        host.tap("tools_button");
        assertEquals("A", text(host, R.id.title_bar_title));
        // Going home and forward again keeps a single tab, so the tab counter stays at 1.
        assertEquals("1", text(host, R.id.tab_number));
    }

    @Test
    public void finishedPagesGoIntoTheHistoryExceptInIncognito() {
        AppHost host = new AppHost();
        host.startBrowser();
        BrowserWebView webView = Browsing.webView(host);
        type(host, "http://a.example/page");
        open(webView, "http://a.example/page", "Page A");

        // fifth_button opens the more menu, and the wait lets it finish opening before its grid is
        // read.
        host.tap("fifth_button");
        host.waitFor(400);
        GridView grid = MoreMenuTest.page(MoreMenuTest.menu(host), 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Clicks the item on page 0 whose view ID is 500; the next assertion requires
            // noCacheOpen to be true after it.
            if (((BottomItemBean) grid.getAdapter().getItem(i)).getViewID() == 500) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        host.follow();
        assertTrue(BottomMoreMenuBar.noCacheOpen);
        type(host, "http://b.example/page");
        open(webView, "http://b.example/page", "Page B");

        List<String> visited = new ArrayList<>();
        // Reads back every stored history row as a "title url" string, so both checks are plain
        // string tests. Page A, finished before the switch, must be there, and page B, finished
        // after it, must not.
        for (UrlEntity entity : new LabelDao(DatabaseManager.getInstance().getDatabase(), host.top()).queryHistory()) {
            visited.add(entity.getTitle() + " " + entity.getUrl());
        }
        assertTrue(visited.contains("Page A http://a.example/page"));
        assertFalse(visited.toString().contains("b.example/page"));
    }
}
