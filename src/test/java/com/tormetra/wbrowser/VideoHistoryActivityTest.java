/*
 * Robolectric tests of the watched-video history screen. Videos are saved through VideoDao into
 * the shared DatabaseHelper database before the screen starts, so the list reads them when it is
 * created. One test checks the row order and the hidden empty layout. It also checks that tapping
 * a row finishes the history screen and loads that row's page address in the browser started
 * beneath it. The other test checks that clearing needs confirmation, reading the stored rows back
 * through VideoHistoryDao.
 */
package com.tormetra.wbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.webViewVideo.VideoDao;
import com.tormetra.wbrowser.webViewVideo.VideoHistoryDao;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest {

    /**
     * A new VideoDao per call over the singleton database, so saves land in the same store the
     * screen reads.
     */
    private static VideoDao videos() {
        return new VideoDao(DatabaseHelper.getInstance().getDatabase(), AppHost.app());
    }

    /**
     * Looks up the history list on the top activity and forces a measure and a 1080x1920 layout.
     * Without layout the RecyclerView binds no view holders, and findViewHolderForAdapterPosition
     * would return null.
     */
    private static RecyclerView list(AppHost host) {
        RecyclerView rv = host.top().findViewById(R.id.history_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void listsWatchedVideosNewestFirstAndOpensOneInTheBrowser() {
        // Saved in the order one then two, yet two is expected first, so the list puts the latest
        // save at the top.
        videos().save("http://a.example/one", "http://cdn.example/one.mp4");
        videos().save("http://b.example/two", "http://cdn.example/two.mp4");
        AppHost host = new AppHost();
        // The browser is started first so that an activity lies below the history screen for the
        // tapped row to return to.
        BrowserActivity browser = host.startBrowser();
        host.start(new Intent(AppHost.app(), VideoHistoryActivity.class));

        RecyclerView rv = list(host);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("http://b.example/two", ((TextView) first.findViewById(R.id.item_title_tv)).getText().toString());
        assertEquals(View.GONE, host.top().findViewById(R.id.historyEmptyLay).getVisibility());

        VideoHistoryActivity history = (VideoHistoryActivity) host.top();
        first.performClick();
        // follow runs the work the click queued, finishing the history screen and bringing the
        // browser up, before the checks.
        host.follow();

        assertTrue(history.isFinishing());
        assertTrue(host.top() == browser);
        // The browser gets the row's page address, not the media address saved with it.
        assertEquals("http://b.example/two", shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void clearsAllOnlyAfterConfirming() {
        videos().save("http://a.example/one", "http://cdn.example/one.mp4");
        videos().save("http://b.example/two", "http://cdn.example/two.mp4");
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), VideoHistoryActivity.class));

        // The first round is cancelled, so both saved rows must still be stored.
        host.tap("clearHistoryBtn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertEquals(2, new VideoHistoryDao(DatabaseHelper.getInstance().getDatabase(), AppHost.app()).getAll().size());

        host.tap("clearHistoryBtn");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();

        // After confirming, the store, the adapter and the empty layout all reflect the clear.
        assertEquals(0, new VideoHistoryDao(DatabaseHelper.getInstance().getDatabase(), AppHost.app()).getAll().size());
        assertEquals(0, list(host).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.historyEmptyLay).getVisibility());
    }
}
