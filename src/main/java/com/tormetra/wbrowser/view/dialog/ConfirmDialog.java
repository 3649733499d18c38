/*
 * Builds a title-less dialog from the confirm_dialog layout and routes its two buttons to a
 * ConfirmCallback. Each button dismisses the dialog before it calls back. A cancel listener turns
 * back or an outside tap into close. A plain dismiss() does not fire the cancel listener, so each
 * way out produces exactly one callback. Texts can be set at any time through the setters.
 * initView gives the window its final size and must run after show.
 */
package com.tormetra.wbrowser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.wbrowser.R;

/**
 * A question with a negative and a positive button. The buttons close the dialog and report
 * onCancel or onConfirm; closing it with back or a tap outside reports close.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        void close();

        void onCancel();

        void onConfirm();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public ConfirmDialog(Context context, ConfirmCallback callback, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView, since a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        titleView = findViewById(R.id.confirm_dialog_title);
        messageView = findViewById(R.id.confirm_dialog_message);
        negativeButton = findViewById(R.id.confirm_dialog_cancel);
        positiveButton = findViewById(R.id.confirm_dialog_confirm);
        // The dialog is already closing when the callback runs, so the callback may open another
        // dialog. The callback must not be null.
        negativeButton.setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
        positiveButton.setOnClickListener(v -> {
            dismiss();
            callback.onConfirm();
        });
        // Reached only by a cancel, such as back or an outside touch; the buttons use dismiss,
        // which skips this listener.
        setOnCancelListener(dialog -> callback.close());
    }

    /**
     * Shown in the dialog's own title line, above the message.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the line, so the message moves to the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setNegativeButton(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveButton(String text) {
        positiveButton.setText(text);
    }

    /**
     * Lays the shown dialog out as a centred panel, 85% of the screen wide.
     */
    public void initView() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // The width is 85% of the current display width, cut down to whole pixels: 1080 px gives
        // 918, and 1079 px gives 917.15, so 917.
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
