/*
 * Two share paths. One builds a WeChat SDK webpage message, with an optional JPEG thumbnail shrunk
 * toward the size limit, and sends it to a chat. The other composes plain text and opens the
 * system chooser with an ACTION_SEND intent.
 */
package com.tormetra.wbrowser.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tormetra.wbrowser.R;

import java.io.ByteArrayOutputStream;

/**
 * Shares a page to a WeChat chat through the WeChat SDK; a page's own share request goes through the
 * system share sheet.
 */
public class ShareHelper {
    /**
     * WeChat refuses thumbnails over 32 KB.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * Longest side of the thumbnail in pixels; smaller pictures are not enlarged.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shares the page with a picture of it (may be null) as thumbnail. When the SDK answers that
     * WeChat is not installed, the user is told so.
     */
    public static void share(Activity activity, String title, String url, Bitmap bitmap, IWXAPI wxApi) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.menu_user_wechat_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = url;
        if (bitmap != null) {
            message.thumbData = thumbBytes(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string lets each request be told apart from earlier ones.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * Shares what a web page asked to share. A video address, when given, is shared in place of the
     * page address; the thumbnail address is not sent.
     */
    public static void share(Activity activity, String title, String description, String target,
                             String thumbUrl, String videoUrl) {
        // Example: empty description, target "p" and video "v" yield text "v"; with description
        // "d" the text becomes "d\nv".
        String link = TextUtils.isEmpty(videoUrl) ? target : videoUrl;
        shareText(activity, title, TextUtils.isEmpty(description) ? link : description + "\n" + link);
    }

    private static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title goes into the subject and, when not empty, also becomes the first line of the
        // text; e.g. title "T" with text "v" sends "T\nv".
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? text : title + "\n" + text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    private static byte[] thumbBytes(Bitmap bitmap) {
        // Example: a 600x300 picture gives scale 0.25 and a 150x75 thumbnail, while a 100x80 one
        // keeps scale 1. Math.max(1, …) keeps a side from rounding down to 0.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        // Quality tries 90, 70, 50, 30 and 10. The loop ends at the first result within 32 KB or
        // after the attempt at 10, whose bytes are returned whatever their size.
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 20;
        } while (out.size() > THUMB_MAX_BYTES && quality > 0);
        return out.toByteArray();
    }
}
