/*
 * Handles data messages from the HeyTap compatible push service in three steps. The base class
 * gets the application context, then PushHandler.handle receives the raw message content. Last,
 * NotificationHelper shows the title and content as a notification on the PushConfig channel,
 * using the context given to the callback.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context.getApplicationContext(), message);
        String messageContent = message.getContent();
        String content = "Receive SptDataMessage:" + message.toString();
        PushHandler.handle(context, messageContent);
        String sm = "processMessage message" + message.toString();

        NotificationHelper.showNotification(context, message.getTitle(), message.getContent(), message.getNotifyID(), PushConfig.getInstance().getChannelId());
    }
}
