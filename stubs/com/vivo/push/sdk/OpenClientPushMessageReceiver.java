// Stand-in for the vivo push SDK's receiver base. A push is handed to it as a broadcast whose "command" extra
// picks the callback: "regId" (extra "regId"), "transmission" (extra "message"), "clicked" (extras "title",
// "content").
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if ("regId".equals(command)) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if ("transmission".equals(command)) {
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra("message")));
        } else if ("clicked".equals(command)) {
            onNotificationMessageClicked(context,
                    new UPSNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    /** For subclasses; the SDK's own part has nothing to do here. */
    public void onReceiveRegId(Context context, String regId) {
    }
}
