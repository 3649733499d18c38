/*
 * Builds a WebView in code, turns on JavaScript and DOM storage, and loads the detail page for the
 * id it is given. The detail URL goes through NewsHttpClient.resolve, so the same server override
 * that applies to the feed requests applies here too. Back steps through the page history before
 * closing, and the view is destroyed with the activity.
 */
package com.tormetra.publiccode.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormetra.publiccode.net.http.client.NewsHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows one news article, given by the "newsId" extra, in a WebView. The article page comes
 * from the news service that serves the feed. Links open in the same view; back goes back in
 * the page history first.
 */
public class NewsDetailsActivity extends Activity {

    private static final String DETAIL_URL = "https://service.browser.example/service/getnewsdetail?dnewsid=";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String newsId = getIntent().getStringExtra("newsId");
        // Without an id there is nothing to show, so the screen closes right away.
        if (TextUtils.isEmpty(newsId)) {
            finish();
            return;
        }
        webView.loadUrl(NewsHttpClient.resolve(detailUrl(newsId)));
    }

    private static String detailUrl(String newsId) {
        // The id is URL-encoded so characters such as '&' or spaces cannot break the query string;
        // Java always supports UTF-8, so the fallback is not reached in practice.
        try {
            return DETAIL_URL + URLEncoder.encode(newsId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return DETAIL_URL + newsId;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
