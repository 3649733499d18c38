/*
 * Small device and package lookups: the download file name, a suffix made from the device model,
 * and the versionName. It also passes activity starts and the device id on to CommonUtil and
 * AppUtils.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.URLUtil;

public class CommonUtils {

    /** The file name a download is saved under, from the URL and the Content-Disposition header. */
    public static String getFileName(String url, String contentDisposition) {
        // With no MIME type the guess comes from the header or the URL path: a URL ending in
        // "/report.pdf" with no header gives "report.pdf".
        return URLUtil.guessFileName(url, contentDisposition, null);
    }

    public static void startActivity(Context context, Intent intent) {
        CommonUtil.startActivitySafely(context, intent);
    }

    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }

    /** "_" and the device model with everything but letters and digits removed, e.g. "_Pixel7". */
    public static String getDeviceSuffix(Context context) {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // "SM-G991B" becomes "_SMG991B". An empty or missing model leaves just "_".
        return "_" + model.replaceAll("[^A-Za-z0-9]", "");
    }

    /** The app's versionName, or "" when the package lookup fails. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 because only versionName is needed. A null versionName is mapped to ""
            // below.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
