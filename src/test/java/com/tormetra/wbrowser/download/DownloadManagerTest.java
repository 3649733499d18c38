/*
 * Drives the download screen end to end under Robolectric. Each test downloads files from the stub
 * site held by Downloads, opens the screen through the more menu, and acts on rows of its lists.
 * It then checks the views, the app's database records and the saved files. setUp runs in a fixed
 * order: the site and its served names first, then mounted storage, then the download service,
 * then the browser, because the tests tap links in the browser's WebView. tearDown releases any
 * held response before stopping the server.
 */
package com.tormetra.wbrowser.download;

import static com.tormetra.wbrowser.download.Downloads.finished;
import static com.tormetra.wbrowser.download.Downloads.saved;
import static com.tormetra.wbrowser.download.Downloads.unfinished;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.DownloadDetailActivity;
import com.tormetra.wbrowser.R;

import java.nio.file.Files;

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

    /**
     * A new AppHost for each test, because JUnit builds a fresh test instance for every test
     * method; it runs the activities, the clock and the network here.
     */
    private final AppHost host = new AppHost();
    private Downloads site;

    @Before
    public void setUp() throws Exception {
        // Every name this class downloads is served from the start except late.zip, which
        // aFailedDownloadIsRetriedFromTheList serves only after its first attempt has failed.
        site = new Downloads(host, "notes.txt", "song.mp3", "report.zip", "held.zip", "old.zip", "old.txt", "gone.zip");
        // The storage state is set before the service and the browser start, so it already reads
        // as mounted when they come up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host is told to run DownloadService before startBrowser, so the service is available
        // from the browser's start.
        AppHost.serve(DownloadService.class);
        host.startBrowser();
    }

    @After
    public void tearDown() {
        // hold(false) returns the server itself, so a response left held by a running-download
        // test is released, and then the server stops.
        site.server.hold(false).stop();
    }

    @Test
    public void categoriesCountTheFinishedFilesAndOpenThem() {
        // The download completes before the screen opens, so song.mp3 is counted among the
        // finished files.
        site.download("song.mp3");
        site.openDownloads();

        // The audio category row is found by its label; with only song.mp3 finished, its count
        // reads 1项.
        View audio = site.row(R.id.downloads_categories_rv, R.id.file_type_name, "音频");
        assertEquals("1项", ((TextView) audio.findViewById(R.id.file_type_count)).getText().toString());
        audio.performClick();
        // follow lets the activity started by the click become host.top() before the detail screen
        // is checked.
        host.follow();
        assertTrue(host.top() instanceof DownloadDetailActivity);
        ListView files = host.top().findViewById(R.id.download_detail_list);
        assertEquals(1, files.getCount());
        // The row view passed to the item click is built from the adapter for position 0.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);

        // lastStarted drains the queue of started activities, so the intent checked is the open
        // request made by this tap, carrying the file's Uri and the audio/mpeg type.
        Intent open = Downloads.lastStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved("song.mp3")), open.getData());
        assertEquals("audio/mpeg", open.getType());

        // A long press on the same row asks to delete it; confirming removes the list entry, the
        // file on disk and the finished record together.
        files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(0, null, files), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(0, files.getCount());
        assertFalse(saved("song.mp3").exists());
        assertNull(finished("song.mp3"));
    }

    @Test
    public void finishedFileOpensAndAMissingOneIsDownloadedAgain() {
        site.download("notes.txt");
        site.download("report.zip");
        site.openDownloads();

        // notes.txt is still on disk, so tapping its row opens it directly with the type
        // text/plain.
        site.row(R.id.downloads_finished_rv, R.id.tv_title, "notes.txt").performClick();
        Intent open = Downloads.lastStarted();
        assertEquals(Uri.fromFile(saved("notes.txt")), open.getData());
        assertEquals("text/plain", open.getType());

        // The file is deleted while its finished record stays, so the row points at a missing
        // file. The tap then shows a dialog whose tv_bykh button downloads it again, and the wait
        // needs both the file and a finished record back.
        assertTrue(saved("report.zip").delete());
        site.row(R.id.downloads_finished_rv, R.id.tv_title, "report.zip").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bykh).performClick();
        host.waitUntil(() -> saved("report.zip").exists() && finished("report.zip") != null, 10000);
        assertNotNull(site.row(R.id.downloads_finished_rv, R.id.tv_title, "report.zip"));
    }

    @Test
    public void runningDownloadShowsProgressAndPausesAndResumes() throws Exception {
        // Holding the server keeps the response for held.zip open, so the download stays
        // unfinished. The condition downloadSize > 0 ensures the progress bar has something to
        // show.
        site.server.hold(true);
        site.tapLink("held.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("held.zip") != null && unfinished("held.zip").downloadSize > 0, 10000);
        site.openDownloads();

        View running = site.row(R.id.downloads_running_rv, R.id.tv_title, "held.zip");
        // The bar's maximum is the full length, 100 × 1024 = 102400 bytes, so progress is counted
        // in bytes.
        assertEquals(site.bytes.length, ((ProgressBar) running.findViewById(R.id.progress)).getMax());
        assertTrue(((ProgressBar) running.findViewById(R.id.progress)).getProgress() > 0);

        // Tapping action_layout on a running row pauses it; the same tap on a paused row resumes
        // it further down.
        running.findViewById(R.id.action_layout).performClick();
        host.waitUntil(() -> unfinished("held.zip").state == DownloadManager.STATE_PAUSED, 10000);
        assertEquals("已暂停", ((TextView) site.row(R.id.downloads_running_rv, R.id.tv_title, "held.zip")
                .findViewById(R.id.tv_status)).getText().toString());

        // Wi-Fi resumes what the network paused, not what the user paused.
        site.settle();
        // After settle, the app acts on this Wi-Fi change. The state is still paused after 500 ms
        // and the server has seen only one request, which shows the user's pause held.
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitFor(500);
        assertEquals(DownloadManager.STATE_PAUSED, unfinished("held.zip").state);
        assertEquals(1, site.server.requests().size());

        // The hold is released before resuming, so the next request completes and the row moves
        // from the running list to the finished one with the served bytes intact.
        site.server.hold(false);
        site.row(R.id.downloads_running_rv, R.id.tv_title, "held.zip").findViewById(R.id.action_layout).performClick();
        host.waitUntil(() -> finished("held.zip") != null, 10000);
        assertNull(site.row(R.id.downloads_running_rv, R.id.tv_title, "held.zip"));
        assertNotNull(site.row(R.id.downloads_finished_rv, R.id.tv_title, "held.zip"));
        assertArrayEquals(site.bytes, Files.readAllBytes(saved("held.zip").toPath()));
    }

    @Test
    public void selectAllDeletesTheFinishedFilesAfterConfirming() throws Exception {
        site.download("old.zip");
        site.download("old.txt");
        site.openDownloads();

        // A long press on a finished row enters edit mode, which the visible edit bar shows.
        site.row(R.id.downloads_finished_rv, R.id.tv_title, "old.zip").performLongClick();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.downloads_edit_bar).getVisibility());
        host.tap("downloads_select_all");
        host.tap("downloads_edit_delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // The worker deletes the files; the rows leave the list only on the UI thread, with the view.
        RecyclerView list = host.top().findViewById(R.id.downloads_finished_rv);
        // Polls every 20 ms for up to 500 rounds (about 10 s) until both files are gone, then
        // waits 200 ms more. At that moment the RecyclerView's children must match its adapter's
        // item count.
        for (int i = 0; i < 500 && (saved("old.zip").exists() || saved("old.txt").exists()); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());

        // Waits for both finished records to vanish, then 100 ms for the UI thread, before
        // checking the empty list and the hidden edit bar.
        host.waitUntil(() -> finished("old.zip") == null && finished("old.txt") == null, 10000);
        host.waitFor(100);
        assertFalse(saved("old.zip").exists());
        assertFalse(saved("old.txt").exists());
        assertEquals(0, ((RecyclerView) host.top().findViewById(R.id.downloads_finished_rv)).getChildCount());
        assertEquals(View.GONE, host.top().findViewById(R.id.downloads_edit_bar).getVisibility());
    }

    @Test
    public void aSelectedRunningDownloadIsDeletedAfterConfirming() throws Exception {
        // As in the pause test, the held response keeps gone.zip running with some bytes received.
        site.server.hold(true);
        site.tapLink("gone.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("gone.zip") != null && unfinished("gone.zip").downloadSize > 0, 10000);
        site.openDownloads();

        // The long press goes on content_layout, because action_layout on the same row pauses or
        // resumes the download.
        site.row(R.id.downloads_running_rv, R.id.tv_title, "gone.zip").findViewById(R.id.content_layout).performLongClick();
        // There is no select-all here: delete acts on the one long-pressed row.
        host.tap("downloads_edit_delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        RecyclerView list = host.top().findViewById(R.id.downloads_running_rv);
        // The same 10 s poll, this time on the unfinished record, followed by the same check of
        // children against the item count; the row must be gone.
        for (int i = 0; i < 500 && unfinished("gone.zip") != null; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
        assertNull(site.row(R.id.downloads_running_rv, R.id.tv_title, "gone.zip"));
    }

    @Test
    public void aFailedDownloadIsRetriedFromTheList() throws Exception {
        // late.zip is not served yet, so the first request fails and the record reaches
        // STATE_FAILED.
        site.tapLink("late.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("late.zip") != null && unfinished("late.zip").state == DownloadManager.STATE_FAILED, 10000);
        site.openDownloads();

        // Serving the file now lets the retry from action_layout finish with the full 102400
        // bytes.
        site.serve("late.zip");
        site.row(R.id.downloads_running_rv, R.id.tv_title, "late.zip").findViewById(R.id.action_layout).performClick();
        host.waitUntil(() -> finished("late.zip") != null, 10000);
        assertArrayEquals(site.bytes, Files.readAllBytes(saved("late.zip").toPath()));
    }
}
