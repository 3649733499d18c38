package com.tormetra.wbrowser.download;

import static com.tormetra.wbrowser.download.Downloads.finished;
import static com.tormetra.wbrowser.download.Downloads.saved;
import static com.tormetra.wbrowser.download.Downloads.unfinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.DownloadDetailActivity;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BottomMoreMenuBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The download screen, opened from the browser's more menu. Records outlive a test, so each test has its own files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final AppHost host = new AppHost();
    private Downloads site;

    @Before
    public void setUp() throws Exception {
        site = new Downloads(host, "notes.txt", "song.mp3", "report.zip", "held.zip", "old.zip", "old.txt");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.serve(DownloadService.class);
        host.startBrowser();
    }

    @After
    public void tearDown() {
        site.server.hold(false).stop();
    }

    /** The more menu (the controller's: the last one in the bottom menu container), its "downloads" entry. */
    private void openDownloads() {
        host.tap("fifth_button");
        host.waitFor(400);
        ViewGroup box = host.top().findViewById(R.id.bottom_menu_container);
        BottomMoreMenuBar menu = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BottomMoreMenuBar) {
                menu = (BottomMoreMenuBar) box.getChildAt(i);
            }
        }
        GridView grid = (GridView) ((ViewGroup) menu.findViewById(R.id.menu_grid_pager)).getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        host.waitFor(100);
        assertTrue(host.top() instanceof DownloadManagerActivity);
    }

    /** The row of the list showing the text in the given view, or null. */
    private View row(int list, int textId, String text) {
        host.waitFor(100);
        RecyclerView rows = host.top().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(textId);
            if (text.equals(view.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The activity the app asked the system to start last. */
    private static Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void categoriesCountTheFinishedFilesAndOpenThem() {
        site.download("song.mp3");
        openDownloads();

        View audio = row(R.id.downloads_categories_rv, R.id.file_type_name, "音频");
        assertEquals("1项", ((TextView) audio.findViewById(R.id.file_type_count)).getText().toString());
        audio.performClick();
        host.follow();
        assertTrue(host.top() instanceof DownloadDetailActivity);
        ListView files = host.top().findViewById(R.id.download_detail_list);
        assertEquals(1, files.getCount());
        lastStarted();
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);

        Intent open = lastStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved("song.mp3")), open.getData());
        assertEquals("audio/mpeg", open.getType());
    }

    @Test
    public void finishedFileOpensAndAMissingOneIsDownloadedAgain() {
        site.download("notes.txt");
        site.download("report.zip");
        openDownloads();

        lastStarted();
        row(R.id.downloads_finished_rv, R.id.tv_title, "notes.txt").performClick();
        Intent open = lastStarted();
        assertEquals(Uri.fromFile(saved("notes.txt")), open.getData());
        assertEquals("text/plain", open.getType());

        assertTrue(saved("report.zip").delete());
        row(R.id.downloads_finished_rv, R.id.tv_title, "report.zip").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bykh).performClick();
        host.waitUntil(() -> saved("report.zip").exists() && finished("report.zip") != null, 10000);
        assertNotNull(row(R.id.downloads_finished_rv, R.id.tv_title, "report.zip"));
    }

    @Test
    public void runningDownloadShowsProgressAndPausesAndResumes() throws Exception {
        site.server.hold(true);
        site.tapLink("held.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("held.zip") != null && unfinished("held.zip").downloadSize > 0, 10000);
        openDownloads();

        View running = row(R.id.downloads_running_rv, R.id.tv_title, "held.zip");
        assertEquals(site.bytes.length, ((android.widget.ProgressBar) running.findViewById(R.id.progress)).getMax());
        assertTrue(((android.widget.ProgressBar) running.findViewById(R.id.progress)).getProgress() > 0);

        running.findViewById(R.id.action_layout).performClick();
        host.waitUntil(() -> unfinished("held.zip").state == DownloadManager.STATE_PAUSED, 10000);
        assertEquals("已暂停", ((TextView) row(R.id.downloads_running_rv, R.id.tv_title, "held.zip")
                .findViewById(R.id.tv_status)).getText().toString());

        site.server.hold(false);
        row(R.id.downloads_running_rv, R.id.tv_title, "held.zip").findViewById(R.id.action_layout).performClick();
        host.waitUntil(() -> finished("held.zip") != null, 10000);
        assertNull(row(R.id.downloads_running_rv, R.id.tv_title, "held.zip"));
        assertNotNull(row(R.id.downloads_finished_rv, R.id.tv_title, "held.zip"));
        assertTrue(java.util.Arrays.equals(site.bytes, java.nio.file.Files.readAllBytes(saved("held.zip").toPath())));
    }

    @Test
    public void selectAllDeletesTheFinishedFilesAfterConfirming() {
        site.download("old.zip");
        site.download("old.txt");
        openDownloads();

        row(R.id.downloads_finished_rv, R.id.tv_title, "old.zip").performLongClick();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.downloads_edit_bar).getVisibility());
        host.tap("downloads_select_all");
        host.tap("downloads_edit_delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();

        host.waitUntil(() -> finished("old.zip") == null && finished("old.txt") == null, 10000);
        host.waitFor(100);
        assertFalse(saved("old.zip").exists());
        assertFalse(saved("old.txt").exists());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.downloads_empty).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.downloads_edit_bar).getVisibility());
    }
}
