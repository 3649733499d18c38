/*
 * Thin static wrappers that hand a URL, a file or a resource id to Glide, which loads it
 * asynchronously into the given view, with the request scoped by Glide.with(context).
 */
package com.tormetra.wbrowser.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads images into views through Glide.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadFile(Context context, ImageView view, File file) {
        Glide.with(context).load(file).into(view);
    }

    public static void loadResource(Context context, ImageView view, int resId) {
        Glide.with(context).load(resId).into(view);
    }
}
