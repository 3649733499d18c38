/*
 * TextView setters that skip a null view instead of throwing.
 */
package com.tormetra.publiccode.util;

import android.widget.TextView;

public class TextViewUtils {

    /** Sets the text; a null view is skipped and a null text shows as empty. */
    public static void setText(TextView view, String text) {
        if (view != null) {
            // A null text is set as "", so the view is cleared rather than left showing old text.
            view.setText(text == null ? "" : text);
        }
    }

    /** Sets a colour value (not a resource id); a null view is skipped. */
    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }
}
