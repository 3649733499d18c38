/*
 * Starts activities without crashing on a missing target or a non-Activity context, and shows the
 * download-finished dialog. The dialog's "Open" button routes back through startActivitySafely, so
 * a missing browser activity is swallowed there too.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormetra.publiccode.R;

public class CommonUtil {

    /**
     * Starts the activity, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. A
     * missing target is printed and ignored.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            // A null context or intent does nothing and gives no error.
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without this flag throws. Note the
            // flag is added to the caller's Intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user a download has finished. "Open" shows the file in the browser through a
     * file:// URL, the way the app opens other local files.
     */
    public static void showDownloadDialog(final Activity activity, String fileName, final String filePath, int fileType) {
        // A missing or finishing activity gets no dialog at all.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.publiccode_download_finished)
                .setMessage(TextUtils.isEmpty(fileName) ? filePath : fileName)
                .setNegativeButton(R.string.publiccode_close, null);
        // Without a path only the close button is offered.
        if (!TextUtils.isEmpty(filePath)) {
            builder.setPositiveButton(R.string.publiccode_open, (dialog, which) -> {
                Intent intent = new Intent();
                // The target is named by a class string in the app's package. If that activity
                // does not exist, startActivitySafely catches ActivityNotFoundException and
                // nothing opens.
                intent.setClassName(activity, "com.tormetra.wbrowser.BrowserActivity");
                intent.putExtra("url", "file://" + filePath);
                // If that activity is already on top, it receives the intent through onNewIntent
                // instead of being started again.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivitySafely(activity, intent);
            });
        }
        builder.show();
    }
}
