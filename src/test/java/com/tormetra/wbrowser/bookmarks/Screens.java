/*
 * Helpers that drive the bookmark, history and browser screens as a user would, shared by the
 * tests in this package. visit types an address into the TitleBar and then plays the WebView
 * client callbacks itself, since the shadowed WebView does not load pages; bookmark builds on it.
 * list forces a fixed measure and layout so a RecyclerView's rows exist as children, and rows, row
 * and titles read or reach those children. tapText, confirm and drag inject clicks and touches,
 * and most helpers call host.follow so queued work runs before the caller checks anything.
 */
package com.tormetra.wbrowser.bookmarks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the bookmark screens, and what the page does in the tab's WebView. */
class Screens {

    /** Types the address into the title bar, goes, and plays the page loading with its title (none for null). */
    static void visit(AppHost host, String url, String title) {
        TitleBar bar = host.find(TitleBar.class);
        // Sets urlInput directly, and IME_ACTION_GO plays the keyboard's go key.
        bar.urlInput.setText(url);
        bar.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        // follow lets the navigation start before the callbacks are played on the WebView found
        // next.
        host.follow();
        WebView webView = host.find(BrowserWebView.class);
        // Calls the clients the app set on the WebView in the order a real load would: started,
        // then title, then finished.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        if (title != null) {
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        host.follow();
    }

    /** Visits the page and saves it with the more menu's add action, in the folder shown. */
    static void bookmark(AppHost host, String url, String title) {
        visit(host, url, title);
        host.tap("btn_more_menu");
        host.tap("menu_page_action");
        host.tap("add_favorite_save");
    }

    /** Drags row from by its handle onto row to, as a finger would, and lets go. Rows must all show. */
    static void drag(RecyclerView list, int handleId, int from, int to) {
        // Touch coordinates are relative to the list, so the handle's centre is shifted by each
        // ancestor's left and top up to the list.
        View handle = list.getChildAt(from).findViewById(handleId);
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // A quarter row past the target, so the dragged row's edge crosses it (not so far that the
        // list would scroll).
        int distance = list.getChildAt(to).getTop() - list.getChildAt(from).getTop();
        // Example: with rows 100 tall and a drag from 0 to 1, distance is 100 and endY is y + 100
        // + 25.
        float endY = y + distance + Integer.signum(distance) * list.getChildAt(to).getHeight() / 4f;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart in event time, each followed by a measure, a layout and 100 ms of
        // looper time, so rows can swap and animate between moves.
        for (int step = 1; step <= 10; step++) {
            float stepY = y + (endY - y) * step / 10;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 20, android.view.MotionEvent.ACTION_MOVE, x, stepY, 0));
            // Measured at the list's current size, so the relayout keeps its bounds.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Lifting the finger at the final point drops the row.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 300, android.view.MotionEvent.ACTION_UP, x, endY, 0));
    }

    /** Taps the first shown text on the top screen (where it, or the row holding it, listens). */
    static void tapText(AppHost host, String text) {
        // findText descends only into shown views, so the pager's hidden pages are skipped.
        View view = findText(host.top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top().getClass().getSimpleName());
        }
        // Climbs to the nearest ancestor with a click listener, so text inside a clickable row
        // works. If none has one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.follow();
    }

    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there. The search is
        // depth-first, and the first match in child order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the bookmark screen's pager of this fragment type. */
    static View page(AppHost host, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the type, and fails the test if there is none.
        for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows the list shows, laid out as the user sees them. */
    static RecyclerView list(View page, int id) {
        // A 480x2000 layout, tall enough for every row these tests add, since only laid-out rows
        // become children.
        RecyclerView list = page.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The texts shown in each row (title, or the address of an untitled page). */
    static List<String> titles(RecyclerView list, int titleId, int otherId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(titleId)).getText().toString();
            titles.add(title.isEmpty() ? ((TextView) row.findViewById(otherId)).getText().toString() : title);
        }
        return titles;
    }

    static List<String> rows(View page) {
        // For bookmark and history rows the fallback text is the item message.
        return titles(list(page, R.id.url_list_recycler), R.id.item_title, R.id.item_fragment_listview_item_mesg);
    }

    static View row(View page, int i) {
        // i counts laid-out children from the top, matching the order rows returns.
        return list(page, R.id.url_list_recycler).getChildAt(i);
    }

    /** Answers the confirm dialog that is showing with its positive button. */
    static void confirm(AppHost host) {
        // Takes the latest dialog shown, so the caller must have just opened the confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        host.follow();
    }
}
