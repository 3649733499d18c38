/*
 * Keeps a white horizontal strip that shows the current clipboard text and turns a tap on paste or
 * visit into one string for the listener. hasCopiedText must run before the buttons do anything
 * useful, because it refreshes clipText and onButton reads that field. A tap made before that
 * call, or after the clipboard turned out empty, only hides the strip. Every tap hides the strip
 * through dismiss, and this class never makes it visible again.
 */
package com.tormetra.wbrowser.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.wbrowser.R;

/**
 * Strip shown above the keyboard with the text on the clipboard and two buttons, paste and visit.
 * A tap hands the listener the button's two-character label, a colon and the clipboard text, e.g.
 * "访问:https://a.example".
 */
public class TopCopyView extends LinearLayout {

    public interface OnButtonClickListener {
        void onButtonClick(String word);
    }

    private final TextView copyText;
    private OnButtonClickListener listener;
    /**
     * Trimmed clipboard text from the last hasCopiedText call, or null when that call found none.
     */
    private String clipText;

    public TopCopyView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.top_copy_view, this);
        copyText = findViewById(R.id.top_copy_text);
        findViewById(R.id.top_copy_paste).setOnClickListener(v -> onButton(R.string.top_copy_paste));
        findViewById(R.id.top_copy_visit).setOnClickListener(v -> onButton(R.string.top_copy_visit));
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the clipboard again; true when it holds non-blank text, which the strip then shows.
     */
    public boolean hasCopiedText() {
        // Cleared first, so a value from an earlier call never outlives a clipboard that is now
        // empty or blank.
        clipText = null;
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Only the first item is read; coerceToText also yields text for items that hold
                // no plain text, such as a URI.
                CharSequence text = clip.getItemAt(0).coerceToText(getContext());
                // Whitespace-only text counts as none: "  " trims to "", so clipText stays null
                // and the method returns false.
                if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
                    clipText = text.toString().trim();
                }
            }
        }
        // The title string is joined straight to the text with no separator added; with no text
        // the strip shows nothing.
        copyText.setText(clipText == null ? "" : getContext().getString(R.string.top_copy_title) + clipText);
        return clipText != null;
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    private void onButton(int labelRes) {
        // With no listener or no text, nothing is sent, but the strip is still hidden below.
        if (listener != null && clipText != null) {
            listener.onButtonClick(getContext().getString(labelRes) + ":" + clipText);
        }
        dismiss();
    }
}
