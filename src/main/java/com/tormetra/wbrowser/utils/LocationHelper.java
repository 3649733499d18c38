/*
 * Registers the given callback on the application's shared location client and starts that client.
 * When no client exists, nothing is registered and the callback's b method is called at once with
 * a message and -1.
 */
package com.tormetra.wbrowser.utils;

import com.tormetra.wbrowser.BrowserApplication;

/**
 * Starts a location request on the app's location client. The callback unregisters itself and
 * stops the client once it has its answer.
 */
public class LocationHelper {

    public static void start(com.baidu.location.c_2 callback) {
        if (BrowserApplication.locationClient == null) {
            callback.b("no location client", -1);
            return;
        }
        BrowserApplication.locationClient.registerLocationListener(callback);
        BrowserApplication.locationClient.start();
    }
}
