/*
 * End-to-end test of the bookmark tab's edit mode. Through the UI it makes two top-level bookmarks
 * and one folder, the folder being created while a third page is bookmarked. It then renames the
 * folder, drags it one row down and deletes everything, checking each step against the rows shown.
 * At the end it checks the store read back through DownloadViewHolder. Reopening the tab between
 * steps proves that the new order was saved, not only drawn.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.fragment.BookmarkFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkEditTest {

    /**
     * In edit mode a folder is renamed (not to a name in use), a folder is dragged down a row (and stays there), and
     * select all deletes every bookmark, the folder's own ones too.
     */
    @Test
    public void renameReorderAndDeleteAllInEditMode() {
        AppHost host = new AppHost();
        host.startBrowser();
        // Screens.bookmark saves into the folder the add screen shows, which here is the top
        // level.
        Screens.bookmark(host, "http://a.example/", "A");
        Screens.bookmark(host, "http://b.example/", "B");
        Screens.visit(host, "http://d.example/", "D");
        host.tap("btn_more_menu");
        host.tap("menu_page_action");
        host.tap("add_favorite_new_folder");
        AlertDialog folderDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) folderDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Old");
        folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        host.tap("add_favorite_save");

        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        View page = Screens.page(host, BookmarkFragment.class);
        // Newest first: the folder made last leads, then B, then A.
        assertEquals(Arrays.asList("Old", "B", "A"), Screens.rows(page));

        // "编辑" enters edit mode, where each row shows the change-more control used next.
        Screens.tapText(host, "编辑");
        Screens.row(page, 0).findViewById(R.id.item_fragment_listview_item_changemore).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dialog_input)).setText("B");
        rename.findViewById(R.id.delete_dialog_confirm_btn).performClick();
        assertEquals(AppHost.app().getString(R.string.enter_title_exists), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.rename_dialog_input)).setText("Work");
        rename.findViewById(R.id.delete_dialog_confirm_btn).performClick();
        assertEquals(Arrays.asList("Work", "B", "A"), Screens.rows(page));

        // Row 0 is dragged by its handle down to row 1; Screens.list lays the rows out first, as
        // drag needs.
        Screens.drag(Screens.list(page, R.id.url_list_recycler), R.id.item_fragment_listview_item_more, 0, 1);
        // waitFor gives the drop's animation and the saving of the new order time to finish before
        // the rows are read.
        host.waitFor(1000);
        assertEquals(Arrays.asList("B", "Work", "A"), Screens.rows(page));
        // Leaving and reopening the tab rebuilds the list, so the order checked next is the one
        // that was kept.
        host.tap("bookmark_history_back");
        host.tap("btn_more_menu");
        host.tap("menu_bookmarks");
        page = Screens.page(host, BookmarkFragment.class);
        assertEquals(Arrays.asList("B", "Work", "A"), Screens.rows(page));

        Screens.tapText(host, "编辑");
        Screens.tapText(host, "全选");
        Screens.tapText(host, "删除");
        // Confirm answers the delete prompt with its positive button.
        Screens.confirm(host);
        assertEquals(View.VISIBLE, page.findViewById(R.id.url_list_empty).getVisibility());
        // The empty store is checked as well as the empty-state view.
        assertTrue(new DownloadViewHolder(DatabaseManager.getInstance().getDatabase(), host.top()).getBookmarks().isEmpty());
    }
}
