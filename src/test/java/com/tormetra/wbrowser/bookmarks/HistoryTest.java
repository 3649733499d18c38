/*
 * End-to-end test of the history tab, fed only by visits made through Screens.visit. It deletes
 * one row and clears the rest, each after a confirm. It then returns to the browser and records
 * more visits, including a repeat and one made with "menu_no_cache" on. Finally it opens an entry
 * in the same BrowserActivity.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.fragment.HistoryFragment;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Finished pages show in the history tab, newest first and once each; one is deleted, all are
     * cleared, a page seen in private browsing is not kept, and a tapped entry opens in the browser.
     */
    @Test
    public void historyOfFinishedPagesDeletesClearsAndOpens() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        Screens.visit(host, "http://news.example/a", "News A");
        Screens.visit(host, "http://news.example/b", "News B");
        Screens.visit(host, "http://news.example/c", "News C");
        // A page with no title: it is missing from the rows checked next, rather than shown by its
        // address.
        Screens.visit(host, "http://news.example/untitled", null);

        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        Screens.tapText(host, "历史");
        View page = Screens.page(host, HistoryFragment.class);
        // Newest first, and only the three titled visits.
        assertEquals(Arrays.asList("News C", "News B", "News A"), Screens.rows(page));

        // A long press on row 1, "News B", then confirming deletes just that row.
        Screens.row(page, 1).findViewById(R.id.item_fragment_listview_item_rlyout).performLongClick();
        Screens.confirm(host);
        assertEquals(Arrays.asList("News C", "News A"), Screens.rows(page));

        // "清空历史" asks first, and confirming empties the list and shows the empty view.
        Screens.tapText(host, "清空历史");
        Screens.confirm(host);
        assertEquals(Collections.emptyList(), Screens.rows(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.url_list_empty).getVisibility());

        host.tap("bookmark_history_back");
        Screens.visit(host, "http://news.example/d", "News D");
        Screens.visit(host, "http://news.example/e", "News E");
        // D is visited again after E; it moves to the top and still shows only once.
        Screens.visit(host, "http://news.example/d", "News D");
        host.tap("btn_more_menu");
        // With "menu_no_cache" on, the next visit is not recorded, as the rows checked below show.
        host.tap("menu_no_cache");
        Screens.visit(host, "http://private.example/", "Private");
        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        Screens.tapText(host, "历史");
        page = Screens.page(host, HistoryFragment.class);
        assertEquals(Arrays.asList("News D", "News E"), Screens.rows(page));
        // Row 1 is "News E"; tapping it returns to the browser and loads its address.
        Screens.row(page, 1).findViewById(R.id.item_fragment_listview_item_rlyout).performClick();
        host.follow();
        assertSame(browser, host.top());
        BrowserWebView webView = host.find(BrowserWebView.class);
        assertEquals("http://news.example/e", shadowOf(webView).getLastLoadedUrl());
    }
}
