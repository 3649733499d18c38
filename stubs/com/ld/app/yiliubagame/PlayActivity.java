// Stand-in for the mini-game module's player screen: runs the game page from the "url" extra.
package com.ld.app.yiliubagame;

import android.content.Intent;

public class PlayActivity extends GameActivity {

    @Override
    String pageUrl(Intent intent) {
        return intent.getStringExtra("url");
    }
}
