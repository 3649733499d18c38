/*
 * Process-wide singleton, created eagerly, that exposes one fixed notification channel id for
 * pushed messages.
 */
package com.tormetra.wbrowser.push;

/**
 * The push settings the message services share: the notification channel that pushed messages
 * are shown on.
 */
public class PushConfig {

    private static final PushConfig INSTANCE = new PushConfig();

    private final String channelId = "push_message";

    private PushConfig() {
    }

    public static PushConfig getInstance() {
        return INSTANCE;
    }

    public String getChannelId() {
        return channelId;
    }
}
