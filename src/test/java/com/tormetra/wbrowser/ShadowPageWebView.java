package com.tormetra.wbrowser;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: a device's WebView runs a "javascript:" URL inside the page it shows, without
 * leaving that page, where Robolectric's would make it the page's URL.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.startsWith("javascript:")) {
            return;
        }
        super.loadUrl(url, headers);
    }
}
