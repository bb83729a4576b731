/*
 * First guide page: shows a title and subtitle and animates three images into an image container.
 * createView inflates the guide layout and binds its views, and lazyInit later sets the texts and
 * posts animateLayout so it runs with the container's measured size. animateLayout fits the main
 * image to the container's aspect ratio. It then derives the two side images' sizes and offsets
 * from the main image's width and the fitted height. The main image rises over 1.5s, and the side
 * images then slide in from the left and the right over 1s.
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

public class GuideFragment1 extends MiDriveBaseActivity {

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
        return new GuideFragment1();
    }

    /**
     * Sizes the three guide images to the container and slides them in.
     */
    private void animateLayout(int height, int width) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image1.getLayoutParams();
        float heightPercent = height * 1f / width;
        AppLogger.debug("GuideFragment1  calculate " + heightPercent + "   " + 1.6285714f);
        // Containers taller than this ratio are bound by width: 360x720 gives 2.0, so the main
        // image is 258 wide and 428 tall. Others are bound by height: 400x600 gives 1.5, so it is
        // 368 wide and 600 tall.
        if (heightPercent > 1.6285714f) {
            params.width = (int) (0.71794873f * container.getWidth());
            params.height = (int) (params.width / 0.60215056f);
            // the smaller images scale with the fitted height
            height = params.height;

            AppLogger.debug("GuideFragment1  start w ");

        } else {
            AppLogger.debug("GuideFragment1  start h ");
            params.width = (int) (height * 0.61403507f);
            params.height = height;
        }
        // The side images' width and horizontal inset scale from this width.
        int mainWidth = params.width;

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Starts one full image height below its final place, so the translationY animation below
        // slides it up to 0.
        image1.setTranslationY(params.height);
        image1.setLayoutParams(params);
        image1.setImageResource(R.mipmap.app_guide1_community);

        AppLogger.debugTag("GuideFragment1 aa ", "startAnim1  2 " + params.width + "   " + params.height);

        ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(image1, "translationY", params.height, 0).setDuration(1500);
        scaleX.start();

        params = (RelativeLayout.LayoutParams) image2.getLayoutParams();
        // With mainWidth 258 and height 428, this gives bWidth 228, bHeight 195, left 9 and top
        // 83.
        int bWidth = (int) (1f * mainWidth / 280f * 248f);
        int bHeight = (int) (height * 1f / 456f * 208);
        //视频图时
        int left = (int) (10f * mainWidth / 280f);
        int top = (int) (89f * height / 456f);

        AppLogger.debugTag("GuideFragment1 ", "startAnim2  1" + bWidth + "   " + bHeight + "   " + top + "   " + left);
        params.width = bWidth;
        params.height = bHeight;

        image2.setTranslationY(top);
        // Starts off the left by its own width plus the inset, then slides to left. The 1.5s delay
        // matches the main image's duration, so it moves once that image has risen.
        image2.setTranslationX(-(left + bWidth));
        image2.setLayoutParams(params);
        image2.setImageResource(R.mipmap.app_guide1_video);
        ObjectAnimator scaleXs =
                ObjectAnimator.ofFloat(image2, "translationX", -(left + bWidth), left).setDuration(1000);
        scaleXs.setStartDelay(1500);
        scaleXs.start();


        params = (RelativeLayout.LayoutParams) image3.getLayoutParams();
        int bbHeight = (int) (height * 1f / 456f * 159);
        params.width = bWidth;
        params.height = bbHeight;
        AppLogger.debugTag("GuideFragment1 ", "startAnim3  2" + bWidth + "   " + bbHeight + "   " + left);

        // Offset by image2's height so it sits directly below image2.
        image3.setTranslationY(top + bHeight);
        // Starts beyond the container's right edge by its own width and ends at width - bWidth -
        // left, with the same inset on the right as image2 has on the left.
        image3.setTranslationX(width + bWidth);
        image3.setLayoutParams(params);
        image3.setImageResource(R.mipmap.app_guide1_photo);
        ObjectAnimator scaleXss =
                ObjectAnimator.ofFloat(image3, "translationX", width + bWidth, width - bWidth - left).setDuration(1000);
        scaleXss.setStartDelay(1500);
        scaleXss.start();
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound here are used by lazyInit, so this must run first.
        bindViews(inflater.inflate(R.layout.fragment_app_guide, container));
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        this.titleView.setText(getString(R.string.app_guide_more_interesting));
        this.subtitleView.setText(getString(R.string.app_guide_more_interesting_sub));

        // Posting lets the size be read after layout; read straight away, the width and height
        // could still be 0.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                animateLayout(container.getHeight(), container.getWidth());
            }
        });
    }
}
