/*
 * Fits the largest box of a target aspect ratio inside the space the parent offers, and sizes the
 * attached video view within that box. setFrameAspectRatio or setVideoSize sets the ratio;
 * setVideoSize also records what fraction of the decoded picture is visible and requests a new
 * layout. onMeasure then computes the box, sets the video view's layout params to the visible
 * fraction of it, and measures the frame exactly to the box.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MySurfaceFrame extends FrameLayout {
    public static final String TAG = "VLC/MySurfaceFrame";
    private double mFrameAspectRatio = 16.0 / 9;
    private double mVideoVisibleWidthRatio = 1.0;
    private double mVideoVisibleHeightRatio = 1.0;
    private VlcVideoViewer mVideoView;

    public MySurfaceFrame(@NonNull Context context) {
        super(context);
    }

    public MySurfaceFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MySurfaceFrame(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFrameAspectRatio(double ratio) {
        mFrameAspectRatio = ratio;
    }

    public void setVideoSize(int visibleWidth, int visibleHeight, int width, int height) {
        mFrameAspectRatio = (double) width / height;
        mVideoVisibleWidthRatio = (double) visibleWidth / width;
        mVideoVisibleHeightRatio = (double) visibleHeight / height;
        requestLayout();
    }

    public void setVideoView(VlcVideoViewer view) {
        mVideoView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        double ratio = (double) width / height;
        // The box is fitted to the tighter side: for 1080x1920 offered and a ratio of 16/9, 0.5625
        // is below 1.78, so the height becomes (int)(1080 / 1.78) = 607 and the width stays 1080.
        if (ratio < mFrameAspectRatio) {
            height = (int) (width / mFrameAspectRatio);
        } else {
            width = (int) (height * mFrameAspectRatio);
        }
        if (mVideoView != null) {
            ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
            // Crops the view to the visible part of the picture: with 1080 of 1088 rows visible,
            // the height ratio is 0.9926, so a 607-pixel box gives a view height of 602.
            params.width = (int) (width * mVideoVisibleWidthRatio);
            params.height = (int) (height * mVideoVisibleHeightRatio);
            mVideoView.setLayoutParams(params);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
