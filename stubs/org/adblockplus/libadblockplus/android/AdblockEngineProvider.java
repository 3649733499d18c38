// Stand-in for the Adblock Plus engine provider: retain() makes the engine once and hands it to the
// created-listeners.
package org.adblockplus.libadblockplus.android;

import java.util.ArrayList;
import java.util.List;

public class AdblockEngineProvider {

    private final boolean disabledByDefault;
    private final List<EngineCreatedListener> createdListeners;
    private AdblockEngine engine;

    public AdblockEngineProvider(boolean disabledByDefault, List<EngineCreatedListener> createdListeners) {
        this.disabledByDefault = disabledByDefault;
        this.createdListeners = new ArrayList<>(createdListeners);
    }

    /** Makes the engine on the first call; later calls keep it. */
    public void retain(boolean asynchronous) {
        // The asynchronous flag is ignored here: the library can build the engine on a background
        // thread, but this stub runs the listeners before retain returns.
        if (engine != null) {
            return;
        }
        engine = new AdblockEngine(!disabledByDefault);
        for (EngineCreatedListener listener : createdListeners) {
            listener.onAdblockEngineCreated(engine);
        }
    }

    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    public interface EngineDisposedListener {
        void onAdblockEngineDisposed();
    }
}
