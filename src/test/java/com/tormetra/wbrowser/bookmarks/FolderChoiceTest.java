/*
 * Tests of AddFavoriteActivity's folder choice and its checks, each starting the screen directly
 * with intent extras instead of going through the browser. Data is set up through
 * DownloadViewHolder and LabelDao over the shared DatabaseManager database, and results are read
 * back from the same stores. The screen gets either an entity or a title and url, together with a
 * "collecttype" and a "parentfileid". The checked and path helpers read the folder list's checked
 * rows and the path strip, so each step can be compared with what a user sees.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.wbrowser.AddFavoriteActivity;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.database.LabelDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The add/edit bookmark screen as the browser, the bookmark list and a folder's screen start it. */
@RunWith(RobolectricTestRunner.class)
public class FolderChoiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host and screens do not
     * carry over.
     */
    private final AppHost host = new AppHost();

    /**
     * A fresh DAO per call over the singleton database, so it always reads the current rows.
     */
    private DownloadViewHolder store() {
        return new DownloadViewHolder(DatabaseManager.getInstance().getDatabase(), AppHost.app());
    }

    private LabelDao labels() {
        return new LabelDao(DatabaseManager.getInstance().getDatabase(), AppHost.app());
    }

    /**
     * Starts the screen on an existing entity with collecttype 1 and the folder it came from. For
     * a stored bookmark the title is "编辑书签"; for a history row it is "添加书签", as the tests below
     * show.
     */
    private Activity edit(UrlEntity entity, long folderId) {
        Intent intent = new Intent(AppHost.app(), AddFavoriteActivity.class);
        intent.putExtra("UrlEntity", entity);
        intent.putExtra("collecttype", 1);
        intent.putExtra("parentfileid", folderId);
        return host.start(intent);
    }

    /** Folder names in the list with a check, the chosen one's path below. */
    private List<String> checked(Activity screen) {
        // Screens.list lays the list out first, so its rows exist as children for getChildAt.
        RecyclerView folders = Screens.list(screen.getWindow().getDecorView(), R.id.add_favorite_folders);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (folders.getChildAt(i).findViewById(R.id.folder_check).getVisibility() == View.VISIBLE) {
                names.add(((TextView) folders.getChildAt(i).findViewById(R.id.folder_title)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The path strip's titles from the root to the chosen folder. Path rows have one text, so the
     * same id also serves as the fallback.
     */
    private List<String> path(Activity screen) {
        return Screens.titles(Screens.list(screen.getWindow().getDecorView(), R.id.add_favorite_path),
                R.id.folder_bottom_title, R.id.folder_bottom_title);
    }

    @Test
    public void bookmarkEditedInItsFolderMovesToTheFolderChosen() {
        // "Old" holds the bookmark being edited; "New" is only a target to pick.
        UrlEntity folder = store().addFolder("Old");
        store().addFolder("New");
        UrlEntity page = new UrlEntity();
        page.setTitle("Page");
        page.setUrl("http://page.example/");
        store().addBookmark(page, folder.getId());
        // Read back so the entity carries its stored id, which the move must keep.
        UrlEntity stored = labels().queryBookmarks(folder.getId()).get(0);

        Activity screen = edit(stored, folder.getId());
        // Opened from the folder that holds it, the screen starts with that folder checked and the
        // path root then "Old".
        assertEquals("编辑书签", ((TextView) screen.findViewById(R.id.add_favorite_title)).getText().toString());
        assertEquals(Collections.singletonList("Old"), checked(screen));
        assertEquals(Arrays.asList("收藏", "Old"), path(screen));

        // Tapping a folder moves the single check; tapping "收藏" picks the top level, whose path is
        // just the root.
        Screens.tapText(host, "New");
        assertEquals(Collections.singletonList("New"), checked(screen));
        Screens.tapText(host, "收藏");
        assertEquals(Collections.singletonList("收藏"), checked(screen));
        assertEquals(Collections.singletonList("收藏"), path(screen));
        host.tap("add_favorite_save");

        // Saving moves the bookmark rather than copying it: the old folder is empty, and folder 0
        // holds a row with the same id and title.
        assertTrue(screen.isFinishing());
        assertTrue(labels().queryBookmarks(folder.getId()).isEmpty());
        UrlEntity moved = labels().queryBookmarks(0).get(0);
        assertEquals(stored.getId(), moved.getId());
        assertEquals("Page", moved.getTitle());
    }

    /** A history row handed in for editing, with a folder that is gone, becomes a new top-level bookmark. */
    @Test
    public void historyEntryWithAGoneFolderIsAddedAtTheTopLevel() {
        UrlEntity visit = new UrlEntity();
        visit.setUrl("http://seen.example/");
        visit.setTitle("Seen");
        visit.setType(1);
        visit.setTimestamp(System.currentTimeMillis());
        labels().addHistory(visit, false);
        // Read back so the entity carries a stored id, as a screen handing in a history row would.
        UrlEntity history = labels().queryHistory().get(0);

        // No folder with id 9999 exists here, so the screen falls back to "收藏", shown checked
        // below.
        Activity screen = edit(history, 9999L);
        assertEquals("添加书签", ((TextView) screen.findViewById(R.id.add_favorite_title)).getText().toString());
        assertEquals(Collections.singletonList("收藏"), checked(screen));
        host.tap("add_favorite_save");

        assertEquals("Seen", labels().queryBookmarks(0).get(0).getTitle());
        // The history row itself stays; saving adds a bookmark beside it.
        assertEquals("http://seen.example/", labels().queryHistory().get(0).getUrl());
    }

    /** An empty title and a folder name already in use are refused. */
    @Test
    public void emptyTitleAndTakenFolderNameAreRefused() {
        store().addFolder("Taken");
        Intent intent = new Intent(AppHost.app(), AddFavoriteActivity.class);
        // Started with collecttype 2 and plain title and url extras instead of an entity; the
        // empty title is what gets refused below.
        intent.putExtra("collecttype", 2);
        intent.putExtra("title", "");
        intent.putExtra("url", "http://untitled.example/");
        intent.putExtra("parentfileid", 0);
        Activity screen = host.start(intent);
        // The count is taken after the screen starts, so only the dialog's effect is measured.
        int folders = store().getFolders().size();

        host.tap("add_favorite_new_folder");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        // A name already in use is refused with a toast, and no folder is added.
        assertEquals(AppHost.app().getString(R.string.enter_title_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(folders, store().getFolders().size());

        host.tap("add_favorite_save");
        // The empty title blocks saving: a toast shows, the screen stays open, and no stored
        // bookmark has the url.
        assertEquals(AppHost.app().getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        for (UrlEntity bookmark : store().getBookmarks()) {
            assertFalse("http://untitled.example/".equals(bookmark.getUrl()));
        }
    }
}
