/*
 * A full-width dialog anchored at the bottom of the screen with two text items. A tap on either
 * item goes to a MenuCallback, which the caller sets after construction and which decides when to
 * dismiss. With night set, the root, the divider and both labels take the night colours before the
 * click listeners are attached.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * 阅读页菜单：加入书签、分享，从底部弹出
 */
public class ReaderMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setCallback is called, and onClick drops any tap that arrives before then.
     */
    private MenuCallback callback;

    public interface MenuCallback {
        void onBookmark();

        void onShare();
    }

    public ReaderMenuDialog(Context context, boolean night) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reader_menu);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView bookmark = findViewById(R.id.reader_menu_bookmark);
        TextView share = findViewById(R.id.reader_menu_share);
        if (night) {
            int textColor = context.getResources().getColor(R.color.novel_dialog_text_night);
            findViewById(R.id.reader_menu_root).setBackgroundResource(R.color.novel_dialog_bg_night);
            findViewById(R.id.reader_menu_divider).setBackgroundResource(R.color.novel_dialog_divider_night);
            bookmark.setTextColor(textColor);
            share.setTextColor(textColor);
        }
        bookmark.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog stays open; the callback dismisses it.
     */
    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Any view other than the bookmark item goes to onShare, not only the share item.
        if (v.getId() == R.id.reader_menu_bookmark) {
            callback.onBookmark();
        } else {
            callback.onShare();
        }
    }
}
