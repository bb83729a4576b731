/*
 * Third guide page: animates three images into the image container under a title and subtitle.
 * Unlike the other pages, bindViews sets the texts at the moment the views are bound, so lazyInit
 * only posts animateLayout to run with the container's measured size. animateLayout centres a main
 * image sized to the container's aspect ratio and sizes two side images from its width and the
 * fitted height. It raises the main image over 1.5s and then slides the side images in from
 * opposite sides over 1s.
 */
package com.mibetro.midrive.app.start.guide;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.AppLogger;

public class GuideFragment3 extends MiDriveBaseActivity {

    public static final String TAG = "c";

    private TextView titleView, subtitleView;
    private View container;
    private ImageView image1;
    private ImageView image2, image3;

    private void bindViews(View view) {
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.subtitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        this.container = view.findViewById(R.id.iv_container);
        this.image1 = (ImageView) view.findViewById(R.id.iv1);
        this.image2 = (ImageView) view.findViewById(R.id.iv2);
        this.image3 = (ImageView) view.findViewById(R.id.iv3);
        // The texts are set here, during createView, because lazyInit does not set them.
        this.titleView.setText(getString(R.string.app_guide_more_variety));
        this.subtitleView.setText(getString(R.string.app_guide_more_variety_sub));
    }

    public static Fragment newInstance() {
        return new GuideFragment3();
    }

    /**
     * Sizes the three guide images to the container and slides them in.
     */
    private void animateLayout(int height, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image1.getLayoutParams();
        float heightPercent = height * 1f / width;
        AppLogger.debugTag(TAG, "  calculate " + heightPercent + "   " + 1.6285714f);
        // A 360x720 container gives 2.0, above the ratio, so the main image is 258 wide and 428
        // tall. Lower ratios take the container height and scale the width from it.
        if (heightPercent > 1.6285714f) {
            params.width = (int) (0.71794873f * container.getWidth());
            params.height = (int) (params.width / 0.60215056f);
            // the smaller images scale with the fitted height
            height = params.height;

            AppLogger.debugTag(TAG, "  start w ");

        } else {
            AppLogger.debugTag(TAG, "  start h ");
            params.width = (int) (height * 0.61403507f);
            params.height = height;
        }
        int mainWidth = params.width;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        image1.setLayoutParams(params);
        image1.setImageResource(R.mipmap.app_guide3_track);

        // Set before the animator starts, so the image begins one image height below its final
        // place.
        image1.setTranslationY(params.height);

        AppLogger.debugTag(TAG, "startAnim1  " + params.width + "   " + params.height);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image1, "translationY", params.height, 0).setDuration(1500);
        scaleX.start();

        params = (RelativeLayout.LayoutParams) image2.getLayoutParams();
        // With mainWidth 258 and height 428, this gives bWidth 228, bHeight 232, left 9 and top
        // 94.
        int bWidth = (int) (1f * mainWidth / 280f * 248f);
        int bHeight = (int) (height * 1f / 456f * 248);
        int left = (int) (10f * mainWidth / 280f);
        int top = (int) (101f * height / 456f);

        params.width = bWidth;
        params.height = bHeight;

        image2.setTranslationY(top);
        // Off the left edge by its width plus the inset; the delayed animation brings it to left.
        image2.setTranslationX(-(left + bWidth));
        image2.setLayoutParams(params);
        image2.setImageResource(R.mipmap.app_guide3_map);
        AppLogger.debugTag(TAG, "startAnim2  1 " + bWidth + "   " + bHeight + "   " + top + "   " + left);
        ObjectAnimator scaleXs = ObjectAnimator.ofFloat(image2, "translationX", -(left + bWidth), left).setDuration(1000);
        scaleXs.setStartDelay(1500);
        scaleXs.start();


        params = (RelativeLayout.LayoutParams) image3.getLayoutParams();
        // With height 428 this is 93, and the image is placed at top + bHeight, directly under
        // image2.
        int bbHeight = (int) (height * 1f / 456f * 100);
        params.width = bWidth;
        params.height = bbHeight;
        AppLogger.debugTag(TAG, "startAnim3  1" + bWidth + "   " + bbHeight + "   " + left);

        image3.setTranslationY(top + bHeight);
        // Starts beyond the right edge. In the 360-wide example it ends at 360 - 228 - 9 = 123.
        image3.setTranslationX(width + bWidth);
        image3.setLayoutParams(params);
        image3.setImageResource(R.mipmap.app_guide3_speed);
        ObjectAnimator scaleXss =
                ObjectAnimator.ofFloat(image3, "translationX", width + bWidth, width - bWidth - left).setDuration(1000);
        // The delay matches the main image's 1.5s rise, so both side images start moving together
        // as it ends.
        scaleXss.setStartDelay(1500);
        scaleXss.start();


    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and sets the texts, both of which lazyInit relies on.
        bindViews(inflater.inflate(R.layout.fragment_app_guide, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        // Posting waits for layout; if the sizes were read earlier, the width and height could be
        // 0.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                animateLayout(container.getHeight(), container.getWidth());
            }
        });

    }
}
