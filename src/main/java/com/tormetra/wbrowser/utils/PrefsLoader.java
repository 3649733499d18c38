/*
 * Holds the shared preference file and packs the two saved storage values into a Bundle under
 * "count" and "result", filling in the defaults when nothing was saved.
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Reads the saved download storage at start-up.
 */
public class PrefsLoader {
    private final SharedPreferences prefs;

    public PrefsLoader(Context context) {
        // Resolved once here; each getStorageInfo call still reads the values as they are then.
        prefs = PrefUtils.prefs(context);
    }

    /**
     * "count": the saved storage's availability (0 when no storage info was saved); "result": the
     * saved storage root, the default root when none was saved.
     */
    public Bundle getStorageInfo() {
        Bundle bundle = new Bundle();
        bundle.putFloat("count", prefs.getFloat("storage_info_count", 0f));
        bundle.putString("result", prefs.getString("storage_info_root", AppFlags.storageRoot));
        return bundle;
    }
}
