/*
 * Opens the reader's menu dialog in two ways, a tap on the reader's top icon and the back key, and
 * checks its bookmark and share actions. menu() returns the ReaderMenuDialog that Robolectric
 * recorded and that is still showing, so null means it has closed. Bookmarking is checked through
 * the toast and a BookmarkDao lookup. Sharing is checked through the chooser intent the host
 * captured, after which the reader gives way to the flipper view and stops taking volume keys.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;

import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.publiccode.view.ReaderMenuDialog;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, job 6: the reader menu (ReaderMenuDialog) with its bookmark and share actions. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

    private static Dialog menu() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were dismissed since, hence the isShowing
            // check.
            if (dialog instanceof ReaderMenuDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theMenuBookmarksTheBookAndSharesThePage() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);

        // The menu icon at the reader's top shows whole and takes a finger's tap where it shows.
        View icon = browser.findViewById(R.id.fiction_night_switch);
        Rect shown = new Rect();
        assertTrue(icon.getGlobalVisibleRect(shown));
        // A visible rect as tall as the icon means the top edge of the screen does not clip any
        // part of it.
        assertEquals(icon.getHeight(), shown.height());
        // The tap is dispatched from the decor view at the icon's visible centre. It reaches the
        // icon only if nothing above it in the hierarchy takes the touch first.
        NovelPage.tap(host, browser.getWindow().getDecorView(), shown.exactCenterX(), shown.exactCenterY());
        menu().findViewById(R.id.reader_menu_bookmark).performClick();
        host.waitFor(100);
        assertEquals(null, menu());
        assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());
        // The bookmark is stored under the contents URL (TOC), not under the chapter's URL.
        assertTrue(new BookmarkDao(DatabaseHelper.getInstance(browser).getDatabase(), browser).exists(NovelPage.TOC));

        // The back key in the reader opens the same menu.
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        host.waitFor(100);
        menu().findViewById(R.id.reader_menu_share).performClick();
        host.waitFor(100);
        // The last intent the host saw is the chooser, whose EXTRA_INTENT is the share intent
        // carrying chapter 1's URL as its text.
        Intent chooser = host.sentOut().get(host.sentOut().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(NovelPage.url(1), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, browser.findViewById(R.id.fiction_content_layout).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.fiction_flipper_container).getVisibility());
        // false means the reader no longer consumes the volume key once it has been replaced by
        // the flipper view.
        assertFalse(browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
