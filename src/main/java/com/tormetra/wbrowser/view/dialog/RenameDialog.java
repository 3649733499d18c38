/*
 * Shows a title-less rename dialog whose three buttons all share one click listener. That listener
 * tells the buttons apart by view id. Tapping a button does not close the dialog by itself. The
 * caller pre-fills the field with setInputText and reads the typed name through getEditText.
 */
package com.tormetra.wbrowser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.tormetra.wbrowser.R;

/**
 * Asks for a new name. Its close (delete_dialog_input_btn), cancel (delete_dialog_cancle_btn) and
 * confirm (delete_dialog_confirm_btn) buttons all go to the listener, which reads the name from
 * getEditText and dismisses the dialog itself.
 */
public class RenameDialog extends Dialog {
    private final EditText editText;

    /**
     * @param type the kind of entry being renamed; folders (2) are the only ones renamed this way
     */
    public RenameDialog(Context context, View.OnClickListener listener, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rename_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editText = findViewById(R.id.rename_dialog_input);
        // The same listener is attached three times, so it must check v.getId() to tell close,
        // cancel and confirm apart.
        findViewById(R.id.delete_dialog_input_btn).setOnClickListener(listener);
        findViewById(R.id.delete_dialog_cancle_btn).setOnClickListener(listener);
        findViewById(R.id.delete_dialog_confirm_btn).setOnClickListener(listener);
    }

    public void setInputText(String text) {
        editText.setText(text);
        // Puts the caret after the text, so typing appends; "Music" puts it at index 5.
        editText.setSelection(editText.getText().length());
    }

    public EditText getEditText() {
        return editText;
    }
}
