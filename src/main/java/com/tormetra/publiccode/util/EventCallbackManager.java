/*
 * A process-wide singleton holding one PermissionCallback. post() hands an int event to it when
 * one is set. Setting a new callback replaces the old one, and null clears it.
 */
package com.tormetra.publiccode.util;

import com.tormetra.publiccode.callback.PermissionCallback;

/** Holds the one listener for app-wide events. */
public class EventCallbackManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final EventCallbackManager instance = new EventCallbackManager();
    private PermissionCallback callback;

    public static EventCallbackManager getInstance() {
        return instance;
    }

    /** Replaces the listener. */
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /** Hands an event to the listener; without one the event is dropped. */
    public void post(int event) {
        // Events posted while no callback is set are not queued, so they are lost.
        if (callback != null) {
            callback.onEvent(event);
        }
    }
}
