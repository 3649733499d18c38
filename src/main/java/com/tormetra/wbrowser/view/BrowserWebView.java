/*
 * A WebView set up for general browsing: JavaScript, DOM storage, pinch zoom without on-screen
 * buttons, a wide viewport and mixed content in compatibility mode. It passes long presses to its
 * BrowserController2. A long press turns the hit-test result into a link menu or an image menu.
 * For an image it also downloads the picture on ThreadPool, looks for a QR code and posts any text
 * back to the main thread, where the text is delivered only if that image is still the latest one
 * pressed. Touch-down positions are kept in static fields that all instances share.
 */
package com.tormetra.wbrowser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.zxing.Result;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.qrcode.QrCodeDecoder;
import com.tormetra.wbrowser.utils.HttpUtils;
import com.tormetra.wbrowser.utils.ThreadPool;
import com.tormetra.wbrowser.webViewVideo.MyJzvdStd;

import java.net.URLEncoder;

/**
 * The web view of a tab. It records where the user last touched, hands long presses on links and
 * images to the screen's context menu, keeps the floating video player that plays over it, and
 * offers pages the "toApp" JavaScript interface.
 */
public class BrowserWebView extends WebView {
    /**
     * Menu kinds passed to BrowserController2.showTabDialog. Only the link menu can be switched
     * off in the settings.
     */
    public static final int MENU_IMAGE = 1;
    public static final int MENU_LINK = 2;

    /**
     * Screen coordinates of the last touch on any web view. The context menu opens there and the
     * fly-to animations start there.
     */
    public static float touchX;
    /**
     * Static, so whichever view was touched last overwrites the pair; only ACTION_DOWN updates it,
     * so a drag does not move it.
     */
    public static float touchY;

    private MyJzvdStd myJzvdStd;
    /**
     * Null until setFragment is called; while it is null, long presses fall through to the default
     * handling and QR results are dropped.
     */
    private BrowserController2 fragment;
    /**
     * The image of the latest image menu; a QR code read from an earlier one is dropped.
     */
    private String qrCodeImage;

    public BrowserWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // JavaScript has to be on for pages to call the toApp interface.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A wide viewport together with overview mode lays pages out at their declared width and
        // opens them zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets a secure page load some insecure content, such as images, that
        // the strict mode would block.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Exposes AppInterface's @JavascriptInterface methods to every page loaded here as
        // window.toApp.
        addJavascriptInterface(new AppInterface(), "toApp");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The return value says whether the long press was consumed; false lets WebView
                // run its own handling, such as text selection.
                return openContextMenu();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getRawX and getRawY are screen coordinates, so the menu can be placed without
            // knowing this view's offset.
            touchX = event.getRawX();
            touchY = event.getRawY();
        }
        // The event is always passed on, so recording the position never changes scrolling or
        // clicks.
        return super.onTouchEvent(event);
    }

    /**
     * A link gives the link menu with the link as its target. An image, linked or not, gives the
     * image menu, and "open in new tab" then opens the image itself.
     */
    private boolean openContextMenu() {
        if (fragment == null) {
            return false;
        }
        // Describes the element under the last touch; getExtra is the link URL or the image
        // source, and null when there is neither.
        HitTestResult result = getHitTestResult();
        String extra = result.getExtra();
        if (extra == null) {
            return false;
        }
        switch (result.getType()) {
            case HitTestResult.SRC_ANCHOR_TYPE:
                // A plain link has no image, so the second argument is null.
                fragment.showContextMenu(this, null, extra, MENU_LINK);
                return true;
            case HitTestResult.IMAGE_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // For a linked image, extra is the image source and not the link, so the menu uses
                // the image for both arguments.
                fragment.showContextMenu(this, extra, extra, MENU_IMAGE);
                // Started after the menu is shown, so the menu appears at once and gains its entry
                // later, if a code is found.
                readQrCode(extra);
                return true;
            // Other kinds, such as plain text or input fields, keep WebView's default long-press
            // behaviour.
            default:
                return false;
        }
    }

    /**
     * Fetches the pressed image off the main thread and looks for a QR code in it. A code found
     * while the menu is still the one for this image gives the menu its "scan QR code" entry.
     */
    private void readQrCode(final String src) {
        // Set on the main thread before the background work starts; the next image press replaces
        // it, which makes the older lookup's result stale.
        qrCodeImage = src;
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    // Fetched through HttpUtils, so the address goes through
                    // NewsHttpClient.resolve like any other request; a non-2xx reply or an
                    // unreadable address ends in the catch.
                    byte[] bytes = HttpUtils.getBytes(src);
                    // decodeByteArray returns null for bytes that are not an image, and the
                    // decoder is then skipped.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Result result = bitmap != null ? QrCodeDecoder.decode(bitmap) : null;
                    text = result != null ? result.getText() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No code, an empty text or any failure ends the task without touching the UI.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                final String found = text;
                // The check and the callback run on the main thread, where qrCodeImage is set and
                // the menu lives.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares with the latest image pressed: if image A and then image B are
                        // pressed before A's lookup ends, A's result is dropped, because
                        // qrCodeImage is then B.
                        if (src.equals(qrCodeImage) && fragment != null) {
                            fragment.onQrCodeDecoded(found);
                        }
                    }
                });
            }
        });
    }

    public MyJzvdStd getMyJzvdStd() {
        return myJzvdStd;
    }

    public void setMyJzvdStd(MyJzvdStd myJzvdStd) {
        this.myJzvdStd = myJzvdStd;
    }

    /**
     * The screen that shows this view's context menu.
     */
    public void setFragment(BrowserController2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Fullscreen browsing hides the scroll bars; they come back with the bars.
     */
    public void hideControls() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void showControls() {
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
    }

    /**
     * Shows the scroll bars again and flashes them, so the user sees where the page is.
     */
    public void resetControls() {
        showControls();
        // awakenScrollBars draws the bars for a moment even when the page is not scrolling.
        awakenScrollBars();
    }

    private class AppInterface {
        /**
         * Reports a page to the stats server: marked is 1 when the user marked an ad on it and 0
         * for a plain report; novelPage is 1 for a novel reading page.
         */
        @JavascriptInterface
        public void uploadAdInfo(int marked, int novelPage, String userAgent, String pageUrl) {
            try {
                // Both strings are URL-encoded as UTF-8 and the two ints go in as plain digits; a
                // null userAgent or pageUrl throws, and the exception is only printed.
                String url = "http://log.stats.example:81/" + "uploadadinfo?browsertype=" + getContext().getPackageName()
                        + "&marked=" + marked + "&novelpage=" + novelPage
                        + "&ua=" + URLEncoder.encode(userAgent, "utf-8")
                        + "&weburl=" + URLEncoder.encode(pageUrl, "utf-8");
                // Called on the JavaScript bridge thread, not the main thread, and sent through
                // NewsHttpClient.get with this view's context.
                NewsHttpClient.get(getContext(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
