// Stand-in for the pop-apk plugin's toast: an image toast, with text under it when text is given.
package com.popapkPlugin.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PluginToast {

    private final Toast toast;

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public PluginToast(Context context, int imageRes, int duration, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        image.setImageResource(imageRes);
        layout.addView(image);
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            layout.addView(textView);
        }
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }
}
