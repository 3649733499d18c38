/*
 * Builds a focusable popup for a long-pressed page element. Each entry's visibility is fixed at
 * construction from linkUrl and hasSrc, except the scan entry, which setQrCodeResult shows or
 * hides later. Entry actions read the listener field only when tapped, so setListener may come
 * after construction. A tap before any listener is set only closes the menu. Copying the link is
 * done here and never reaches the listener.
 */
package com.tormetra.wbrowser.view.popup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.tormetra.wbrowser.R;

/**
 * Menu for a long press on a page. A link gets "open in a new tab", "open in the background" and
 * "copy link"; an image gets "save", "mark as ad" and, once a QR code has been read from it, "scan
 * QR code". Every choice closes the menu before the listener is called.
 */
public class ContextMenuPopup extends PopupWindow {

    public interface ContextMenuListener {
        void openInNewTab();

        void openInBackground();

        void saveImage();

        void onScanResult(String result);

        void markAsAd();
    }

    private final View scanItem;
    /**
     * Kept because setQrCodeResult shows the scan entry only for images; a result given for a
     * non-image never shows it.
     */
    private final boolean hasSrc;
    private ContextMenuListener listener;
    /**
     * Read when the scan entry is tapped, so the listener gets the latest value set, not the one
     * present at construction.
     */
    private String qrCodeResult;

    /**
     * @param itemCount the number of entries the menu can hold; the entries shown follow hasSrc and
     *                  linkUrl
     * @param hasSrc    true when the press was on an image
     * @param kind      the kind of element pressed, as the page reported it
     * @param linkUrl   the link address, or null when the press was not on a link
     */
    public ContextMenuPopup(Activity activity, int itemCount, int width, int height, boolean hasSrc,
                            int kind, String linkUrl) {
        super(width, height);
        this.hasSrc = hasSrc;
        // Inflated without a parent; the popup window supplies the container when it is shown.
        View content = LayoutInflater.from(activity).inflate(R.layout.context_menu_popup, null);
        setContentView(content);
        setFocusable(true);
        // Together with focus, this lets a touch outside the popup close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both null and "" count as no link and hide all three link entries.
        boolean hasLink = !TextUtils.isEmpty(linkUrl);
        // The lambdas read the listener field when run, so a listener set later is the one that
        // gets called.
        bind(content.findViewById(R.id.context_menu_open_new), hasLink, () -> listener.openInNewTab());
        bind(content.findViewById(R.id.context_menu_open_background), hasLink, () -> listener.openInBackground());
        View copyItem = content.findViewById(R.id.context_menu_copy);
        copyItem.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // Works with no listener set. linkUrl is non-empty here, because the entry is only visible
        // when there is a link.
        copyItem.setOnClickListener(v -> {
            dismiss();
            copy(activity, linkUrl);
        });
        bind(content.findViewById(R.id.context_menu_save_image), hasSrc, () -> listener.saveImage());
        bind(content.findViewById(R.id.context_menu_mark_ad), hasSrc, () -> listener.markAsAd());
        scanItem = content.findViewById(R.id.context_menu_scan_qr);
        // Hidden until setQrCodeResult supplies a non-empty result for an image.
        bind(scanItem, false, () -> listener.onScanResult(qrCodeResult));
    }

    public void setListener(ContextMenuListener listener) {
        this.listener = listener;
    }

    /**
     * The text read from the pressed image's QR code; a non-empty result shows the scan entry.
     */
    public void setQrCodeResult(String result) {
        qrCodeResult = result;
        // If hasSrc is true and result is "abc", the entry is shown. If result is "" or null, it
        // is hidden. If hasSrc is false, it is always hidden.
        scanItem.setVisibility(hasSrc && !TextUtils.isEmpty(result) ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the pressed address on the clipboard; the menu does this itself, so no listener is told.
     */
    private static void copy(Activity activity, String address) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with one plain-text item that has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, address));
    }

    private void bind(View item, boolean shown, Runnable action) {
        item.setVisibility(shown ? View.VISIBLE : View.GONE);
        item.setOnClickListener(v -> {
            // Closing comes first, so the menu is gone before any listener code runs; with no
            // listener the tap only closes.
            dismiss();
            if (listener != null) {
                action.run();
            }
        });
    }
}
