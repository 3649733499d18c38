/*
 * Uses a fixed layout and message and a transparent window. Only the confirm button reaches the
 * listener; cancel, and the back key by default, only close the dialog.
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
 * Asks the user to confirm before going on. Confirm closes the dialog and calls the listener;
 * cancel only closes it.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmClickListener {
        void onClick();
    }

    private OnConfirmClickListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(R.string.public_confirm_message);
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm_dialog_confirm).setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so the listener can open other UI
            // freely.
            dismiss();
            // With no listener set, confirm just closes the dialog.
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }
}
