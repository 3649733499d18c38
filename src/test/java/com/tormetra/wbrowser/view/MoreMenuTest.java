/*
 * Tests the more menu opened from the bottom bar and the settings its items toggle, and supplies
 * the static helpers that MenuScreensTest imports. openPage launches the app as a returning user
 * with a URL and calls the WebView's client callbacks by hand, so the page counts as loaded with a
 * title. menu finds the controller's menu view, and page scrolls its ViewPager to a page and
 * returns that page's grid; tapItem combines them to open the menu and click an entry. Each toggle
 * test taps an item, checks the stored preference and its effect on the live WebView, window or
 * bottom bar, then taps again to switch back.
 */
package com.tormetra.wbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The more menu as BrowserLayoutController builds it, opened from the bottom bar's menu button. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    /**
     * Every openPage call loads this URL; the feedback test expects it back as recentlyurl.
     */
    static final String PAGE = "http://example.com/page";

    /** A returning user opens a link in the browser; the page loads and gets its title. */
    static BrowserActivity openPage(AppHost host) {
        // The privacy agreement is stored before launch, because callers expect the browser on top
        // as soon as openPage returns.
        BrowserUtil.setPrivacyAgreed(AppHost.app(), true);
        // The launcher intent is used instead of one naming BrowserActivity, so the app's normal
        // start path handles the url extra.
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        launch.putExtra("url", PAGE);
        host.start(launch);
        host.waitFor(5000);
        WebView webView = host.find(BrowserWebView.class);
        // Robolectric's WebView loads nothing, so the client callbacks are called by hand in the
        // order a real load produces: start, title, finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        // Lets work posted by the callbacks run before the browser is returned.
        host.waitFor(500);
        // The cast holds only if the launch ended with BrowserActivity on top.
        return (BrowserActivity) host.top();
    }

    /**
     * The controller's menu. BrowserLayoutController's constructor builds the menu twice; both go
     * into the bottom menu container and the controller keeps the last one.
     */
    public static BottomMoreMenuBar menu(AppHost host) {
        ViewGroup box = host.top().findViewById(R.id.bottom_menu_container);
        // Every child is scanned and the last menu found is kept, which is the instance the
        // controller holds. The result is null if the container has no menu.
        BottomMoreMenuBar last = null;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BottomMoreMenuBar) last = (BottomMoreMenuBar) box.getChildAt(i);
        }
        return last;
    }

    public static GridView page(BottomMoreMenuBar menu, int n) {
        ViewPager pager = menu.findViewById(R.id.menu_grid_pager);
        // Switching without animation and then idling the looper lets the pager lay out the page
        // before its child is taken.
        pager.setCurrentItem(n, false);
        AppHost.idle();
        // Taking child n assumes the pager's children are in page order.
        return (GridView) pager.getChildAt(n);
    }

    /** Opens the menu with the bottom bar's button and taps grid entry n (0-9 page one, 10-13 page two). */
    public static void tapItem(AppHost host, int n) {
        host.tap("fifth_button");
        // The 400 ms wait lets the menu finish opening before its grid is read.
        host.waitFor(400);
        // For n = 13 this gives page 13 / 10 = 1 and position 13 % 10 = 3, the fourth entry on the
        // second page.
        GridView grid = page(menu(host), n / 10);
        int position = n % 10;
        // A fresh item view is made for the click. The grid's item-click listener receives the
        // position and id, whichever view is passed.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        host.waitFor(400);
    }

    @Test
    public void menuOpensAsTwoPageGridAndClosesOnBackdropOrBack() {
        AppHost host = new AppHost();
        BrowserActivity activity = host.startBrowser();
        BottomMoreMenuBar menu = menu(host);
        // The menu is in the container from the start but stays gone until it is opened.
        assertEquals(View.GONE, menu.getVisibility());

        host.tap("fifth_button");
        host.waitFor(400);
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewPager pager = menu.findViewById(R.id.menu_grid_pager);
        // Two pages holding 10 and 4 items, which matches tapItem's numbering.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(10, page(menu, 0).getAdapter().getCount());
        assertEquals(4, page(menu, 1).getAdapter().getCount());

        View backdrop = null;
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_container);
        // The backdrop is taken to be a visible plain TextView in the toolbar container; the
        // getClass() comparison excludes TextView subclasses. If nothing matches, backdrop stays
        // null and the touch below throws.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getVisibility() == View.VISIBLE && toolbar.getChildAt(i).getClass() == TextView.class) {
                backdrop = toolbar.getChildAt(i);
            }
        }
        // A single ACTION_DOWN is enough to close the menu, and the backdrop hides along with it.
        backdrop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(400);
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());

        host.tap("fifth_button");
        host.waitFor(400);
        assertTrue(menu.isShowing());
        // Back closes only the menu; the browser stays on top and does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor(400);
        assertFalse(menu.isShowing());
        assertEquals(View.GONE, menu.getVisibility());
        assertSame(activity, host.top());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dayAndNightAreKeptAndAppliedToTheTabs() {
        AppHost host = new AppHost();
        openPage(host);
        WebView webView = host.find(BrowserWebView.class);
        // Position 2 switches to night, stores it as browser_model and gives the tabs the dark
        // background.
        tapItem(host, 2);
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getString("browser_model", "day"));
        assertEquals(0xff1f1f1f, shadowOf(webView).getBackgroundColor());
        // Switching to night also shows a brightness dialog. It is dismissed so it does not catch
        // the next tap.
        Dialog brightness = ShadowDialog.getLatestDialog();
        assertTrue(brightness.isShowing());
        brightness.dismiss();

        // A second tap returns to day with the white background.
        tapItem(host, 2);
        assertEquals("day", PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getString("browser_model", "day"));
        assertEquals(0xffffffff, shadowOf(webView).getBackgroundColor());
    }

    @Test
    public void noImageModesAreKeptAndAppliedToTheTabs() {
        AppHost host = new AppHost();
        openPage(host);
        WebView webView = host.find(BrowserWebView.class);
        assertFalse(webView.getSettings().getBlockNetworkImage());

        // Position 3 opens a dialog while images are shown. Choosing no images stores mode 2 and
        // blocks network images on the tab.
        tapItem(host, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_image_no).performClick();
        assertEquals("2", BrowserUtil.getNoImageMode(AppHost.app()));
        assertTrue(webView.getSettings().getBlockNetworkImage());

        // With a mode set, the next tap stores -1 and lets images through again.
        tapItem(host, 3);
        assertEquals("-1", BrowserUtil.getNoImageMode(AppHost.app()));
        assertFalse(webView.getSettings().getBlockNetworkImage());

        tapItem(host, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_image_4g).performClick();
        // Mode 1 blocks images or not depending on the network type.
        assertEquals("1", BrowserUtil.getNoImageMode(AppHost.app()));
        // Robolectric's connectivity is mobile data, not Wi-Fi: smart mode holds the pictures back.
        assertTrue(webView.getSettings().getBlockNetworkImage());
        // Changing the network to Wi-Fi lifts the block without another tap, so the tabs react to
        // network changes.
        host.network(ConnectivityManager.TYPE_WIFI);
        assertFalse(webView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void incognitoKeepsPagesOutOfHistoryAndBadgesTheBottomBar() {
        AppHost host = new AppHost();
        openPage(host);
        LabelDao history = new LabelDao(DatabaseManager.getInstance().getDatabase(), AppHost.app());
        // The page opened by openPage is already in history, so the count is above zero before
        // incognito starts.
        int before = history.queryHistory().size();
        assertTrue(before > 0);

        // Position 4 turns incognito on, stores it as noCacheOpen and shows the textNoCache badge.
        tapItem(host, 4);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getBoolean("noCacheOpen", false));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.textNoCache).getVisibility());

        WebView webView = host.find(BrowserWebView.class);
        String other = "http://example.com/other";
        shadowOf(webView).getWebViewClient().onPageStarted(webView, other, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Other");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, other);
        // A page loaded while incognito adds nothing to history.
        assertEquals(before, history.queryHistory().size());

        // The second tap turns incognito off and hides the badge again.
        tapItem(host, 4);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppHost.app()).getBoolean("noCacheOpen", false));
        assertEquals(View.GONE, host.top().findViewById(R.id.textNoCache).getVisibility());
    }

    @Test
    public void fullscreenIsKeptAndAppliedToTheWindow() {
        AppHost host = new AppHost();
        BrowserActivity activity = openPage(host);
        BottomBar bottomBar = host.find(BottomBar.class);
        // Position 1 stores fullscreen, hides the bottom bar and sets FLAG_FULLSCREEN on the
        // window. The second tap reverses all three.
        tapItem(host, 1);
        assertTrue(PrefUtils.isFullscreen(activity));
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        tapItem(host, 1);
        assertFalse(PrefUtils.isFullscreen(activity));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void desktopAndMobileUserAgentsAreKeptAndAppliedToTheTabs() throws Exception {
        // The stub records the report that the app sends after the switch.
        StubServer server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
        AppHost host = new AppHost();
        openPage(host);
        WebView webView = host.find(BrowserWebView.class);
        String mobile = webView.getSettings().getUserAgentString();
        // Reloads are counted beforehand so the reload caused by the switch can be seen.
        int reloads = shadowOf(webView).getReloadInvocations();

        // Position 13, the last entry on page two, toggles between mode 1 (mobile) and mode 2
        // (desktop).
        tapItem(host, 13);
        assertEquals(2, PrefUtils.getUserAgentMode(AppHost.app()));
        assertEquals(com.tormetra.publiccode.util.AppUtils.getDesktopUserAgent(AppHost.app()), webView.getSettings().getUserAgentString());
        assertNotEquals(mobile, webView.getSettings().getUserAgentString());
        assertTrue(shadowOf(webView).getReloadInvocations() > reloads);
        // The page finished (its reader script ran); the switch is reported for the page's URL.
        String report = "/service/addurlchangepclog?url=http%3A%2F%2Fexample.com%2Fpage";
        host.waitUntil(() -> server.requests().contains(report), 5000);
        assertTrue(server.requests().toString(), server.requests().contains(report));

        tapItem(host, 13);
        // The second tap restores mode 1 and the exact user agent string the tab started with.
        assertEquals(1, PrefUtils.getUserAgentMode(AppHost.app()));
        assertEquals(mobile, webView.getSettings().getUserAgentString());
        server.stop();
    }
}
