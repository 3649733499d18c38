// Stand-in for the Adblock Plus settings helper: set up once per process, it builds the engine provider.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdblockHelper {

    private static final AdblockHelper INSTANCE = new AdblockHelper();

    private final List<AdblockEngineProvider.EngineCreatedListener> createdListeners = new ArrayList<>();
    private boolean init;
    private boolean disabledByDefault;
    private AdblockEngineProvider provider;

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public boolean isInit() {
        return init;
    }

    public AdblockHelper init(Context context, String basePath, String preferenceName) {
        // This stub ignores context, basePath and preferenceName, which the library's helper uses
        // to store engine data and settings.
        init = true;
        return this;
    }

    /** Bundled copies of subscriptions for a first start without network; the stand-in downloads none anyway. */
    public AdblockHelper preloadSubscriptions(String preferenceName, Map<String, Integer> urlToResourceId) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        createdListeners.add(listener);
        return this;
    }

    /** The stand-in never disposes the engine, so the listener is not called. */
    public AdblockHelper addEngineDisposedListener(AdblockEngineProvider.EngineDisposedListener listener) {
        return this;
    }

    public AdblockHelper setDisabledByDefault() {
        disabledByDefault = true;
        return this;
    }

    public AdblockEngineProvider getProvider() {
        if (provider == null) {
            provider = new AdblockEngineProvider(disabledByDefault, createdListeners);
        }
        return provider;
    }
}
