/*
 * Tests what follows a tap on a download link in the browser: the download dialog, the download
 * itself, a repeat of a finished file, waiting for Wi-Fi, pausing when Wi-Fi or storage is lost,
 * and an APK already on disk. Each test goes through Downloads.tapLink and the dialog it returns.
 * It then waits on the app's database records and compares the saved file with the served bytes.
 * Tests that change the network call settle first, so the app acts on the change.
 */
package com.tormetra.wbrowser.download;

import static com.tormetra.wbrowser.download.Downloads.finished;
import static com.tormetra.wbrowser.download.Downloads.saved;
import static com.tormetra.wbrowser.download.Downloads.unfinished;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.AppFlags;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A downloadable link tapped in the browser. Records outlive a test, so each test has its own file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final AppHost host = new AppHost();
    private Downloads site;

    @Before
    public void setUp() throws Exception {
        // One served name for each test that downloads; wbrowser.apk is never served, and its test
        // checks that no request is made.
        site = new Downloads(host, "report.zip", "again.zip", "later.zip", "held.zip", "card.zip");
        AppHost.serve(DownloadService.class);
        host.startBrowser();
    }

    @After
    public void tearDown() {
        // Releases any held response, then stops the server.
        site.server.hold(false).stop();
    }

    @Test
    public void downloadNowSavesTheWholeFileAndRecordsIt() throws Exception {
        // The more-menu button is hidden before any download; this is the baseline for the check
        // after the download.
        assertEquals(View.GONE, host.top().findViewById(R.id.btn_more_menu).getVisibility());
        Dialog dialog = site.tapLink("report.zip");
        assertEquals("report.zip", ((TextView) dialog.findViewById(R.id.dialog_download_filename)).getText().toString());
        // The size shown comes from the content length tapLink passes, bytes.length = 102400 = 100
        // × 1024, displayed as 100.00KB.
        assertEquals("100.00KB", ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());

        dialog.findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> finished("report.zip") != null, 10000);

        // The saved file must equal the served bytes exactly.
        assertArrayEquals(site.bytes, Files.readAllBytes(saved("report.zip").toPath()));
        // The menu button tells of the new download.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.btn_more_menu).getVisibility());
    }

    @Test
    public void aFileDownloadedBeforeIsDownloadedAgainWhenTheUserSaysSo() throws Exception {
        // The first download leaves a finished record and one request on the server.
        site.download("again.zip");

        // Tapping download now again for the same name shows an AlertDialog with the hwz_cfinfo
        // message and sends no request yet.
        site.tapLink("again.zip").findViewById(R.id.dialog_download_now).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.hwz_cfinfo), shadowOf(again).getMessage().toString());
        assertEquals(1, site.server.requests().size());
        // Here the negative button is the one that downloads again, giving the second request and
        // a fresh finished record.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> site.server.requests().size() == 2 && finished("again.zip") != null, 10000);

        assertArrayEquals(site.bytes, Files.readAllBytes(saved("again.zip").toPath()));
    }

    @Test
    public void downloadOnWifiWaitsForWifi() throws Exception {
        // The Wi-Fi choice only creates the task: after 5 s the server has seen no request and no
        // file has been saved.
        site.tapLink("later.zip").findViewById(R.id.dialog_download_now_wifi).performClick();
        assertEquals("下载任务已创建，将在接入WIFI后下载", ShadowToast.getTextOfLatestToast());
        host.waitFor(5000);
        assertTrue(site.server.requests().isEmpty());
        assertFalse(saved("later.zip").exists());

        // settle comes before the switch to Wi-Fi so the app acts on it, and the waiting download
        // starts.
        site.settle();
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitUntil(() -> finished("later.zip") != null, 10000);

        assertArrayEquals(site.bytes, Files.readAllBytes(saved("later.zip").toPath()));
    }

    @Test
    public void losingWifiPausesTheDownloadAndWifiResumesIt() throws Exception {
        // Wi-Fi is set after settling so the download starts on Wi-Fi; the held response then
        // keeps it in STATE_DOWNLOADING.
        site.settle();
        host.network(ConnectivityManager.TYPE_WIFI);
        site.server.hold(true);
        site.tapLink("held.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("held.zip") != null && unfinished("held.zip").state == DownloadManager.STATE_DOWNLOADING, 10000);

        // Switching to mobile pauses the download with a toast. After the hold is released, Wi-Fi
        // resumes it with a second request, two in all, and the file still matches.
        host.network(ConnectivityManager.TYPE_MOBILE);
        host.waitUntil(() -> unfinished("held.zip").state == DownloadManager.STATE_PAUSED, 10000);
        assertEquals("WIFI关闭，已暂停下载", ShadowToast.getTextOfLatestToast());

        site.server.hold(false);
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitUntil(() -> finished("held.zip") != null, 10000);
        assertEquals(2, site.server.requests().size());
        assertArrayEquals(site.bytes, Files.readAllBytes(saved("held.zip").toPath()));
    }

    @Test
    public void removingTheStoragePausesTheDownload() {
        site.server.hold(true);
        site.tapLink("card.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> unfinished("card.zip") != null && unfinished("card.zip").state == DownloadManager.STATE_DOWNLOADING, 10000);

        // The storage state reads as removed before the broadcast for AppFlags.storageRoot goes
        // out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(new File(AppFlags.storageRoot))));
        host.waitUntil(() -> unfinished("card.zip").state == DownloadManager.STATE_PAUSED, 10000);
    }

    @Test
    public void anApkAlreadyThereOffersToInstallIt() throws Exception {
        // A package file is copied to the download path before the tap, so it is already there
        // when the link is tapped.
        File apk = saved("wbrowser.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("target/android/resources.apk").toPath(), apk.toPath());

        Dialog dialog = site.tapLink("wbrowser.apk");
        assertEquals(AppHost.app().getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.file_info_dialog_title)).getText().toString());
        // Opening it sends an install intent for the saved file with the package-archive type, and
        // the server has seen no request.
        dialog.findViewById(R.id.file_info_dialog_open).performClick();

        Intent install = Downloads.lastStarted();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(site.server.requests().isEmpty());
    }
}
