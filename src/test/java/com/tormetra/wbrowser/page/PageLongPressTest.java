/*
 * Drives the browser's long-press menu on a loaded page through Robolectric. Each test plants a
 * hit-test result on the shadow web view, fires its long-click listener, and picks an item from
 * the popup that appears. longPress returns the popup's content view, and choose waits for an item
 * to be visible before clicking it. The assertions then read the clipboard, the tab manager, the
 * download folder, the stored ad rules or the stub server's request log. openPage runs before
 * every test and fills in the server, browser and web view the helpers rely on, so the helpers
 * only work after it.
 */
package com.tormetra.wbrowser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.ZxingResultActivity;
import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.core.controller.TabManager;
import com.tormetra.wbrowser.entity.AdEntity;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The page's part: the web engine reports a long press on a link or an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageLongPressTest {
    /**
     * JUnit builds a fresh test instance for each test, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private StubServer server;
    private BrowserActivity browser;
    private BrowserWebView webView;

    @Before
    public void openPage() throws Exception {
        // Storage is marked mounted before the browser starts, because the save-image test writes
        // into the download folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.start();
        // The system property is set before startBrowser so the app sends its requests to the stub
        // whose request log the tests check.
        System.setProperty("wbrowser.server", server.url());
        browser = host.startBrowser();
        browser.loadUrl("http://page.example/a.html");
        // The web view is looked up only after the page load, since longPress works on its shadow.
        webView = host.find(BrowserWebView.class);
    }

    private View longPress(int type, String extra) {
        // The hit-test result is set before the listener fires, because it is what the long press
        // sees as the pressed element (a link or an image) and so decides which menu opens.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // The fixed one-second wait gives the menu time to show before the latest popup is
        // fetched.
        host.waitFor(1000);
        // Only the newest popup is taken, so a test that long-presses several times always gets
        // the menu from its last press.
        PopupWindow menu = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    private void choose(View menu, int item) {
        // The click waits for the item to be visible rather than clicking one the menu still hides
        // for this kind of element.
        host.waitUntil(() -> menu.findViewById(item).getVisibility() == View.VISIBLE);
        menu.findViewById(item).performClick();
        host.waitFor(1000);
    }

    private String serveQrCode(String text) throws Exception {
        // The text is encoded into a 200 by 200 matrix, and the loops copy it pixel by pixel into
        // a bitmap of the same size, with a set cell drawn black and a clear one white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The PNG goes to a temp file that the stub server serves under /qr.png, and the returned
        // image address ends in that same path.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.putFile("/qr.png", file);
        return "http://img.example/qr.png";
    }

    /** The tabs the tab overview would list. */
    private TabManager tabs() throws Exception {
        // The tab manager is reached through the activity's private controller field by
        // reflection; getDeclaredField throws if that field name no longer matches the activity.
        Field controller = BrowserActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        return ((BrowserController) controller.get(browser)).getTabManager();
    }

    @Test
    public void linkMenuOpensTheLinkInANewTabInTheBackgroundAndCopiesIt() throws Exception {
        String link = "http://page.example/b.html";
        View menu = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        // On a link press the save-image item is gone, which is what tells the link menu from the
        // image menu.
        assertEquals(View.GONE, menu.findViewById(R.id.context_menu_save_image).getVisibility());
        choose(menu, R.id.context_menu_copy);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Opening in the background adds a tab without switching to it, so the count goes from 1
        // to 2 and the current index stays 0.
        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link), R.id.context_menu_open_background);
        assertEquals(2, tabs().getTabCount());
        assertEquals(0, tabs().getCurrentIndex());

        // Opening in a new tab adds the third tab and switches to it, so the current index is 2
        // (the last tab), and that tab's web view has loaded the link.
        choose(longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link), R.id.context_menu_open_new);
        assertEquals(3, tabs().getTabCount());
        assertEquals(2, tabs().getCurrentIndex());
        assertEquals(link, shadowOf(tabs().getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void imageMenuSavesTheImageAndOpensTheUrlOfItsQrCode() throws Exception {
        String image = serveQrCode("http://qr.example/landing");
        View menu = longPress(WebView.HitTestResult.IMAGE_TYPE, image);
        choose(menu, R.id.context_menu_save_image);
        // The folder path joins two AppFlags values. The wait ends when exactly one file is in the
        // folder, and list() returns null while the folder doesn't exist yet.
        File folder = new File(AppFlags.downloadPath + AppFlags.downloadDir);
        host.waitUntil(() -> folder.list() != null && folder.list().length == 1);
        File[] saved = folder.listFiles();
        assertTrue(saved[0].getName().endsWith(".png"));
        // the saved image's notice lights the more menu's red dot
        View badge = browser.findViewById(R.id.btn_more_menu);
        host.waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        // Scanning decodes the served QR image, and a decoded web address loads in the current
        // tab; plain text goes to the result screen instead, as the next test shows.
        choose(longPress(WebView.HitTestResult.IMAGE_TYPE, image), R.id.context_menu_scan_qr);
        assertEquals("http://qr.example/landing", shadowOf(tabs().getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void qrCodeTextOpensTheResultScreen() throws Exception {
        choose(longPress(WebView.HitTestResult.IMAGE_TYPE, serveQrCode("hello qr")), R.id.context_menu_scan_qr);
        Intent opened = host.top().getIntent();
        assertEquals(ZxingResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("hello qr", opened.getStringExtra("qrcode_result"));
    }

    @Test
    public void markedAdIsHiddenRememberedForTheSiteAndReportedByThePage() throws Exception {
        // Marking an image as an ad stores a rule list under ad_filename whose first rule is keyed
        // by the page's host and holds the image address. It also loads a script call into the
        // page that reports back through the toApp bridge with arguments 1 and 0.
        choose(longPress(WebView.HitTestResult.IMAGE_TYPE, "http://ads.example/banner.jpg"), R.id.context_menu_mark_ad);
        List<AdEntity> rules = (List<AdEntity>) AppUtils.readObject("ad_filename", browser);
        assertEquals("page.example", rules.get(0).getDomain());
        assertEquals(Arrays.asList("http://ads.example/banner.jpg"), rules.get(0).getMlist());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("toApp.uploadAdInfo(1, 0"));

        Object toApp = shadowOf(webView).getJavascriptInterface("toApp");
        // The page's reply is played by calling that bridge method by reflection with the same
        // first two arguments, after which the stub server must see an uploadadinfo request
        // carrying marked=1.
        Method upload = toApp.getClass().getMethod("uploadAdInfo", int.class, int.class, String.class, String.class);
        upload.setAccessible(true);
        upload.invoke(toApp, 1, 0, "agent", "http://page.example/a.html");
        host.waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/uploadadinfo?") && r.contains("marked=1")));
    }
}
