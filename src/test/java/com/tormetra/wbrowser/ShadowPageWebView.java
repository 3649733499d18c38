/*
 * A Robolectric shadow for WebView that changes only loadUrl with headers. It reads the URL shown
 * before the call, because the superclass replaces it. When the new URL starts with javascript:,
 * it writes that earlier URL back into ShadowWebView's private originalUrl field.
 */
package com.tormetra.wbrowser;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: a device's WebView runs a "javascript:" URL inside the page it shows, so getUrl()
 * stays that page's URL. Robolectric's takes the script as the page; this one keeps the page's URL
 * (getLastLoadedUrl() still reports the script).
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        String page = getUrl();
        super.loadUrl(url, additionalHttpHeaders);
        if (url != null && url.startsWith("javascript:")) {
            ReflectionHelpers.setField(ShadowWebView.class, this, "originalUrl", page);
        }
    }
}
