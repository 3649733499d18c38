// Stand-in for the error-page view library (com.ld.error): a page-load error notice; a tap asks the
// listener to retry.
package com.ld.error.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormetra.wbrowser.R;

public class ErrorView extends FrameLayout {

    private ErrorListener listener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText(R.string.stubs_error_retry);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onRetry();
            }
        });
    }

    public void setErrorListener(ErrorListener listener) {
        this.listener = listener;
    }

    public interface ErrorListener {
        void onRetry();
    }
}
