/*
 * Acts out a page video going full screen through the WebChromeClient custom view callbacks and
 * checks how the browser screen responds. The view goes into the fullscreen container in
 * landscape, and swipes on the left and right touch areas change brightness and volume with their
 * overlays. A second custom view is refused, and back restores the screen. The hidden field counts
 * the CustomViewCallback calls: one for the refused view and one on leaving.
 */
package com.tormetra.wbrowser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's part: a video on the page goes full screen, then the user swipes and leaves. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoTest {
    private final AppHost host = new AppHost();
    /**
     * Incremented by each callback passed to onShowCustomView.
     */
    private int hidden;

    private void swipeUp(View area) {
        // All events share one down time t; the finger moves from y = 400 to 200 in 100 px steps
        // over 100 ms at x = 50, an upward swipe of 200 px.
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener finger = shadowOf(area).getOnTouchListener();
        finger.onTouch(area, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        finger.onTouch(area, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        finger.onTouch(area, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
    }

    private void lift(View area) {
        long t = SystemClock.uptimeMillis();
        // An up event at the last move's point ends the gesture, which hides the overlay shown
        // during the swipe.
        shadowOf(area).getOnTouchListener().onTouch(area, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200, 0));
    }

    @Test
    public void pageVideoFillsTheScreenSwipesSetBrightnessAndVolumeAndBackLeaves() {
        BrowserActivity browser = host.startBrowser();
        BrowserWebView webView = host.find(BrowserWebView.class);
        View video = new View(browser);
        WebChromeClient page = shadowOf(webView).getWebChromeClient();
        page.onShowCustomView(video, () -> hidden++);
        host.follow();
        ViewGroup container = browser.findViewById(R.id.fullscreen_container);
        assertEquals(container, video.getParent());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        swipeUp(browser.findViewById(R.id.left_touch_area));
        // A swipe up on the left area raises the window brightness above 0.5 and shows the
        // brightness overlay.
        float brightness = browser.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0.5f);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.brightness_layout).getVisibility());
        lift(browser.findViewById(R.id.left_touch_area));
        assertEquals(View.GONE, browser.findViewById(R.id.brightness_layout).getVisibility());

        // a second video is turned away and the first plays on
        page.onShowCustomView(new View(browser), () -> hidden++);
        // hidden is 1, so the refused view's callback ran at once, while the container still holds
        // the first view.
        assertEquals(1, hidden);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());

        AudioManager audio = (AudioManager) browser.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipeUp(browser.findViewById(R.id.right_touch_area));
        // Compared with the volume read just before the swipe on the right area.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.volume_layout).getVisibility());

        // Back is sent straight to onKeyDown with a down event for the back key.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.follow();
        // Leaving calls the first view's callback, empties and hides the container, restores user
        // orientation and clears the brightness override, compared with a delta of 0.
        assertEquals(2, hidden);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, browser.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, browser.getWindow().getAttributes().screenBrightness, 0f);
    }
}
