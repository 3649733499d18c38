// Stand-in for the mini-game module's game screens (com.ld.app.yiliubagame): a full-screen WebView that loads
// the page the intent names and gives it the module's "gameApp" JavaScript bridge, which passes the page's
// requests (ads, share) to the app's listener; activity results go to that listener too.
package com.ld.app.yiliubagame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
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
        webView.addJavascriptInterface(new PageBridge(), "gameApp");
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

    /** What a game page asks the app for; each request reaches the listener on the main thread. */
    private class PageBridge {

        private void toApp(final java.util.function.Consumer<AppEventListener> request) {
            runOnUiThread(() -> {
                AppEventListener listener = BridgeEventHub.getInstance().getListener();
                if (listener != null) {
                    request.accept(listener);
                }
            });
        }

        @JavascriptInterface
        public void loadRewardAd() {
            toApp(l -> l.loadRewardAd(webView.getTitle(), webView, GameActivity.this));
        }

        @JavascriptInterface
        public void showRewardAd(String trackingData) {
            toApp(l -> l.showRewardAd(trackingData, GameActivity.this));
        }

        @JavascriptInterface
        public void loadFullScreenAd() {
            toApp(l -> l.loadFullScreenAd(GameActivity.this, webView));
        }

        @JavascriptInterface
        public void share(int type, String title, String description, String target, String thumbUrl, String videoUrl) {
            toApp(l -> l.share(GameActivity.this, type, title, description, target, thumbUrl, videoUrl));
        }
    }
}
