/*
 * Receives Xiaomi push callbacks. When a notification is tapped and its extras hold a "url",
 * BrowserActivity opens that address. A successful register command result stores the registration
 * ID in this receiver instance, and the other callbacks do nothing.
 */
package com.tormetra.wbrowser.push;

import android.content.Context;
import android.content.Intent;

import com.tormetra.publiccode.util.DensityUtils;
import com.tormetra.wbrowser.BrowserActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XiaoMiPushReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    /**
     * 接收服务器发来的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /**
     * 接收服务器发来的通知消息 用户点击通知后触发
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // 获取url
        Map<String, String> extras = message.getExtra();
        // Without a "url" extra, tapping the notification has no effect.
        if (extras.containsKey("url")) {
            String url = extras.get("url");
            Intent intent = new Intent(context, BrowserActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity; SINGLE_TOP lets
            // a BrowserActivity already at the top receive the intent instead of a new copy being
            // made.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            DensityUtils.startActivity(context, intent);
        }
    }

    /**
     * 通知消息到达 消息到达调用
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    /**
     * 客户端向服务器发送命令消息后收到响应
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage cmdMessage) {
        String command = cmdMessage.getCommand();
        List<String> arguments = cmdMessage.getCommandArguments();
        // A missing or short argument list gives null instead of an index error; for register, the
        // first argument is taken as the registration ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // Result code 0 marks success; on any other code mRegId keeps its earlier value, which
            // is null in a fresh receiver instance.
            if (cmdMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }

            log = "mRegId:::" + mRegId;
        }
    }

    /**
     * 客户端向小米服务器发送注册命令消息后收到响应
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMessage) {

    }

}
