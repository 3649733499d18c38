/*
 * A WebView that declares NestedScrollingChild and adds runJavascript. That method prefixes the
 * script with the javascript: scheme and runs it through evaluateJavascript with no result
 * callback on API 21 and later, or through loadUrl on earlier releases.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;

public class MyWebView extends WebView implements NestedScrollingChild {
    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void runJavascript(String js) {
        js = "javascript:" + js;
        if (Build.VERSION.SDK_INT >= 21) {
            evaluateJavascript(js, null);
        } else {
            loadUrl(js);
        }
    }
}
