package com.tormetra.wbrowser.download;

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
import android.widget.TextView;

import com.tc.lib.core.DownloadManager;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.view.BrowserWebView;

import download.cache.data.db.CacheInitializer;
import download.cache.data.db.DownloadDbHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final AppHost host = new AppHost();
    private StubServer server;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        bytes = new byte[100 * 1024];
        new Random(7).nextBytes(bytes);
        File served = File.createTempFile("served", ".zip");
        Files.write(served.toPath(), bytes);
        server = StubServer.start();
        // The app's singletons (its download records) outlive a test: each test downloads its own file.
        for (String name : new String[] {"report.zip", "again.zip", "later.zip", "held.zip", "card.zip"}) {
            server.putFile("/files/" + name, served);
        }
        AppHost.serve(DownloadService.class);
        host.startBrowser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Dialog tapLink(String path) {
        BrowserWebView webView = host.find(BrowserWebView.class);
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url() + path, "Mozilla/5.0", null,
                "application/zip", bytes.length);
        host.follow();
        return ShadowDialog.getLatestDialog();
    }

    /** The app heeds network changes only 3 s (wall clock) after its download service connected. */
    private void settle() {
        host.waitUntil(() -> System.currentTimeMillis() - AppFlags.downloadInitTime >= 3000, 5000);
    }

    private static File saved(String name) {
        return new File(AppFlags.storageRoot + AppFlags.appDir + "/" + AppFlags.downloadDir + "/" + name);
    }

    /** The app's record of the file's download. */
    private static DownloadEntity record(String name) {
        for (DownloadEntity entity : new CacheInitializer(DownloadDbHelper.getInstance(AppHost.app()).getDatabase(),
                AppHost.app()).getDownloads(3)) {
            if (entity.FileName.equals(name)) {
                return entity;
            }
        }
        return null;
    }

    /** The finished download records of the file. */
    private static List<DownloadEntity> finished(String name) {
        List<DownloadEntity> found = new ArrayList<>();
        for (DownloadEntity entity : new CacheInitializer(DownloadDbHelper.getInstance(AppHost.app()).getDatabase(),
                AppHost.app()).getDownloads(0)) {
            if (entity.FileName.equals(name)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Test
    public void downloadNowSavesTheWholeFileAndRecordsIt() throws Exception {
        Dialog dialog = tapLink("/files/report.zip");
        assertEquals("report.zip", ((TextView) dialog.findViewById(R.id.dialog_download_filename)).getText().toString());
        assertEquals("100.00KB", ((TextView) dialog.findViewById(R.id.file_size)).getText().toString());

        dialog.findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> !finished("report.zip").isEmpty(), 10000);

        assertArrayEquals(bytes, Files.readAllBytes(saved("report.zip").toPath()));
    }

    @Test
    public void aFileDownloadedBeforeIsDownloadedAgainWhenTheUserSaysSo() throws Exception {
        tapLink("/files/again.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> !finished("again.zip").isEmpty(), 10000);

        tapLink("/files/again.zip").findViewById(R.id.dialog_download_now).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppHost.app().getString(R.string.hwz_cfinfo), shadowOf(again).getMessage().toString());
        assertEquals(1, server.requests().size());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.waitUntil(() -> server.requests().size() == 2 && !finished("again.zip").isEmpty(), 10000);

        assertEquals(1, finished("again.zip").size());
        assertArrayEquals(bytes, Files.readAllBytes(saved("again.zip").toPath()));
    }

    @Test
    public void downloadOnWifiWaitsForWifi() throws Exception {
        tapLink("/files/later.zip").findViewById(R.id.dialog_download_now_wifi).performClick();
        assertEquals("下载任务已创建，将在接入WIFI后下载", ShadowToast.getTextOfLatestToast());
        host.waitFor(5000);
        assertTrue(server.requests().isEmpty());
        assertFalse(saved("later.zip").exists());

        settle();
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitUntil(() -> !finished("later.zip").isEmpty(), 10000);

        assertArrayEquals(bytes, Files.readAllBytes(saved("later.zip").toPath()));
    }

    @Test
    public void losingWifiPausesTheDownloadAndWifiResumesIt() throws Exception {
        settle();
        host.network(ConnectivityManager.TYPE_WIFI);
        server.hold(true);
        tapLink("/files/held.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> record("held.zip") != null && record("held.zip").state == DownloadManager.STATE_DOWNLOADING, 10000);
        settle();

        host.network(ConnectivityManager.TYPE_MOBILE);
        host.waitUntil(() -> record("held.zip").state == DownloadManager.STATE_PAUSED, 10000);
        assertEquals("WIFI关闭，已暂停下载", ShadowToast.getTextOfLatestToast());

        server.hold(false);
        host.network(ConnectivityManager.TYPE_WIFI);
        host.waitUntil(() -> !finished("held.zip").isEmpty(), 10000);
        assertEquals(2, server.requests().size());
        assertArrayEquals(bytes, Files.readAllBytes(saved("held.zip").toPath()));
    }

    @Test
    public void removingTheStoragePausesTheDownload() {
        server.hold(true);
        tapLink("/files/card.zip").findViewById(R.id.dialog_download_now).performClick();
        host.waitUntil(() -> record("card.zip") != null && record("card.zip").state == DownloadManager.STATE_DOWNLOADING, 10000);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(new File(AppFlags.storageRoot))));
        host.waitUntil(() -> record("card.zip").state == DownloadManager.STATE_PAUSED, 10000);
        server.hold(false);
    }

    @Test
    public void anApkAlreadyThereOffersToInstallIt() throws Exception {
        File apk = saved("wbrowser.apk");
        apk.getParentFile().mkdirs();
        Files.copy(new File("target/android/resources.apk").toPath(), apk.toPath());

        Dialog dialog = tapLink("/files/wbrowser.apk");
        assertEquals(AppHost.app().getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.file_info_dialog_title)).getText().toString());
        dialog.findViewById(R.id.file_info_dialog_open).performClick();

        Intent install = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(server.requests().isEmpty());
    }
}
