package com.tormetra.wbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;

/**
 * The rating prompt: a message with a cancel and a confirm button. Each button closes the dialog
 * and tells the listener.
 */
public class CommentDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;

    public CommentDialog(Activity activity, Listener listener, int themeResId) {
        super(activity, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        messageView = findViewById(R.id.confirm_dialog_message);
        cancelButton = findViewById(R.id.confirm_dialog_cancel);
        confirmButton = findViewById(R.id.confirm_dialog_confirm);
        cancelButton.setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
        confirmButton.setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * A button left without text is hidden, so the prompt can offer a single answer.
     */
    public void refreshButtons() {
        cancelButton.setVisibility(TextUtils.isEmpty(cancelButton.getText()) ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(TextUtils.isEmpty(confirmButton.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sizes the shown dialog to 85% of the screen width and gives the message the day or night
     * text colour.
     */
    public void refreshStyle() {
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                WindowManager.LayoutParams.WRAP_CONTENT);
        messageView.setTextColor(BrowserApplication.adsInitialized ? Color.parseColor("#999999")
                : Color.parseColor("#444444"));
    }
}
