// Stand-in for the Baidu location SDK's client (obfuscated e_2). It locates nothing: start() reports the
// city that the system property "wbrowser.city" names ("city" or "city,district"), else a failure.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e_2 {

    /** Baidu's result code for "no location". */
    private static final int NO_LOCATION = 62;

    private final List<c_2> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public e_2(Context context) {
    }

    public void registerLocationListener(c_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Unregisters the listener. */
    public void b0(c_2 listener) {
        listeners.remove(listener);
    }

    /** Reports one result to the listeners on the main thread, unless a0() comes first. */
    public void start() {
        started = true;
        handler.post(() -> {
            if (!started) {
                return;
            }
            String setting = System.getProperty("wbrowser.city", "").trim();
            b address = null;
            if (!setting.isEmpty()) {
                String[] parts = setting.split(",", 2);
                String district = parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].trim() : null;
                address = new b(parts[0].trim(), district);
            }
            BDLocation location = new BDLocation(address);
            for (c_2 listener : new ArrayList<>(listeners)) {
                if (address == null) {
                    listener.b("no location", NO_LOCATION);
                }
                listener.a(location);
            }
        });
    }

    /** Stops locating. */
    public void a0() {
        started = false;
    }
}
