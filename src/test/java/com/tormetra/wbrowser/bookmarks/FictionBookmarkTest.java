/*
 * Test of the novel-bookmark tab. Two entries are written straight through the novel reader's
 * BookmarkDao, over its own DatabaseHelper, before the bookmark screen opens, so the tab lists
 * them as stored. A long press and a confirm remove the top row both from the list and from the
 * store. A tap on the remaining row returns to the same BrowserActivity and loads that entry's
 * chapter address.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.fragment.FictionBookmarkFragment;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FictionBookmarkTest {

    /** The novel reader's bookmarks show in their tab; one is deleted for good, the other opened. */
    @Test
    public void novelBookmarksDeleteForGoodAndOpen() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        BookmarkDao store = new BookmarkDao(DatabaseHelper.getInstance(browser).getDatabase(), browser);
        // Inserted as one then two; the tab shows the later insert first.
        store.insert(book("http://novel.example/1/", "http://novel.example/1/3.html", "Book One 3"));
        store.insert(book("http://novel.example/2/", "http://novel.example/2/7.html", "Book Two 7"));

        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        Screens.tapText(host, "小说书签");
        View page = Screens.page(host, FictionBookmarkFragment.class);
        assertEquals(Arrays.asList("Book Two 7", "Book One 3"), Screens.rows(page));

        // A long press on row 0, "Book Two 7", opens the delete confirmation.
        Screens.row(page, 0).findViewById(R.id.item_fragment_listview_item_rlyout).performLongClick();
        Screens.confirm(host);
        assertEquals(Collections.singletonList("Book One 3"), Screens.rows(page));
        // The store count proves the row is gone from storage, not only hidden.
        assertEquals(1, store.queryFictionBookmarks().size());

        Screens.row(page, 0).findViewById(R.id.item_fragment_listview_item_rlyout).performClick();
        host.follow();
        assertSame(browser, host.top());
        // The loaded address is the entry's url, not its urlKey.
        assertEquals("http://novel.example/1/3.html", shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl());
    }

    /**
     * Builds an entry whose urlKey is the book's address and whose url is the chapter to open;
     * every other field is left unset.
     */
    private static UrlEntity book(String tableUrl, String url, String title) {
        UrlEntity entity = new UrlEntity();
        entity.setUrlKey(tableUrl);
        entity.setUrl(url);
        entity.setTitle(title);
        return entity;
    }
}
