/*
 * Reuses the confirm_dialog layout as an exit prompt under the default dialog theme. Only the
 * message and the confirm button are given new text. The title and cancel text come from the
 * layout as they are. Both buttons and a back press end in a dismiss, which runs onClosed through
 * the dismiss listener.
 */
package com.tormetra.wbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController3;

/**
 * Asks whether to leave the browser. "Exit" closes the browser through the controller; cancel
 * only closes the dialog. onClosed runs whenever the dialog goes away.
 */
public class PopupMenuDialog extends Dialog {

    public PopupMenuDialog(Activity activity, BrowserController3 controller, Runnable onClosed) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(R.string.popup_menu_exit_message);
        TextView exitButton = findViewById(R.id.confirm_dialog_confirm);
        exitButton.setText(R.string.popup_menu_exit);
        exitButton.setOnClickListener(v -> {
            // The prompt is closed before the controller exits the browser, so it is not left on
            // screen over a closing activity.
            dismiss();
            controller.exitBrowser();
        });
        // Cancel only dismisses, so the caller learns of it through onClosed alone.
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(v -> dismiss());
        // A dismiss listener, unlike a cancel listener, also covers the button dismissals above;
        // onClosed must not be null.
        setOnDismissListener(dialog -> onClosed.run());
    }
}
