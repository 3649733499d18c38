package com.tormetra.wbrowser.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.URLUtil;

public class PageState {
    public String url;
    public String pageTitle;
    public boolean hasError;
    public String message;
    public boolean loading;
    public Bitmap favicon;
    public int progress;
    public SslError sslError;
    public SecurityState securityState;
    public boolean canGoBack;
    public boolean canGoForward;
    /**
     * Set when the page gave no title of its own, so its URL stands in for one.
     */
    public boolean urlAsTitle;

    /**
     * Sets url, favicon (the bitmap given) and securityState (secure for an https URL, else not
     * secure); every other field starts null, false or 0 until assigned.
     */
    public PageState(Context context, boolean incognito, String url, Bitmap bitmap) {
        this.url = url;
        this.favicon = bitmap;
        this.securityState = URLUtil.isHttpsUrl(url)
                ? SecurityState.SECURITY_STATE_SECURE : SecurityState.SECURITY_STATE_NOT_SECURE;
    }
}
