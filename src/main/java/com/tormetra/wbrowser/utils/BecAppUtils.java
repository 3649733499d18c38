package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Screen and network queries of the novel reader.
 */
public class BecAppUtils {

    public static int getScreenHeight(Context context) {
        return AppUtils.getScreenHeight(context);
    }

    /** The connected network, or null without one. */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
