/*
 * Test helper shared by the download tests. It serves one fixed 100 KB file from a StubServer
 * under each name it is given, and it acts out a download-link tap through the WebView's download
 * listener. It reads the app's own download database to find a file's unfinished or finished
 * record. Tests build it in setUp, call tapLink or download, then wait on unfinished, finished and
 * saved. row, openDownloads and lastStarted inspect the download screen and the intents the app
 * started.
 */
package com.tormetra.wbrowser.download;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tc.lib.entity.DownloadEntity;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.DownloadManagerActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.MoreMenuTest;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.robolectric.shadows.ShadowDialog;

/** The web site with files to download, the page's part (a tapped link) and what the app recorded. */
class Downloads {

    final StubServer server;
    /**
     * 100 × 1024 = 102400 bytes; every served name returns these bytes, so every saved file is
     * compared against this array.
     */
    final byte[] bytes = new byte[100 * 1024];
    private final AppHost host;
    private final File served;

    /** Serves the same 100 KB under /files/<name> for each name. */
    Downloads(AppHost host, String... names) throws IOException {
        this.host = host;
        // The fixed seed gives the same bytes in every run.
        new Random(7).nextBytes(bytes);
        // Written once to a temp file, which every served path points at.
        served = File.createTempFile("served", ".bin");
        Files.write(served.toPath(), bytes);
        server = StubServer.start();
        for (String name : names) {
            serve(name);
        }
    }

    void serve(String name) {
        // Tests also call this to serve a name later, after a first attempt has failed.
        server.putFile("/files/" + name, served);
    }

    /** The page's link to the file is tapped: the app's download listener on the tab's WebView; the dialog it shows. */
    Dialog tapLink(String name) {
        BrowserWebView webView = host.find(BrowserWebView.class);
        // Passes bytes.length as the content length, which is the size the app's dialog shows; the
        // user agent and the mime type are fixed.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + "/files/" + name, "Mozilla/5.0", null,
                "application/octet-stream", bytes.length);
        // follow lets the dialog come up, so getLatestDialog returns the one this tap opened.
        host.follow();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the link and "download now", and waits till the file is downloaded. */
    void download(String name) {
        tapLink(name).findViewById(R.id.dialog_download_now).performClick();
        // Waits up to 10 s for a finished record of the name.
        host.waitUntil(() -> finished(name) != null, 10000);
    }

    static File saved(String name) {
        // The saved file's path: storage root, app dir, download dir, then the name; tests read
        // and delete files here.
        return new File(AppFlags.storageRoot + AppFlags.appDir + "/" + AppFlags.downloadDir + "/" + name);
    }

    private static DownloadEntity find(List<DownloadEntity> entities, String name) {
        for (DownloadEntity entity : entities) {
            // Matches the exact file name and returns the first match, or null if no entity has
            // that name.
            if (name.equals(entity.FileName)) {
                return entity;
            }
        }
        return null;
    }

    static CacheInitializer records() {
        // A new reader over the app's database on each call, so every check sees the current rows.
        return new CacheInitializer(DownloadDbHelper.getInstance(AppHost.app()).getDatabase(), AppHost.app());
    }

    /** The app's record of the file's unfinished download, or null. */
    static DownloadEntity unfinished(String name) {
        return find(records().getDownloads(3), name);
    }

    /** The app's record of the file's finished download, or null. */
    static DownloadEntity finished(String name) {
        return find(records().getDownloads(0), name);
    }

    /** The app heeds network changes only 3 s (wall clock) after its download service connected. */
    void settle() {
        // Waits at most 5 s. If the service connected 1 s ago, this returns after about 2 s.
        host.waitUntil(() -> System.currentTimeMillis() - AppFlags.downloadInitTime >= 3000, 5000);
    }

    /** The more menu's "downloads" entry. */
    void openDownloads() {
        MoreMenuTest.tapItem(host, 7);
        // The assertion ensures later row lookups search the download screen, not the browser.
        assertTrue(host.top() instanceof DownloadManagerActivity);
    }

    /** The row of the list showing the text in the given view, or null. */
    View row(int list, int textId, String text) {
        // Waits 100 ms first so pending updates reach the list. Only rows laid out as children are
        // searched, so a row that is not laid out yields null.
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

    /** The activity the app asked the system to start last (the list comes newest first); forgets the others. */
    static Intent lastStarted() {
        Intent last = shadowOf(AppHost.app()).getNextStartedActivity();
        // Each call removes one entry, so the body is empty; the loop drains the rest so a later
        // call sees only newer starts.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // older ones
        }
        return last;
    }
}
