/*
 * A bare dialog in the given theme.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar in the given theme; callers put their own content into its window
 * after showing it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Requested here, before any content is set, because the feature cannot be requested after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
