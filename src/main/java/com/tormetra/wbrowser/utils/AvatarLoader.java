/*
 * Loads an avatar with Glide into an image view, cropped round, unless the activity is already
 * finishing.
 */
package com.tormetra.wbrowser.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the user's avatar, cropped to a circle.
 */
public class AvatarLoader {

    public static void load(Activity activity, ImageView view, String url) {
        // Glide rejects activities that are being torn down, so finishing ones are skipped.
        if (activity.isFinishing()) {
            return;
        }
        Glide.with(activity).load(url).circleCrop().into(view);
    }
}
