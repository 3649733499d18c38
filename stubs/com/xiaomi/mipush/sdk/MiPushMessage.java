// Stand-in for the Xiaomi push SDK's message: its extras (e.g. "url").
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Xiaomi's class, which also offers getters such as getContent(), getTitle() and
 * getDescription(), this stub carries only the extras.
 */
public class MiPushMessage implements Serializable {

    private final HashMap<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<>() : new HashMap<>(extra);
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
