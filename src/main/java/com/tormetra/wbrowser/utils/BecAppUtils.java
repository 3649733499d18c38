/*
 * Thin delegates that give the novel reader its screen height and connected network, so the reader
 * gets the same results as AppUtils and NetworkUtil.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.net.NetworkInfo;

import com.tormetra.publiccode.util.NetworkUtil;

/**
 * Screen and network queries of the novel reader.
 */
public class BecAppUtils {

    public static int getScreenHeight(Context context) {
        return AppUtils.getScreenHeight(context);
    }

    /** The connected network, or null without one. */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return NetworkUtil.getConnectedNetwork(context);
    }
}
