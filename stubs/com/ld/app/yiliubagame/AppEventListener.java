// Stand-in for the mini-game module's callback to the app (com.ld.app.yiliubagame): what game pages ask the
// browser for (ads, share, config, results).
package com.ld.app.yiliubagame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public interface AppEventListener {

    void onInit(Context context);

    void loadRewardAd(String pageTitle, WebView webView, Activity activity);

    void loadFullScreenAd(Activity activity, WebView webView);

    void onParameters(Bundle parameter);

    void onAction();

    void putValue(String url, String value);

    String getConfig();

    void onUrlChanged(String url);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void share(Context context, int type, String title, String description, String target, String thumbUrl, String videoUrl);

    void onUrl(String url, WebView webView);

    void showRewardAd(String trackingData, Activity activity);

    void showAd(String adPosition, boolean isAutoShowInt, boolean isAutoShowVideo, WebView webView);
}
