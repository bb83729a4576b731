/*
 * Second guide page: sets its title and subtitle and animates three images into the image
 * container. createView inflates the guide layout and binds the views, and lazyInit sets the texts
 * and posts animateLayout to run once the container has a size. animateLayout fits a horizontally
 * centred main image to the container and sizes two side images from the main image's width and
 * the fitted height. It raises the main image over 1.5s and then slides the side images in from
 * the left and right over 1s.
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

public class GuideFragment2 extends MiDriveBaseActivity {

    public static final String TAG = "b";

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
    }

    public static Fragment newInstance() {
        return new GuideFragment2();
    }

    /**
     * Sizes the three guide images to the container and slides them in.
     */
    private void animateLayout(int height, int width) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image1.getLayoutParams();
        float heightPercent = height * 1f / width;
        AppLogger.debugTag(TAG, "  calculate " + heightPercent + "   " + 1.6285714f);
        // Taller containers are bound by width, with the height rederived from it. Others take the
        // full height: a 400x600 container gives a ratio of 1.5, so the main image is 368 wide and
        // 600 tall.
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

        // Offset down by its own height so the animation below brings it up to its laid-out place
        // at 0.
        image1.setTranslationY(params.height);
        // Only centred horizontally, so the vertical position comes from the layout's other rules.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image1.setLayoutParams(params);

        image1.setImageResource(R.mipmap.app_guide2_mobile);

        AppLogger.debugTag(TAG, "startAnim1  " + params.width + "   " + params.height);

        ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(image1, "translationY", params.height, 0).setDuration(1500);
        scaleX.start();

        params = (RelativeLayout.LayoutParams) image2.getLayoutParams();

        // With mainWidth 368 and height 600, this gives bWidth 325, bHeight 197, left 13 and top
        // 134.
        int bWidth = (int) (1f * mainWidth / 280f * 248f);
        int bHeight = (int) (height * 1f / 456f * 150);
        int left = (int) (10f * mainWidth / 280f);
        int top = (int) (102f * height / 456f);

        params.width = bWidth;
        params.height = bHeight;

        image2.setTranslationY(top);
        // Hidden off the left by its width plus the inset until the delayed slide moves it to
        // left.
        image2.setTranslationX(-(left + bWidth));
        image2.setLayoutParams(params);

        image2.setImageResource(R.mipmap.app_guide2_device_photo);

        AppLogger.debugTag(TAG, "startAnim2  1" + bWidth + "   " + bHeight + "   " + top + "   " + left);
        ObjectAnimator scaleXs =
                ObjectAnimator.ofFloat(image2, "translationX", -(left + bWidth), left).setDuration(1000);
        // The delay equals the main image's 1.5s duration, so this slide starts as the rise
        // finishes.
        scaleXs.setStartDelay(1500);
        scaleXs.start();

        params = (RelativeLayout.LayoutParams) image3.getLayoutParams();
        // With height 600 this is 236, and the image sits at top + bHeight, just under image2.
        int bbHeight = (int) (height * 1f / 456f * 180);
        params.width = bWidth;
        params.height = bbHeight;
        AppLogger.debugTag(TAG, "startAnim3  1" + bWidth + "   " + bbHeight + "   " + left);
        image3.setTranslationY(top + bHeight);
        // Starts past the right edge. In the 400-wide example it moves from 725 to 400 - 325 - 13
        // = 62.
        image3.setTranslationX(width + bWidth);
        image3.setLayoutParams(params);

        image3.setImageResource(R.mipmap.app_guide2_device_detail);

        ObjectAnimator scaleXss =
                ObjectAnimator.ofFloat(image3, "translationX", width + bWidth, width - bWidth - left).setDuration(1000);
        scaleXss.setStartDelay(1500);
        scaleXss.start();

    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before lazyInit, which dereferences the views bound here.
        bindViews(inflater.inflate(R.layout.fragment_app_guide, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        this.titleView.setText(getString(R.string.app_guide_more_convenient));
        this.subtitleView.setText(getString(R.string.app_guide_more_convenient_sub));

        // Deferred to after layout so the container's width and height are real values rather than
        // 0.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                animateLayout(container.getHeight(), container.getWidth());
            }
        });

    }
}
