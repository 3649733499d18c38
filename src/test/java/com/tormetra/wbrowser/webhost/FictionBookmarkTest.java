/*
 * Checks bookmarking in the novel reader: with its bookmark button, with the prompt it shows after
 * enough chapters, and when its bookmark database cannot be opened. NovelPage loads chapter pages
 * into the reader. bookmarks() reads the fiction bookmarks straight from the novel database, and
 * the @Before method deletes them so each test starts with none. The prompt is found among every
 * dialog Robolectric has recorded as shown, by taking the first OptionsDialog that is still open.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.publiccode.util.OptionsDialog;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BookmarkHistoryActivity;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Issue 8, job 3: bookmarking the book in the reader, by the button or at the prompt. */
@RunWith(RobolectricTestRunner.class)
public class FictionBookmarkTest {

    private static List<UrlEntity> bookmarks() {
        // A new DAO is made on each call over the helper's database, so every read sees the
        // current rows.
        return new BookmarkDao(DatabaseHelper.getInstance(AppHost.app()).getDatabase(), AppHost.app())
                .queryFictionBookmarks();
    }

    /** The reader's "bookmark this book?" prompt, when it shows. */
    private static Dialog prompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof OptionsDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        // Null when no such dialog is open, which the tests use to show that no prompt appeared.
        return null;
    }

    @Before
    public void noBookmarksYet() {
        for (UrlEntity bookmark : bookmarks()) {
            // Each row that was read is deleted through its own DAO, leaving queryFictionBookmarks
            // empty for the test.
            new BookmarkDao(DatabaseHelper.getInstance(AppHost.app()).getDatabase(), AppHost.app()).delete(bookmark);
        }
    }

    @Test
    public void theBookmarkedBookShowsUnderNovelBookmarks() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);

        NovelPage.click(host, R.id.fiction_bookmark);
        // The toast confirms that the button saved the book.
        assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());

        // The saved book is then looked for under the novel-bookmark tab of the screen opened from
        // the menu.
        NovelPage.menu(host, "收藏历史");
        assertTrue(host.top() instanceof BookmarkHistoryActivity);
        NovelPage.text(host.top().getWindow().getDecorView(), "小说书签").performClick();
        host.waitFor(500);
        assertNotNull(NovelPage.text(host.top().getWindow().getDecorView(), "第1章 - 书名"));
    }

    @Test
    public void withoutTheNovelDatabaseTheChapterStillShowsUnbookmarked() {
        // A folder where the database file should be: the helper opens no database.
        File db = new File(DatabaseHelper.getInstance(AppHost.app()).getDatabase().getPath());
        // The helper is closed first so its file can be replaced. A directory in its place cannot
        // be opened as a database.
        DatabaseHelper.getInstance(AppHost.app()).close();
        // Both steps must succeed, or the test stops here before the browser starts.
        assertTrue(db.delete() && db.mkdir());
        try {
            AppHost host = new AppHost();
            BrowserActivity browser = host.startBrowser();
            browser.loadUrl(NovelPage.url(1));
            NovelPage.chapter(host, 1, false);

            // Without a database the reader still leaves its loading state and shows the bookmark
            // button.
            assertEquals(View.GONE, browser.findViewById(R.id.fiction_loading_layout).getVisibility());
            assertTrue(browser.findViewById(R.id.fiction_bookmark).isShown());
        } finally {
            // The directory is removed so later tests can create the database again.
            db.delete();
        }
    }

    @Test
    public void afterTenPagesTheReaderOffersToBookmarkTheBook() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, false);
        // Chapter 1 plus chapters 2 to 10 make ten pages read with no prompt; the eleventh page
        // brings it up.
        for (int n = 2; n <= 10; n++) {
            NovelPage.readOn(host, n, false);
        }
        assertNull(prompt());

        NovelPage.readOn(host, 11, false);
        Dialog prompt = prompt();
        assertNotNull(prompt);
        prompt.findViewById(R.id.options_confirm).performClick();
        // A short wait lets the confirm click save the bookmark before it is read.
        host.waitFor(100);

        assertFalse(prompt.isShowing());
        assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bookmarks().size());
        // The bookmark is keyed by the table-of-contents URL and points at the chapter being read
        // when the prompt was confirmed, here 11.
        assertEquals(NovelPage.TOC, bookmarks().get(0).getUrlKey());
        assertEquals(NovelPage.url(11), bookmarks().get(0).getUrl());
    }

    @Test
    public void aBookmarkedBookIsNotPromptedAndItsBookmarkFollowsTheReading() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, false);
        // The book is bookmarked on chapter 1, before reading on.
        NovelPage.click(host, R.id.fiction_bookmark);
        // Twelve chapters go past the point where the prompt would show.
        for (int n = 2; n <= 12; n++) {
            NovelPage.readOn(host, n, false);
        }

        assertNull(prompt());
        // One bookmark only, moved forward to chapter 12 and given its title.
        assertEquals(1, bookmarks().size());
        assertEquals(NovelPage.url(12), bookmarks().get(0).getUrl());
        assertEquals("第12章 - 书名", bookmarks().get(0).getTitle());
    }
}
