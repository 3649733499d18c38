/*
 * The Builder collects a type, a night flag and listeners, and create() inflates one of two
 * layouts. It wires the clicks and, when asked, recolours the layout for night mode. Each create()
 * makes a new dialog, so one Builder can be used again.
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * 选项对话框。类型 1：无图模式的选项（智能无图、无图、取消），点击交给 setOnClickListener；
 * 类型 2：是否加入书签，取消回调 onResult(0)，确定回调 onResult(1)。点击后由调用方关闭对话框。
 */
public class OptionsDialog extends Dialog {

    /**
     * Private, so dialogs are made only through the Builder.
     */
    private OptionsDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set; create() calls setContentView
        // only after this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        /**
         * Any value other than 2, including the default 1, gives the no-image layout.
         */
        private int type = 1;
        private boolean nightMode;
        private View.OnClickListener onClickListener;
        private DialogCallback callback;

        public interface DialogCallback {
            /**
             * @param result 0 取消，1 确定
             */
            void onResult(int result);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setCallback(DialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public OptionsDialog build() {
            // Another name for create().
            return create();
        }

        /**
         * For type 2 a cancel by the back key or a tap outside reports onResult(0), like the
         * cancel button.
         */
        public OptionsDialog create() {
            OptionsDialog dialog = new OptionsDialog(context);
            if (type == 2) {
                dialog.setContentView(R.layout.dialog_options_bookmark);
                // Without a callback the buttons do nothing and the dialog stays open.
                if (callback != null) {
                    dialog.findViewById(R.id.options_cancel).setOnClickListener(v -> callback.onResult(0));
                    dialog.findViewById(R.id.options_confirm).setOnClickListener(v -> callback.onResult(1));
                    // cancel() from the back key or an outside tap fires this. dismiss() does not,
                    // so closing the dialog after a button does not report a second result.
                    dialog.setOnCancelListener(d -> callback.onResult(0));
                }
            } else {
                dialog.setContentView(R.layout.dialog_options_no_image);
                if (onClickListener != null) {
                    // One listener serves all three rows, so the caller tells them apart by the
                    // clicked view's id.
                    dialog.findViewById(R.id.tv_bottom_image_4g).setOnClickListener(onClickListener);
                    dialog.findViewById(R.id.tv_bottom_image_no).setOnClickListener(onClickListener);
                    dialog.findViewById(R.id.tv_no_image_canle).setOnClickListener(onClickListener);
                }
            }
            // The width can only be set on the window once content is set, so this follows
            // setContentView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (nightMode) {
                // Both layouts must contain a view with this id, because night mode looks it up
                // whatever the type.
                View root = dialog.findViewById(R.id.options_root);
                root.setBackgroundResource(R.color.novel_dialog_bg_night);
                applyNightText((ViewGroup) root, context.getResources().getColor(R.color.novel_dialog_text_night));
            }
            return dialog;
        }

        /**
         * Walks the views depth first. Buttons are TextViews, so they are recoloured as well;
         * other views keep their colours.
         */
        private static void applyNightText(ViewGroup group, int color) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(color);
                } else if (child instanceof ViewGroup) {
                    applyNightText((ViewGroup) child, color);
                }
            }
        }
    }
}
