/*
 * Test helpers that act for the user and for the web engine on the browser screen, all through an
 * AppHost. The user-side helpers drive views of the top activity and then call host.follow()
 * before the caller reads the screen. open and show instead call the WebView's registered clients
 * directly, in the order a device would. open must be used for a new page and show for one already
 * in history, so that back and forward find the entries that open pushed.
 */
package com.tormetra.wbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.wbrowser.view.BrowserWebView;

/**
 * The user's and the page's part on the browser screen: typing into the address bar, the back
 * key, and a page that loads in the current tab's WebView (Robolectric's loads nothing).
 */
final class Browsing {
    private Browsing() {
    }

    /** Taps the address, types the text and presses "go" on the keyboard. */
    static void type(AppHost host, String text) {
        host.tap("title_bar_display");
        EditText input = host.top().findViewById(R.id.title_bar_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        host.follow();
    }

    /**
     * Sends the back key to the top activity as a down event and then an up event, so a handler
     * that reacts to either half sees a complete press.
     */
    static void pressBack(AppHost host) {
        Activity top = host.top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.follow();
    }

    /** The current tab's WebView, the one on screen. */
    static BrowserWebView webView(AppHost host) {
        return host.find(BrowserWebView.class);
    }

    /** A new page commits in the WebView's history, gets its title and finishes loading. */
    static void open(BrowserWebView webView, String url, String title) {
        shadowOf(webView).pushEntryToHistory(url);
        show(webView, url, title);
    }

    /** A page already in the WebView's history (after back or forward) loads again. */
    static void show(BrowserWebView webView, String url, String title) {
        // The order is started, progress 100, title, then finished, so a listener that reads the
        // title in onPageFinished already has it.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        client.onPageFinished(webView, url);
        AppHost.idle();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView on the top screen.
     */
    static String text(AppHost host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    static boolean shown(AppHost host, int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
