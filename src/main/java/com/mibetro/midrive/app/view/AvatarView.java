/*
 * Circular image view whose setAvatar loads an image from a URL through ImageUtils2.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ImageUtils2;

public class AvatarView extends CircleImageView {
    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the default avatar resource as the fallback image for the load.
     */
    public void setAvatar(String avatar) {
        ImageUtils2.displayUrl(this, avatar, R.mipmap.ic_avatar_default);
    }
}
