/*
 * Plays both the novel website and the user for the reader tests. load walks the tab's
 * BrowserWebView shadow through a page's start, title and finish. chapter then checks that the tab
 * answered by loading a script that calls toReader.onFiction, and it calls that JS interface
 * itself by reflection. The call passes generated chapter HTML, the next chapter's URL and the
 * contents URL. readOn, tap, click, menu and text drive the reader UI as a user would, each
 * followed by a wait so that posted work runs before the caller asserts.
 */
package com.tormetra.wbrowser.webhost;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BrowserWebView;

import java.lang.reflect.Method;

/**
 * Plays a novel site's part: its chapter pages finish loading in the tab's web view, and the
 * tab's reader script hands each chapter to the JS interface the tab added ("toReader").
 */
final class NovelPage {
    static final String BOOK = "http://novel.example/book/";
    static final String TOC = BOOK + "index.html";

    static String url(int chapter) {
        // Chapter n's page is BOOK followed by n and ".html", so chapter n + 1's URL is what
        // chapter passes on as the next link.
        return BOOK + chapter + ".html";
    }

    static String title(int chapter) {
        return "第" + chapter + "章";
    }

    /** The page at url loads with the given title. */
    static BrowserWebView load(AppHost host, String url, String title) {
        BrowserWebView webView = host.find(BrowserWebView.class);
        // The entry is pushed before the callbacks run, so the web view's history already holds
        // the page while the tab handles onPageStarted and onPageFinished.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // The web view stays on the page: a script the tab runs there ("javascript:") is no navigation.
        shadowOf(webView).pushEntryToHistory(url);
        // The 100 ms wait lets work that the tab posts from onPageFinished, such as loading its
        // reader script, happen before the caller looks at the web view.
        host.waitFor(100);
        return webView;
    }

    /** Chapter n's page loads, the tab runs its reader script there and it hands the text over; long fills several screens. */
    static void chapter(AppHost host, int n, boolean long_) {
        BrowserWebView webView = load(host, url(n), title(n) + " - 书名");
        // After the page finishes, the last URL loaded must be the tab's reader script. A chapter
        // the tab did not pick up therefore fails here, with its number, rather than in a later
        // assert.
        if (!shadowOf(webView).getLastLoadedUrl().contains("toReader.onFiction(")) {
            throw new AssertionError("the tab ran no reader script on chapter " + n);
        }
        StringBuilder text = new StringBuilder();
        // long_ gives 120 paragraphs, otherwise one. Each paragraph is a <p> naming its chapter
        // and paragraph index.
        for (int i = 0; i < (long_ ? 120 : 1); i++) {
            text.append("<p>第").append(n).append("章的第").append(i).append("段。</p>");
        }
        try {
            Object js = shadowOf(webView).getJavascriptInterface("toReader");
            // The method is looked up by name with four String parameters, and setAccessible lets
            // the call go through even when the interface class isn't public. The arguments are
            // the title, the HTML text, the next chapter's URL and the contents URL; the reader
            // loads the next URL when it is scrolled to the end.
            Method onFiction = js.getClass().getMethod("onFiction", String.class, String.class, String.class, String.class);
            onFiction.setAccessible(true);
            onFiction.invoke(js, title(n), text.toString(), url(n + 1), TOC);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed method, or an exception thrown inside onFiction, surfaces as a
            // test failure wrapping the cause.
            throw new AssertionError(e);
        }
        // The 300 ms wait lets the reader lay out the new chapter before the caller checks its
        // views.
        host.waitFor(300);
    }

    /** The user reads to the end of the reader, which asks for chapter n; its page loads. */
    static void readOn(AppHost host, int n, boolean long_) {
        View scroll = host.top().findViewById(R.id.fiction_scroll_view);
        // The scroll view's first child holds the content, so scrolling to its height reaches the
        // end, and the reader should ask for the next chapter.
        scroll.scrollTo(0, ((ViewGroup) scroll).getChildAt(0).getHeight());
        host.waitFor(300);
        BrowserWebView webView = host.find(BrowserWebView.class);
        // The reader must have made the web view load url(n) before the helper plays that page's
        // load. Otherwise the wrong chapter would be fed in silently.
        if (!url(n).equals(shadowOf(webView).getLastLoadedUrl())) {
            throw new AssertionError("the reader did not ask for chapter " + n);
        }
        chapter(host, n, long_);
    }

    /** A finger taps the view at (x, y) without moving. */
    static void tap(AppHost host, View view, float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down at time 0 and up 50 ms later at the same point means no movement and a short press,
        // so the view treats it as a tap rather than a scroll or a long press. x and y are in the
        // view's own coordinates.
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        host.waitFor(500);
    }

    /** The user taps the control with the given id, which must be on the screen. */
    static void click(AppHost host, int id) {
        View view = host.top().findViewById(id);
        // isShown requires the view and every ancestor to be visible. A control inside a hidden
        // tools panel therefore fails here instead of being clicked while invisible. An id missing
        // from the screen makes view null and throws earlier.
        if (!view.isShown()) {
            throw new AssertionError(view.getResources().getResourceEntryName(id) + " is not on the screen");
        }
        view.performClick();
        host.waitFor(100);
    }

    /** The user opens the browser's more menu and taps the entry with the given name. */
    static void menu(AppHost host, String name) {
        host.tap("fifth_button");
        // The whole window is searched after the more button is tapped. The first visible match
        // found depth-first is taken, so the name must be unique among visible texts.
        View cell = text(host.top().getWindow().getDecorView(), name);
        // Climbs from the label to the GridView's direct child, the cell, so that performItemClick
        // gets the item view and its adapter position, as a real tap would.
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        host.waitFor(500);
    }

    /** The first TextView on the screen under view whose text is text, or null. */
    static TextView text(View view, String text) {
        // A view that isn't VISIBLE is skipped together with its whole subtree. The match is exact
        // on the full text, and children are searched depth-first in order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private NovelPage() {
    }
}
