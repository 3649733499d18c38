/*
 * Turns each data message delivered to this HeyTap push service into a system notification,
 * passing its title, content and notify ID to NotificationHelper with the channel ID held by
 * PushConfig.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
        String content = "Receive SptDataMessage:" + message.toString();
        NotificationHelper.showNotification(context, message.getTitle(), message.getContent(), message.getNotifyID(), PushConfig.getInstance().getChannelId());
    }
}
