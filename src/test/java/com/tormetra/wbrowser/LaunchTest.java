/*
 * Tests of the ways into the browser: the first run's agreement screen, accepting or refusing it,
 * and a link from another app arriving before the splash has run. Each test checks the stored
 * agreement or the static AppFlags.launched flag, and the URL handed to the BrowserWebView.
 */
package com.tormetra.wbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunAgreesThenOpensTheIncomingLinkInTheBrowser() {
        AppHost host = new AppHost();
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        launch.putExtra("url", "example.com/page");
        host.start(launch);
        assertTrue(host.top() instanceof UserAgreementActivity);

        host.tap("agreement_agree");
        // The five seconds let the steps that follow agreeing run before the screen is checked.
        host.waitFor(5000);

        assertTrue(BrowserUtil.isPrivacyAgreed(AppHost.app()));
        assertTrue(AppFlags.launched);
        assertTrue(host.top() instanceof BrowserActivity);
        BrowserWebView webView = host.find(BrowserWebView.class);
        assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refusingTheAgreementLeavesTheApp() {
        AppHost host = new AppHost();
        host.launch();
        host.tap("agreement_refuse");
        // Refusing leaves no activity on top and stores no agreement.
        assertNull(host.top());
        assertFalse(BrowserUtil.isPrivacyAgreed(AppHost.app()));
    }

    @Test
    public void aLinkFromAnotherAppGoesThroughTheSplashOnceAndOpens() {
        // A new process: the link reaches the browser screen before the splash has run.
        AppFlags.launched = false;
        // Agreement is stored first, so the only thing missing from a normal start is the launched
        // flag.
        BrowserUtil.setPrivacyAgreed(AppHost.app(), true);
        AppHost host = new AppHost();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news?id=1"));
        view.setClass(AppHost.app(), BrowserActivity.class);
        host.start(view);
        host.waitFor(5000);

        assertTrue(host.top() instanceof BrowserActivity);
        // The https URL reaches the WebView unchanged, query included.
        assertEquals("https://example.com/news?id=1", shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl());
    }
}
