// Stand-in for the pop-apk plugin's promotion dialog: shows the given picture (and text, when given) as a
// placeholder promotion; a tap closes it.
package com.popapkPlugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopApkDialog extends Dialog {

    /** style is the plugin's layout choice; the stand-in has one layout. */
    public PopApkDialog(Activity activity, int imageRes, int style, String text) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(activity);
        image.setImageResource(imageRes);
        layout.addView(image);
        if (text != null) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            layout.addView(textView);
        }
        layout.setOnClickListener(v -> dismiss());
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }
}
