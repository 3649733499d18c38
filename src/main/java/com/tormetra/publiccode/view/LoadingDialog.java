/*
 * The Builder picks the message from a type, and the private constructor builds a transparent,
 * non-cancellable dialog around it. Because the user cannot close it, every path that shows it
 * must dismiss it in code, including failure paths.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * A spinner with a short message, shown while something runs. It cannot be cancelled by the user;
 * whoever shows it dismisses it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so dialogs are made only through the Builder.
     */
    private LoadingDialog(Context context, int messageRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.loading_dialog_message)).setText(messageRes);
        // The back key and outside taps are ignored; only dismiss() from code closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        /**
         * Deleting files, as the download lists do.
         */
        private static final int TYPE_DELETE = 7;
        private final Context context;
        /**
         * Defaults to 0, which shows the loading message.
         */
        private int type;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param type 7 while files are deleted; any other value shows the plain loading message
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public LoadingDialog create() {
            // setType(7) shows the deleting message; setType(3), or no call, shows the loading
            // message.
            return new LoadingDialog(context, type == TYPE_DELETE
                    ? R.string.loading_dialog_deleting : R.string.loading_dialog_loading);
        }
    }
}
