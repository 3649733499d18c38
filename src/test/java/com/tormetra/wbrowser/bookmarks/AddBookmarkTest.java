/*
 * End-to-end test of saving the current page as a bookmark in a folder made on the spot, then
 * opening it from the bookmark tab. The browser's more menu starts AddFavoriteActivity prefilled
 * from the visited page, and the new-folder dialog adds a folder and selects it. Saving returns to
 * the browser. In the bookmark tab the folder row leads to FolderDetailActivity, whose only row
 * reloads the page in the same BrowserActivity. AppHost taps and Screens helpers drive every step,
 * and follow runs queued work between them.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.wbrowser.AddFavoriteActivity;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.FolderDetailActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.fragment.BookmarkFragment;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddBookmarkTest {

    /**
     * The more menu's add action bookmarks the page into a new folder; the folder shows in the
     * bookmark tab, and its bookmark opens in the browser.
     */
    @Test
    public void addPageToNewFolderThenOpenItFromTheBookmarkTab() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        // The visit gives the page a title, so the add screen has a name to prefill.
        Screens.visit(host, "http://news.example/a", "News A");
        host.tap("btn_more_menu");
        host.tap("menu_page_action");
        AddFavoriteActivity add = (AddFavoriteActivity) host.top();
        assertEquals("News A", ((EditText) add.findViewById(R.id.add_favorite_name)).getText().toString());
        assertEquals("http://news.example/a", ((EditText) add.findViewById(R.id.add_favorite_url)).getText().toString());

        host.tap("add_favorite_new_folder");
        // The name field is the only child of the dialog's custom frame, and the positive button
        // creates the folder.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Reading");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // follow lets the folder list rebuild before its rows are read.
        host.follow();
        RecyclerView folders = Screens.list(add.getWindow().getDecorView(), R.id.add_favorite_folders);
        // The new folder at row 1 is checked and the top-level row 0 is not, so a folder just made
        // becomes the choice.
        assertEquals(View.VISIBLE, folders.getChildAt(1).findViewById(R.id.folder_check).getVisibility());
        assertEquals(View.GONE, folders.getChildAt(0).findViewById(R.id.folder_check).getVisibility());
        // The path strip shows the root "收藏" and then the chosen folder; the same id is passed
        // twice because path rows have only one text.
        assertEquals(Arrays.asList("收藏", "Reading"), Screens.titles(
                Screens.list(add.getWindow().getDecorView(), R.id.add_favorite_path), R.id.folder_bottom_title, R.id.folder_bottom_title));
        host.tap("add_favorite_save");
        // Saving shows the added toast and finishes the add screen, leaving the browser on top.
        assertEquals(AppHost.app().getString(R.string.bookmarks_added), ShadowToast.getTextOfLatestToast());
        assertSame(browser, host.top());

        // Moving to another page first means the later load of page a can only come from the
        // bookmark.
        Screens.visit(host, "http://news.example/b", "News B");
        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        View page = Screens.page(host, BookmarkFragment.class);
        // Only the folder shows at the top level, because the bookmark was saved inside it.
        assertEquals(Collections.singletonList("Reading"), Screens.rows(page));
        Screens.row(page, 0).findViewById(R.id.item_fragment_listview_item_rlyout).performClick();
        host.follow();
        FolderDetailActivity folder = (FolderDetailActivity) host.top();
        RecyclerView list = Screens.list(folder.getWindow().getDecorView(), R.id.folder_detail_list);
        // The folder holds just the one bookmark.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        host.follow();
        assertSame(browser, host.top());
        assertEquals("http://news.example/a", shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl());
    }
}
