/*
 * View helpers that skip a null view, and a Glide image load for drawable resources.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ViewUtils {

    /** Sets the visibility (View.VISIBLE, INVISIBLE or GONE); a null view is skipped. */
    public static void setVisibility(View view, int visibility) {
        // The value is passed on unchecked, so it must be one of the View visibility constants.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Same as {@link #setVisibility(View, int)}. */
    public static void setViewVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }

    /** Shows a drawable resource, animated when it is a GIF. */
    public static void loadGifImage(ImageView view, Context context, int drawableRes) {
        if (view != null) {
            // Glide.with(context) ties the load to that context's lifecycle, so the load is
            // dropped when the activity ends.
            Glide.with(context).load(drawableRes).into(view);
        }
    }
}
