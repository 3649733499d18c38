/*
 * Extends JzvdStd with a download button added to the bottom control bar. A tap on it posts a
 * "ClickDownload" DownloadEvent on the default EventBus for a subscriber to act on. The owner
 * keeps the button's enabled state in step with the task through setDownloadState. In the normal
 * screen the back button asks the BrowserController2 to hide the player. handleBack and
 * switchScreen handle leaving fullscreen. releaseFrom tears down the player a BrowserWebView holds
 * and clears that reference.
 */
package com.tormetra.wbrowser.webViewVideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.media.cache.model.VideoTaskItem;
import com.tormetra.wbrowser.event.DownloadEvent;
import com.tormetra.wbrowser.view.BrowserWebView;

import org.greenrobot.eventbus.EventBus;

/**
 * The player shown at the top of a web page for the page's video. Besides the standard controls
 * it has a download button, whose look follows the video's download state, and in the page its
 * back button closes the player.
 */
public class MyJzvdStd extends JzvdStd {
    /**
     * Download states in which the button offers a download: none yet, and failed.
     */
    private static final int STATE_NOT_DOWNLOADED = 0;
    /**
     * Every other state, from 1 to 5, disables the button.
     */
    private static final int STATE_DOWNLOAD_FAILED = 6;

    // No initializers: init runs from the super constructor, before they would be applied.
    private BrowserController2 ui;
    private String currentUrl;
    private ImageView downloadButton;

    public MyJzvdStd(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        downloadButton = new ImageView(context);
        downloadButton.setImageResource(R.drawable.views_icon_download);
        // Sized at 36 dp with a quarter of it as padding on each side. At density 3 that is 108 px
        // with 27 px padding, leaving 54 px for the icon.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        int padding = size / 4;
        downloadButton.setPadding(padding, padding, padding, padding);
        // A disabled view does not deliver clicks, so setDownloadState also controls whether
        // requestDownload can run.
        downloadButton.setOnClickListener(v -> requestDownload());
        // Just before the fullscreen button, which is the last control of the bottom bar.
        bottomContainer.addView(downloadButton, Math.max(0, bottomContainer.getChildCount() - 1),
                new LinearLayout.LayoutParams(size, size));
    }

    public void setUI(BrowserController2 ui) {
        this.ui = ui;
    }

    /**
     * @param url the address of the page the video belongs to
     */
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * @param state the video's download task state; only "none" and "failed" leave the button
     *              active
     */
    public void setDownloadState(int state) {
        boolean canDownload = state == STATE_NOT_DOWNLOADED || state == STATE_DOWNLOAD_FAILED;
        downloadButton.setEnabled(canDownload);
        // The dimmed alpha only shows the disabled state; setEnabled above is what blocks clicks.
        downloadButton.setAlpha(canDownload ? 1f : 0.4f);
    }

    /**
     * Back leaves fullscreen; returns false when there was nothing to leave.
     */
    public boolean handleBack() {
        // Only fullscreen is handled here; in the normal screen the caller's own back handling
        // applies.
        if (screen == SCREEN_FULLSCREEN) {
            switchScreen(SCREEN_FULLSCREEN, true);
            return true;
        }
        return false;
    }

    /**
     * @param screen SCREEN_FULLSCREEN is the only screen the player switches to
     * @param leave  true returns from that screen to the page, false goes to it
     */
    public void switchScreen(int screen, boolean leave) {
        if (screen != SCREEN_FULLSCREEN) {
            return;
        }
        // Compares with the current screen, so a repeated call in the same state does nothing.
        if (leave && this.screen == SCREEN_FULLSCREEN) {
            gotoScreenNormal();
        } else if (!leave && this.screen != SCREEN_FULLSCREEN) {
            gotoScreenFullscreen();
        }
    }

    /**
     * false brings a fullscreen player back into the page, true makes it fill the screen.
     */
    public void setExpanded(boolean expanded) {
        // expanded true gives leave false, which goes to fullscreen; false comes back to the page.
        switchScreen(SCREEN_FULLSCREEN, !expanded);
    }

    /**
     * Stops the player kept by the web view, if any, and forgets it.
     */
    public static void releaseFrom(BrowserWebView webView) {
        MyJzvdStd player = webView.getMyJzvdStd();
        if (player == null) {
            return;
        }
        // The player is brought back into the page before it is released, so the page layout is
        // restored first.
        player.setExpanded(false);
        // If the library is playing this player, everything is released; otherwise only this
        // player is reset.
        if (Jzvd.CURRENT_JZVD == player) {
            Jzvd.releaseAllVideos();
        } else {
            player.reset();
        }
        // Clearing the reference makes a second call return early.
        webView.setMyJzvdStd(null);
    }

    @Override
    public void setScreenNormal() {
        // Set after the super call, so this visibility is the one that holds in the normal screen.
        super.setScreenNormal();
        // In the page the back button closes the player.
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // In the normal screen the back button hides the player through the controller and skips
        // the library's own handling. With no controller set, the tap does nothing.
        if (v == backButton && screen == SCREEN_NORMAL) {
            if (ui != null) {
                ui.hideVideoPlayer();
            }
            return;
        }
        super.onClick(v);
    }

    private void requestDownload() {
        // Nothing is posted before a data source has been set.
        if (jzDataSource == null) {
            return;
        }
        // The task is built from the data source's current URL. Its title becomes the file name
        // that DownloadVideoUtil.getDownloadFile later looks for with ".mp4" appended.
        VideoTaskItem item = new VideoTaskItem(jzDataSource.getCurrentUrl().toString());
        item.setFileName(jzDataSource.title);
        EventBus.getDefault().post(new DownloadEvent("ClickDownload", item));
    }
}
