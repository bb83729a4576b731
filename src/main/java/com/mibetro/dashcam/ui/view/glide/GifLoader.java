package com.mibetro.dashcam.ui.view.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Loads image resources into image views through Glide; loadGif plays the resource as an
 * animated GIF.
 */
public class GifLoader {

    public static void loadGif(Context context, int resId, ImageView imageView) {
        Glide.with(context).asGif().load(resId).into(imageView);
    }

    public static void load(Fragment fragment, int resId, ImageView imageView) {
        Glide.with(fragment).load(resId).into(imageView);
    }

    public static void load(Activity activity, int resId, ImageView imageView) {
        Glide.with(activity).load(resId).into(imageView);
    }
}
