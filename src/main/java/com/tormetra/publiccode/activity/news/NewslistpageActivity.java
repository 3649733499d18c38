/*
 * Pages through the news feed. loadNextPage asks NewsHttpClient for page pageNum + 1, parses the
 * JSON array with Gson, and appends each item to news and its topic to the adapter, so list
 * position i always matches news.get(i). The loading flag keeps the repeated onScroll calls from
 * starting a second request. The noMore flag stops paging once a page comes back empty or
 * unreadable. onCreate loads the first page; later pages load when the last row becomes visible.
 */
package com.tormetra.publiccode.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormetra.publiccode.bean.NewsBean;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The news page opened from the home page's news tile: the titles of the news feed, one page of
 * ten at a time, the next page loading when the list is scrolled to its end. Tapping a title
 * opens it in {@link NewsDetailsActivity}.
 */
public class NewslistpageActivity extends Activity {

    private static final int PAGE_SIZE = 10;

    /**
     * Parallel to the adapter's rows; the click handler looks items up here by row position.
     */
    private final List<NewsBean> news = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int pageNum = 0;
    private boolean loading = false;
    private boolean noMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, NewsDetailsActivity.class);
            intent.putExtra("newsId", news.get(position).getDnewsid());
            CommonUtil.startActivitySafely(this, intent);
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty list from triggering a load before the first
                // page arrives. Once the last row is on screen this fires on every scroll
                // callback, and loadNextPage's guard absorbs the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        setContentView(listView);
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        // pageNum advances only when a page succeeds, so after a failed request the next scroll
        // asks for the same page again. On the first call, pageNum 0 gives Pnum=1&Size=10.
        final int page = pageNum + 1;
        String url = "https://service.browser.example/service/getnewslistforsafebrowser?mac=" + AppUtils.getMacAddress(this)
                + "&device=" + AppUtils.getDeviceId(this) + "&Pnum=" + page + "&Size=" + PAGE_SIZE
                + "&typeId=0&rnd=" + AppUtils.randomString(6) + "&ld=" + BrowserUtil.getLaunchId(this) + "&shownews=1";
        NewsHttpClient.request(this, url, response -> {
            // Cleared before anything else so that both a later page and a retry can start; the
            // error callback clears it too.
            loading = false;
            if (isFinishing()) {
                return;
            }
            List<NewsBean> pageNews = parse(response);
            // An empty result, including one from a reply that failed to parse, ends paging for
            // the life of this screen.
            if (pageNews.isEmpty()) {
                noMore = true;
                return;
            }
            pageNum = page;
            news.addAll(pageNews);
            for (NewsBean bean : pageNews) {
                adapter.add(bean.getTopic());
            }
        }, error -> loading = false);
    }

    private static List<NewsBean> parse(String json) {
        try {
            List<NewsBean> list = new Gson().fromJson(json, new TypeToken<List<NewsBean>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
