/*
 * Centered loading dialog that plays an animated GIF. initView moves the window to the center and
 * stops outside taps from closing it. It then asks Glide to decode the GIF into a custom target,
 * which installs the drawable and starts it.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class LoadingDialog extends BaseBottomDialog{
    private ImageView loadingView;

    public LoadingDialog(Context context){
        super(context, R.style.ProgressDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_bear_loading_dialog;
    }

    @Override
    public void initView(Window window) {
        // Replaces the BOTTOM gravity that the base onCreate applied just before calling initView.
        getWindow().setGravity(Gravity.CENTER);
        loadingView = window.findViewById(R.id.ivLoading);
        setCanceledOnTouchOutside(false);
        loadGif();
    }

    private void loadGif(){
        // Glide decodes the mipmap as a GIF and delivers it to the target asynchronously.
        Glide.with(getContext()).asGif().load(com.mibetro.midrive.base.R.mipmap.bear_loading).into(new CustomTarget<GifDrawable>() {
            @Override
            public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                loadingView.setImageDrawable(resource);
                // A GifDrawable does not animate until start is called.
                resource.start();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

}
