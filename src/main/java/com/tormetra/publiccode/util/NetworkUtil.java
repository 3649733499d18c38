/*
 * Answers whether a network is connected and whether it is Wi-Fi. Both checks go through
 * getConnectedNetwork, which returns null unless the active network is fully connected.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /** The connected network, or null without one. */
    public static NetworkInfo getConnectedNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that is still connecting counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    /** True when the device has a connected network. */
    public static boolean isConnected(Context context) {
        return getConnectedNetwork(context) != null;
    }

    /** True when the connected network is Wi-Fi. */
    static boolean isWifi(Context context) {
        NetworkInfo info = getConnectedNetwork(context);
        // Any other connected type, such as mobile data, gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
