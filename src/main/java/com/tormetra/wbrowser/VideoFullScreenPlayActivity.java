/*
 * Full-screen player screen. The static startPlay methods build the intent. onCreate swaps a web
 * address for a local file path when one exists, then sets up the Jiaozi player in fullscreen mode
 * and starts it. The lifecycle methods hand pause, resume and release to Jzvd's static controls.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.media.cache.model.VideoTaskItem;
import com.tormetra.wbrowser.utils.FeatureFlags;
import com.tormetra.wbrowser.webViewVideo.DownloadVideoUtil;

import java.io.File;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/**
 * Plays a saved video full screen in the Jiaozi player. Extras: "source" (a file path, or the
 * video's web address when "local" is false), "title" and "local". A web address is played from
 * the video cache's or the download folder's copy when there is one. Back closes the screen.
 */
public class VideoFullScreenPlayActivity extends Activity {

    private JzvdStd player;

    /**
     * Plays the video task's local copy at path.
     */
    public static void startPlay(Context context, VideoTaskItem item, String path) {
        // The task's file name becomes the title, and local is true because path is already a
        // file.
        startPlay(context, path, item.getFileName(), true);
    }

    /**
     * @param local true when source is a file path, false when it is the video's web address
     */
    public static void startPlay(Context context, String source, String title, boolean local) {
        Intent intent = new Intent(context, VideoFullScreenPlayActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("title", title);
        intent.putExtra("local", local);
        // A non-activity context has no task to start into, so NEW_TASK is needed or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen_play);
        Intent intent = getIntent();
        String source = intent.getStringExtra("source");
        String title = intent.getStringExtra("title");
        // Without a source there is nothing to play, so the screen closes before the player is
        // touched.
        if (source == null) {
            finish();
            return;
        }
        if (!intent.getBooleanExtra("local", false)) {
            // A task item for the address is built only to look up a saved copy. With none found,
            // the web address itself is played.
            VideoTaskItem item = new VideoTaskItem(source);
            item.setFileName(title);
            File file = DownloadVideoUtil.getVideoTaskFile(item);
            if (file != null) {
                source = file.getAbsolutePath();
            }
        }
        player = findViewById(R.id.video_full_screen_player);
        // Turns off the player's global resume-from-saved-position, so every play starts at the
        // beginning.
        Jzvd.SAVE_PROGRESS = false;
        player.setUp(source, title, Jzvd.SCREEN_FULLSCREEN, FeatureFlags.getMediaInterface());
        // The player's own back only leaves a fullscreen it entered itself; here it closes the screen.
        player.backButton.setOnClickListener(v -> finish());
        player.startVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is null when onCreate returned early for a missing source, so release only
        // happens after setup.
        if (player != null) {
            Jzvd.releaseAllVideos();
        }
    }
}
