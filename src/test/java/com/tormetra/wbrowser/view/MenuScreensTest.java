/*
 * Exercises the screens reached from the more menu and from intents sent to BrowserActivity. It
 * uses MoreMenuTest's openPage, tapItem and menu helpers, with grid positions numbered as tapItem
 * numbers them. Each test builds its own AppHost, opens the browser, taps an item, and checks the
 * new top activity's extras and views. It then returns to confirm that the browser picked up the
 * stored user agent mode, login id or exit confirmation. Tests that need the network start a
 * StubServer and point the app at it through wbrowser.server before the browser starts. The
 * picture test writes its image file before the browser starts.
 */
package com.tormetra.wbrowser.view;

import static com.tormetra.wbrowser.view.MoreMenuTest.PAGE;
import static com.tormetra.wbrowser.view.MoreMenuTest.menu;
import static com.tormetra.wbrowser.view.MoreMenuTest.openPage;
import static com.tormetra.wbrowser.view.MoreMenuTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.FeedbackActivity;
import com.tormetra.wbrowser.PhotoActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.SetDefaultActivity;
import com.tormetra.wbrowser.SettingActivity;
import com.tormetra.wbrowser.UserCentreActivity;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens the more menu and the controller open, and the menu's page actions. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void settingsChangeTheUserAgentOfTheTabsAndTheControllerOpensSetDefault() {
        AppHost host = new AppHost();
        BrowserActivity browser = openPage(host);
        WebView webView = host.find(BrowserWebView.class);
        // Position 9, the last entry on page one, opens SettingActivity.
        tapItem(host, 9);
        assertTrue(host.top() instanceof SettingActivity);

        host.tap("setting_user_agent");
        // Item 1 of the user agent list is the desktop choice; both the label and the mode value 2
        // checked after going back follow from it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("电脑版", ((TextView) host.top().findViewById(R.id.setting_user_agent_value)).getText().toString());
        // The home-news switch is the one the home page reads.
        host.tap("setting_home_news");
        // The checkbox and the stored preference are read separately, so the test shows that the
        // tap changed the same value the home page reads.
        assertFalse(((CheckBox) host.top().findViewById(R.id.setting_home_news_check)).isChecked());
        assertFalse(PrefUtils.isHomeNewsEnabled(browser));
        // The mode and the tab's user agent are checked only after menu_back has returned to the
        // same browser instance, not a new one.
        host.tap("menu_back");
        assertSame(browser, host.top());
        assertEquals(2, PrefUtils.getUserAgentMode(browser));
        assertEquals(AppUtils.getDesktopUserAgent(browser), webView.getSettings().getUserAgentString());

        // A new intent carrying defaulturl is delivered to the running browser, as when it is
        // reopened from outside. The browser responds by starting SetDefaultActivity with from=1.
        Intent intent = new Intent(browser, BrowserActivity.class).putExtra("defaulturl", "1");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(browser, intent);
        host.follow();
        assertTrue(host.top() instanceof SetDefaultActivity);
        assertEquals("1", host.top().getIntent().getStringExtra("from"));
        // The only app that takes web links here is this one, so it is the default.
        assertEquals(browser.getString(R.string.menu_default_is_default),
                ((TextView) host.top().findViewById(R.id.default_state)).getText().toString());
    }

    @Test
    public void feedbackCarriesTheRecentPage() throws Exception {
        // No answer is registered for the feedback path at first, and the first non-empty submit
        // is expected to fail.
        StubServer server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
        AppHost host = new AppHost();
        openPage(host);
        // Position 10 is the first item on the second page. The feedback screen receives the
        // current page as recentlyurl.
        tapItem(host, 10);
        Activity feedback = host.top();
        assertTrue(feedback instanceof FeedbackActivity);
        assertEquals(PAGE, feedback.getIntent().getStringExtra("recentlyurl"));

        // An empty submit only shows a toast; the check below confirms that nothing reached the
        // server.
        host.tap("feedback_submit");
        assertEquals(feedback.getString(R.string.menu_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(feedbacks(server).isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("slow");
        host.tap("feedback_submit");
        // The submit button becomes enabled again when the request ends, and the wait uses that
        // before reading the failure toast.
        host.waitUntil(() -> feedback.findViewById(R.id.feedback_submit).isEnabled(), 5000);
        assertEquals(feedback.getString(R.string.menu_feedback_failed), ShadowToast.getTextOfLatestToast());
        // After a failure the screen stays open so the user can try again.
        assertFalse(feedback.isFinishing());

        // Once code 0 is answered, the next submit succeeds and the screen finishes.
        server.put("/feedback/addfeedback", "{\"code\":0}");
        host.tap("feedback_submit");
        host.waitUntil(feedback::isFinishing, 5000);
        assertEquals(feedback.getString(R.string.menu_feedback_sent), ShadowToast.getTextOfLatestToast());
        // Two requests reached the server: the failed one and this one. The empty submit sent
        // none.
        assertEquals(2, feedbacks(server).size());
        String sent = feedbacks(server).get(1);
        // The requests are compared raw, so the page URL appears percent-encoded inside the form
        // fields.
        assertTrue(sent, sent.contains("content=slow") && sent.contains("url=http%3A%2F%2Fexample.com%2Fpage")
                && sent.contains("currentversion=1.0"));
        server.stop();
    }

    /**
     * Collects the feedback requests, still encoded, in the order the server recorded them.
     */
    private static java.util.List<String> feedbacks(StubServer server) {
        java.util.List<String> sent = new java.util.ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("/feedback/addfeedback")) sent.add(request);
        }
        return sent;
    }

    @Test
    public void picturesShowTheSavedImages() throws Exception {
        // External storage is marked mounted so the app lists files under the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is built from the same AppFlags parts the app uses. Exactly one PNG is
        // written, so the grid should have exactly one entry.
        File dir = new File(AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "saved.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The red dot is set beforehand so the test can see that opening the screen clears it.
        PrefUtils.setImageRedDot(AppHost.app(), true);
        AppHost host = new AppHost();
        host.startBrowser();
        // Position 6 opens PhotoActivity.
        tapItem(host, 6);
        assertTrue(host.top() instanceof PhotoActivity);
        assertEquals(1, ((GridView) host.top().findViewById(R.id.photo_grid)).getAdapter().getCount());
        assertFalse(PrefUtils.isImageRedDot(AppHost.app()));
    }

    @Test
    public void userCentreLogsOutAndTheMenuShowsTheLoginState() {
        // A stored user_id of 7 counts as logged in, so the menu hides its login button.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putLong("user_id", 7).commit();
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        // The menu is opened directly instead of through tapItem, because the avatar is tapped
        // rather than a grid item.
        host.tap("fifth_button");
        host.waitFor(400);
        // This same view is read again after logout, which shows the menu updating in place.
        TextView login = menu(host).findViewById(R.id.menu_login_button);
        assertEquals(View.GONE, login.getVisibility());
        menu(host).findViewById(R.id.menu_avatar).performClick();
        host.follow();
        assertTrue(host.top() instanceof UserCentreActivity);
        // The menu opens the user centre with from=10.
        assertEquals(10, host.top().getIntent().getIntExtra("from", 0));

        host.tap("user_logout");
        host.tap("menu_back");
        assertSame(browser, host.top());
        // Logging out resets the stored id to 0, and the menu shows its login text again.
        assertEquals(0, PrefUtils.getUserId(browser));
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("立即登录", login.getText().toString());

        login.performClick();
        host.follow();
        // The login depends on an app that is not installed under Robolectric, so it stops at a
        // toast.
        host.tap("user_login");
        assertEquals(browser.getString(R.string.menu_user_wechat_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToWeChatTakesTheSdkAnswerWithoutWeChat() {
        AppHost host = new AppHost();
        BrowserActivity browser = openPage(host);
        // Position 11 is the share entry. With the SDK reporting the app missing, no intent is
        // sent out and the browser stays on top.
        tapItem(host, 11);
        assertSame(browser, host.top());
        assertTrue(host.sentOut().isEmpty());
        assertEquals(browser.getString(R.string.menu_user_wechat_missing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadAndExitWithItsConfirmation() {
        AppHost host = new AppHost();
        BrowserActivity browser = openPage(host);
        WebView webView = host.find(BrowserWebView.class);
        // Reloads are counted before the tap, so only the menu's reload is measured.
        int reloads = shadowOf(webView).getReloadInvocations();
        tapItem(host, 8);
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // Choosing an item also closes the menu.
        assertFalse(menu(host).isShowing());

        // With exit confirmation on, position 12 shows a confirm dialog instead of finishing.
        PrefUtils.setExitConfirmEnabled(browser, true);
        tapItem(host, 12);
        assertFalse(browser.isFinishing());
        // Cancel keeps the browser. The second tap shows a fresh dialog, which is read again
        // through getLatestDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(browser.isFinishing());
        tapItem(host, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void exitWithoutConfirmationLeavesAtOnce() {
        AppHost host = new AppHost();
        PrefUtils.setRated(AppHost.app(), true); // no rate prompt at the start
        BrowserActivity browser = host.startBrowser();
        tapItem(host, 12);
        // The null holds only because the rate prompt was turned off above; any dialog shown at
        // start would appear here.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(browser.isFinishing());
    }
}
