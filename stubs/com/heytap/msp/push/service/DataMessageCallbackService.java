// Stand-in for the OPPO/heytap push SDK's message service: a push is handed to it as a start intent with the
// extras "title", "content" and "notifyID" (int), and reaches processMessage as a DataMessage.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            processMessage(this, new DataMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getIntExtra("notifyID", 0)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** For subclasses; the SDK's own part has nothing to do with a message. */
    public void processMessage(Context context, DataMessage message) {
    }
}
