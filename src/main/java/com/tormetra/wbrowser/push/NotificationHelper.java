/*
 * Builds and posts one notification for each pushed message. Tapping it opens BrowserActivity,
 * carrying the page address that PushHandler pulls out of the content. On Android 8 and later the
 * channel is registered before the builder is bound to it. Earlier versions use the builder that
 * takes no channel.
 */
package com.tormetra.wbrowser.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;

/**
 * Posts a pushed message as a notification; tapping it opens the browser, on the page named by
 * the content's "url" when it has one.
 */
public class NotificationHelper {

    /**
     * @param notifyId  the message's own id: a later message with the same id replaces it
     * @param channelId created on first use (Android 8 and later), named "推送消息"
     */
    public static void showNotification(Context context, String title, String content, int notifyId, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel that already exists does not undo settings the user changed on
            // it, so this can safely run on every call.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", PushHandler.url(content));
        // notifyId is also the PendingIntent request code, so each message id gets its own tap
        // intent. UPDATE_CURRENT replaces the url extra when an id is reused.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notifyId, intent, flags));
        manager.notify(notifyId, builder.build());
    }
}
