/*
 * Shows the purifier's state on a dial in three exclusive modes: showChecking spins a 40% arc,
 * showStandby shows a full dial without detail, and showQuality sets the dial from a percentage
 * plus a quality title or status. Every show method does nothing until onFinishInflate has looked
 * up the child views. The checking, standby and showingQuality flags record the current mode, so
 * repeating the same mode skips the layout and animation setup and only updates text. Taps on the
 * detail text go to the listener from setOnProgressClickListener, except in standby.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.airpurifier.R;

/**
 * 净化进度及PM2.5状态
 */

public class AirpurifierProgressView extends FrameLayout implements View.OnClickListener {
    private boolean inflated;
    private DialCircleProgerssBar progressBar;
    private LinearLayout progressContainer;
    private LinearLayout textContainer;
    private TextView titleText;
    private TextView statusText;
    private TextView subtitleText;
    private TextView detailText;
    private ImageView detailArrow;
    private OnClickListener progressClickListener;

    /**
     * At most one of these is true; each show method sets all three.
     */
    private boolean checking;
    private boolean standby;
    private boolean showingQuality;

    public AirpurifierProgressView(Context context) {
        super(context);
    }

    public AirpurifierProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirpurifierProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showChecking(int quality) {
        if (!inflated) {
            return;
        }
        // Setup runs only on entering the checking mode, so repeated calls keep the running
        // animation instead of restarting it.
        if (!checking) {
            progressBar.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            textContainer.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            detailText.setVisibility(View.VISIBLE);
            detailArrow.setVisibility(View.VISIBLE);
            statusText.setText(getContext().getString(R.string.ap_device_pm25_checking));

            progressBar.clearAnimation();
            // A fixed 40% arc turned about its own centre, one linear turn every 2000 ms, repeated
            // forever; only clearAnimation in another mode stops it.
            progressBar.setProgress(40);
            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lir = new LinearInterpolator();
            rotateAnimation.setInterpolator(lir);
            rotateAnimation.setDuration(2000);//设置动画持续周期
            rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
            rotateAnimation.setFillAfter(false);//动画执行完后是否停留在执行完的状态
            rotateAnimation.setStartOffset(10);//执行前的等待时间
            progressBar.setAnimation(rotateAnimation);
        }

        // Runs on every call, so the quality figure stays current while checking.
        detailText.setText(getContext().getString(R.string.ap_quality_detail, quality));
        checking = true;
        standby = false;
        showingQuality = false;
    }

    public void showStandby() {
        if (!inflated) {
            return;
        }
        if (!standby) {
            // Stops the spin left by checking mode before showing the full dial.
            progressBar.clearAnimation();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            progressContainer.setVisibility(View.VISIBLE);
            textContainer.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            detailArrow.setVisibility(View.GONE);
            statusText.setText(getContext().getString(R.string.ap_device_switch_standby));
        }
        checking = false;
        standby = true;
        showingQuality = false;
    }

    public void showQuality(int quality, int value, int percent) {
        if (!inflated) {
            return;
        }
        if (!showingQuality) {
            progressBar.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            textContainer.setVisibility(View.VISIBLE);
        }
        // Quality 0 shows a title chosen by value 1, 2 or 3, and any other value keeps the
        // previous title text; a non-zero quality shows the formaldehyde status instead. These
        // visibilities are set on every call because quality can change while the view is already
        // in this mode.
        if (quality == 0) {
            titleText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);
            if (value == 1) {
                titleText.setText(getContext().getString(R.string.ap_air_quality_excellent));
            } else if (value == 2) {
                titleText.setText(getContext().getString(R.string.ap_air_quality_good));
            } else if (value == 3) {
                titleText.setText(getContext().getString(R.string.ap_air_quality_bad));
            }
            subtitleText.setText(getContext().getString(R.string.ap_progress_sub_titel));
        } else {
            titleText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            statusText.setText(getContext().getString(R.string.ap_filtering_by_formaldehyde));
        }
        detailText.setVisibility(View.VISIBLE);
        detailArrow.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        // The dial shows the remainder: percent 30 draws 70, while the detail text shows 30.
        progressBar.setProgress(100 - percent);
        detailText.setText(getContext().getString(R.string.ap_quality_detail, percent));
        checking = false;
        standby = false;
        showingQuality = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks in standby are dropped; otherwise the listener must have been set, since it is
        // called without a null check.
        if (id == R.id.ap_progress_text4 && !standby) {
            progressClickListener.onClick(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set before the lookups; the layout must contain every id below, and the detail text
        // routes its clicks to onClick.
        inflated = true;
        progressBar = (DialCircleProgerssBar) findViewById(R.id.ap_progress_precent);
        progressContainer = (LinearLayout) findViewById(R.id.ap_progress_container_item);
        textContainer = (LinearLayout) findViewById(R.id.ap_progress_text_container);
        titleText = (TextView) findViewById(R.id.ap_progress_text1);
        statusText = (TextView) findViewById(R.id.ap_progress_text2);
        subtitleText = (TextView) findViewById(R.id.ap_progress_text3);
        detailText = (TextView) findViewById(R.id.ap_progress_text4);
        detailArrow = (ImageView) findViewById(R.id.ap_progress_text4_arr);
        detailText.setOnClickListener(this);
    }

    public void setOnProgressClickListener(OnClickListener onProgressClickListener) {
        this.progressClickListener = onProgressClickListener;
    }
}
