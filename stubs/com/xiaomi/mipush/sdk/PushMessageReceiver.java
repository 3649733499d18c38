// Stand-in for the Xiaomi push SDK's receiver base. A push is handed to it as a broadcast with a "type" extra
// ("passThrough", "clicked", "arrived", "command", "register") and the message (MiPushMessage or
// MiPushCommandMessage) as the Serializable extra "message".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            if ("passThrough".equals(type)) {
                onReceivePassThroughMessage(context, m);
            } else if ("clicked".equals(type)) {
                onNotificationMessageClicked(context, m);
            } else if ("arrived".equals(type)) {
                onNotificationMessageArrived(context, m);
            }
        } else if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage m = (MiPushCommandMessage) message;
            if ("command".equals(type)) {
                onCommandResult(context, m);
            } else if ("register".equals(type)) {
                onReceiveRegisterResult(context, m);
            }
        }
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
