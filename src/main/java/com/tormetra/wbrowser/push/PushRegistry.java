/*
 * Persists each push vendor's registration id in a private preferences file, with one key per
 * vendor number.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;

/**
 * Keeps the registration id each push vendor hands the app (the vendor number is the receiver's:
 * 5 is vivo), in the SharedPreferences file "push_registry" under "regid_<vendor>".
 */
public class PushRegistry {

    private static final String PREFS_NAME = "push_registry";

    public static void saveRegId(Context context, String regId, int vendor) {
        // Null input writes nothing. A later id for the same vendor overwrites the earlier one.
        if (context == null || regId == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("regid_" + vendor, regId).apply();
    }
}
