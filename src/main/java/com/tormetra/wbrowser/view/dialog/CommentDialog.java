/*
 * Wraps ConfirmDialog for a rating prompt and reduces its three callbacks to a two-method
 * Listener. Closing by back or a tap outside is dropped, so the Listener only hears about button
 * taps. Set the button texts first, then call refreshButtons and refreshStyle once the dialog is
 * shown. refreshButtons decides visibility from the text present at that moment.
 */
package com.tormetra.wbrowser.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;

/**
 * The rating prompt: a message with a cancel and a confirm button. Each button closes the dialog
 * and tells the listener.
 */
public class CommentDialog extends ConfirmDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public CommentDialog(Activity activity, Listener listener, int themeResId) {
        // close is left empty, so a cancel by back or an outside touch reaches the Listener as
        // nothing at all.
        super(activity, new ConfirmCallback() {
            @Override
            public void close() {
            }

            @Override
            public void onCancel() {
                // The Listener is captured here and first used on a tap, so it must not be null.
                listener.onCancel();
            }

            @Override
            public void onConfirm() {
                listener.onConfirm();
            }
        }, themeResId);
        // Centred and transparent right away, but the width stays the theme's until refreshStyle
        // runs initView.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    public void setCancelText(String text) {
        setNegativeButton(text);
    }

    public void setConfirmText(String text) {
        setPositiveButton(text);
    }

    /**
     * A button left without text is hidden, so the prompt can offer a single answer.
     */
    public void refreshButtons() {
        for (int id : new int[] {R.id.confirm_dialog_cancel, R.id.confirm_dialog_confirm}) {
            TextView button = findViewById(id);
            // Decided at call time: text set later does not bring back a hidden button, so call
            // this after the setters.
            button.setVisibility(TextUtils.isEmpty(button.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sizes the shown dialog to 85% of the screen width and gives the message the day or night
     * text colour.
     */
    public void refreshStyle() {
        initView();
        ((TextView) findViewById(R.id.confirm_dialog_message)).setTextColor(BrowserApplication.nightMode
                ? Color.parseColor("#999999") : Color.parseColor("#444444"));
    }
}
