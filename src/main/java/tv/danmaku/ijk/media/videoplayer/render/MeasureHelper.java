/*
 * Sizes a video render view so the picture keeps its aspect ratio inside the space it is offered.
 * Callers store the video's pixel size and rotation with the setters, and then the render view's
 * onMeasure calls doMeasure, which returns {width, height} for setMeasuredDimension.
 */
package tv.danmaku.ijk.media.videoplayer.render;

import android.view.View;

/**
 * Measures a video view so that the video keeps its aspect ratio inside the given space.
 */
public class MeasureHelper {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotationDegree;

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * @return {width, height}
     */
    public int[] doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At 90 or 270 degrees the two specs are swapped, so the offered space is read with the
        // video's rotated axes.
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int t = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = t;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            // The two ratios are compared by cross-multiplying, and the longer side is shrunk.
            // Example: video 1920x1080 in 1000x1000 gives 1920000 > 1080000, so height =
            // 1000*1080/1920 = 562.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        } else if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (width == 0) {
                width = mVideoWidth;
            }
            if (height == 0) {
                height = mVideoHeight;
            }
        }
        return new int[]{width, height};
    }
}
