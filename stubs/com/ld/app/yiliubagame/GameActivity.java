// Stand-in for the mini-game module's game screens (com.ld.app.yiliubagame): a full-screen WebView that loads
// the page the intent names, and hands activity results to the app's listener.
package com.ld.app.yiliubagame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract class GameActivity extends Activity {

    private WebView webView;

    /** The page to open, from the intent. */
    abstract String pageUrl(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        AppEventListener listener = BridgeEventHub.getInstance().getListener();
        if (listener != null) {
            listener.onInit(this);
        }
        String url = pageUrl(getIntent());
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppEventListener listener = BridgeEventHub.getInstance().getListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
