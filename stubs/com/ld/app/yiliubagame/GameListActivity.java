// Stand-in for the mini-game module's game list screen: shows the list page from the "url" (or
// "gamelistsurl") extra.
package com.ld.app.yiliubagame;

import android.content.Intent;

public class GameListActivity extends GameActivity {

    @Override
    String pageUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        return url != null ? url : intent.getStringExtra("gamelistsurl");
    }
}
