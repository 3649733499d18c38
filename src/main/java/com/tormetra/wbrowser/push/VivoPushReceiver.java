/*
 * Receives vivo push callbacks. The pass-through and click callbacks only call the base class,
 * while a new registration ID is stored through PushRegistry so it outlives this receiver.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;

import com.tormetra.publiccode.util.ContextHolder;
import com.tormetra.wbrowser.BrowserApplication;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);
        String sm = "onTransmissionMessage：" + message;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        super.onNotificationMessageClicked(context, message);
        String sm = "onNotificationMessageClicked：" + message;
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        String sm = "onReceiveRegId：" + regId;
        // The context comes from ContextHolder with the application instance rather than from the
        // callback, and the number 5 is passed unchanged to PushRegistry.saveRegId together with
        // the ID.
        PushRegistry.saveRegId(ContextHolder.getContext(BrowserApplication.getInstance()), regId, 5);
    }
}
