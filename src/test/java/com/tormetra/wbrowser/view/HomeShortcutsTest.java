/*
 * Checks the home page header's two grids. The shortcut row is built from stored labels, or from
 * built-in tiles when none are stored, and the site grid is filled from the urls table. Tests seed
 * the label table through LabelDao, the preferences and the database before starting the browser.
 * They then click grid items with performItemClick and compare the web view's last loaded address
 * or the activity on top. The label refresh broadcast rebuilds the row from the label table, and
 * the long-press editor adds tiles to it.
 */
package com.tormetra.wbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ld.app.yiliubagame.GameListActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.EditActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.entity.PageInfoEntity;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeShortcutsTest {

    private final AppHost host = new AppHost();

    private static void click(GridView grid, int position) {
        // The item click uses the position as the id too, then idles the main looper so the load
        // it starts happens before the assertion.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
    }

    private String loadedUrl() {
        return shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl();
    }

    /**
     * Builds a label the way the label table holds it: the name goes in category, the site id in
     * position, and the title holds a color string.
     */
    private static PageInfoEntity label(String name, String url, int siteId) {
        PageInfoEntity label = new PageInfoEntity();
        label.setTitle("#ff0000");
        label.setCategory(name);
        label.setUrl(url);
        label.setPosition(siteId);
        return label;
    }

    @Test
    public void defaultTilesOpenTheirPagesAndStoredLabelsReplaceThemOnTheRefreshBroadcast() {
        // With the label table emptied, the browser falls back to 15 built-in tiles plus an add
        // tile, 16 in all.
        new LabelDao(DatabaseManager.getInstance().getDatabase(), AppHost.app()).clearLabels();
        host.startBrowser();
        HomeListviewHeader header = host.find(HomeListviewHeader.class);
        GridView grid = header.shortcutGrid;
        assertEquals(16, grid.getAdapter().getCount());
        BookmarkEntity first = (BookmarkEntity) grid.getAdapter().getItem(0);
        assertEquals("百度", first.getTitle());
        BookmarkEntity add = (BookmarkEntity) grid.getAdapter().getItem(15);
        assertEquals("addweburl", add.getImage());
        // The add tile's address lists the site ids of the 15 built-in tiles, each followed by a
        // comma.
        assertTrue(add.getUrl(), add.getUrl().endsWith("/site.aspx?siteid=260,265,601,636,604,659,504,463,105,593,606,588,574,161,587,"));
        // Every tile is in the grid, and the row scrolls sideways to the last one.
        assertEquals(16, grid.getChildCount());
        ((View) grid.getParent().getParent()).scrollTo(grid.getWidth(), 0);
        assertTrue(grid.getChildAt(15).getGlobalVisibleRect(new Rect()));

        click(grid, 0);
        assertEquals("https://m.baidu.com/?from=YOUR_BAIDU_FROM_ID", loadedUrl());

        LabelDao labels = new LabelDao(DatabaseManager.getInstance().getDatabase(), AppHost.app());
        // Two labels plus the add tile make 3 tiles after the refresh broadcast. The add tile's
        // address then lists only 7, so a label with site id 0 adds no id.
        labels.insertLabel(label("Mine", "http://mine.example/", 7));
        labels.insertLabel(label("小说", "http://novel.example/", 0));
        Intent refresh = new Intent("com.tormetra.label.refresh.wbrowser").setPackage(AppHost.app().getPackageName());
        AppHost.app().sendBroadcast(refresh);
        host.waitFor(100);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Mine", ((BookmarkEntity) grid.getAdapter().getItem(0)).getTitle());
        assertTrue(((BookmarkEntity) grid.getAdapter().getItem(2)).getUrl().endsWith("/site.aspx?siteid=7,"));

        // Tile 1 is the label named 小说, which loads the novel address from AppFlags rather than
        // its stored address.
        click(grid, 1);
        assertEquals(AppFlags.getNovelUrl(), loadedUrl());
    }

    @Test
    public void channelTilesOpenTheirOwnPagesOrScreens() {
        LabelDao labels = new LabelDao(DatabaseManager.getInstance().getDatabase(), AppHost.app());
        labels.clearLabels();
        labels.insertLabel(label("游戏", "http://games.example/gamelist", 0));
        labels.insertLabel(label("游戏资讯", "http://games.example/news", 0));
        labels.insertLabel(label("Pics", "http://www.opgirl.cn/", 0));
        labels.insertLabel(label("Films", "http://video.example/?s=myfilm", 0));
        labels.insertLabel(label("News", "https://news.example/newshome?deviceid=", 0));
        // The settings server's game list and game page, as the app keeps them.
        PrefUtils.prefs(AppHost.app()).edit().putString("game_list", "[1]").putString("spgameurl", "http://games.example/sp").commit();
        host.startBrowser();
        GridView grid = host.find(HomeListviewHeader.class).shortcutGrid;

        click(grid, 0);
        host.follow();
        // Tile 0 opens GameListActivity and passes its stored address in the url extra.
        assertTrue(host.top() instanceof GameListActivity);
        assertEquals("http://games.example/gamelist", host.top().getIntent().getStringExtra("url"));
        host.top().finish();
        host.follow();

        // While web channels are off, tile 4, the news label, opens the news list screen instead
        // of its address.
        click(grid, 4);
        host.follow();
        assertTrue(host.top() instanceof NewslistpageActivity);
        host.top().finish();
        host.follow();

        // Pictures and films open as they are, unless the web channels are switched on.
        click(grid, 2);
        assertEquals("http://www.opgirl.cn/", loadedUrl());
        // With webchannels set to 1, the picture and film tiles load the addresses AdStats builds,
        // and the news tile loads its own stored address.
        AdStats.getInstance().putValue("webchannels", "1");
        click(grid, 2);
        assertEquals(AdStats.getInstance().getPictureUrl(), loadedUrl());
        click(grid, 3);
        assertEquals(AdStats.getInstance().getFilmUrl(AppHost.app()), loadedUrl());
        click(grid, 4);
        assertEquals("https://news.example/newshome?deviceid=", loadedUrl());

        // Once the stored game list is removed, tile 1 loads the stored game page address.
        PrefUtils.prefs(AppHost.app()).edit().remove("game_list").commit();
        click(grid, 1);
        assertEquals("http://games.example/sp", loadedUrl());
    }

    @Test
    public void longPressEditsTheTilesAndTheSiteGridShowsTheFirstFifty() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        new LabelDao(db, AppHost.app()).clearLabels();
        // 51 rows of type 5 are inserted, one more than the site grid holds, so its count of 50
        // shows the cap.
        for (int i = 1; i <= 51; i++) {
            ContentValues row = new ContentValues();
            row.put("url", "http://site" + i + ".example/");
            row.put("title", "Site " + i);
            row.put("type", 5);
            db.insert("urls", null, row);
        }
        host.startBrowser();
        HomeListviewHeader header = host.find(HomeListviewHeader.class);
        assertEquals(50, header.sortGrid.getAdapter().getCount());

        GridView grid = header.shortcutGrid;
        // Calling the long-click listener directly opens EditActivity.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        host.follow();
        assertTrue(host.top() instanceof EditActivity);
        ((EditText) host.top().findViewById(R.id.edit_name)).setText("Mine");
        ((EditText) host.top().findViewById(R.id.edit_url)).setText("mine.example");
        host.tap("edit_add");
        host.tap("edit_done");
        assertEquals(17, grid.getAdapter().getCount());
        assertEquals(17, grid.getChildCount());
        BookmarkEntity added = (BookmarkEntity) grid.getAdapter().getItem(15);
        assertEquals("Mine", added.getTitle());
        assertEquals("http://mine.example", added.getUrl());

        // Position 1 in the site grid is the second row inserted.
        click(header.sortGrid, 1);
        assertEquals("http://site2.example/", loadedUrl());
    }
}
