/*
 * Replaces WebIconDatabase.getInstance with a fresh anonymous instance on every call, whose
 * methods all do nothing. requestIconForPageUrl never calls its listener, so code that waits for
 * an icon gets none.
 */
package com.tormetra.wbrowser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no WebView provider, so the icon database a device hands out is
 * played by one that keeps no icons.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        // Each call builds a new object, so no two callers share an instance.
        return new WebIconDatabase() {
            @Override public void open(String path) { }
            @Override public void close() { }
            @Override public void removeAllIcons() { }
            @Override public void requestIconForPageUrl(String url, IconListener listener) { }
            @Override public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) { }
            @Override public void retainIconForPageUrl(String url) { }
            @Override public void releaseIconForPageUrl(String url) { }
        };
    }
}
