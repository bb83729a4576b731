/*
 * Shows or hides an ImageView depending on whether a drawable id is set. The id can be given
 * before the view is bound, and it is applied when bindImageView runs.
 */
package com.mibetro.midrive.base.ui.helper;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

public class ImageVisibilityHelper {

    private int imageRes;
    private ImageView imageView;

    public ImageVisibilityHelper(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
    }

    public void bindImageView(ImageView imageView) {
        this.imageView = imageView;
        // An id above 0 counts as set. Zero or below disables the view and makes it INVISIBLE, so
        // it keeps its layout space instead of collapsing as with GONE.
        if (imageRes > 0) {
            imageView.setEnabled(true);
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageResource(imageRes);
        } else {
            imageView.setEnabled(false);
            this.imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The id is always stored, so a later bindImageView uses it. The view is only updated if one
     * is already bound.
     */
    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
        if (imageView != null) {
            if (imageRes > 0) {
                imageView.setEnabled(true);
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.setImageResource(this.imageRes);
            } else {
                imageView.setEnabled(false);
                this.imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
