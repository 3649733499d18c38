/*
 * Checks the browser's start. The home search box hands its input over to the address bar, which
 * loads the URL typed there. The splash ad shows on a process's first launch but not on the next,
 * and the later launch brings up the PopApkDialog instead. Static and preference state is set by
 * hand before launching, so that the splash is due and no other prompt comes first.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.popapkPlugin.dialog.PopApkDialog;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.SplashAdActivity;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private final AppHost host = new AppHost();

    @Test
    public void homeSearchBoxHandsOverToTheAddressBar() {
        host.startBrowser();
        host.tap("search_input");
        EditText address = host.top().findViewById(R.id.title_bar_input);
        assertEquals(View.VISIBLE, address.getVisibility());
        assertTrue(address.hasFocus());
        address.setText("http://kittens.example/");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        host.follow();
        assertEquals("http://kittens.example/", shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void splashAdShowsOnceAProcessThenThePopUpDialog() {
        // splashPending is a static field, so it is set here to make this launch count as the
        // first in the process.
        HomeNewsFragment.splashPending = true;
        // Agreeing to privacy in advance keeps any agreement step from standing before the splash.
        com.tormetra.publiccode.util.BrowserUtil.setPrivacyAgreed(AppHost.app(), true);
        com.tormetra.wbrowser.utils.PrefUtils.setRated(AppHost.app(), true); // no rate prompt at the start
        host.launch();
        // Polls up to 50 times at 100 ms, about 5 seconds, for the splash to come up. If it
        // doesn't, the assert message below names the activity that is on top instead.
        for (int i = 0; i < 50 && !(host.top() instanceof SplashAdActivity); i++) {
            host.waitFor(100);
        }
        assertTrue(String.valueOf(host.top()), host.top() instanceof SplashAdActivity);
        host.tap("splash_ad_skip");
        assertTrue(host.top() instanceof BrowserActivity);
        assertEquals(1, ShadowToast.shownToastCount());

        host.top().finish();
        host.follow();
        // This second launch happens in the same process, so the splash must not show again. After
        // 5 seconds the browser is on top with the pop-up dialog showing.
        host.launch();
        host.waitFor(5000);
        assertTrue(host.top() instanceof BrowserActivity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopApkDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
