/*
 * An immutable event: subscribers tell events apart by comparing getType, and must allow getData
 * to return null.
 */
package com.tormetra.wbrowser.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus event named by a type string, with an optional bundle (null when there is none).
 */
public class MessageEvent {
    private final String type;
    private final Bundle data;

    public MessageEvent(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Posts an event of this type without data on the default bus.
     */
    public static void post(String type) {
        // Delivered only to subscribers registered on EventBus.getDefault(); a separately built
        // bus never sees it.
        EventBus.getDefault().post(new MessageEvent(type, null));
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
