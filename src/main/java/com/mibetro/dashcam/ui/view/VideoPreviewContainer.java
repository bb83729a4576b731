/*
 * A RelativeLayout that hosts a preview player fragment in its camera_preview child and overlays
 * status views for loading, retry, load-failure, connect-error and network-error states. The
 * attach and detach methods add or remove the fragment through a fragment transaction, guarded by
 * one attached flag. The show* methods toggle the status panel, icon, text, reload button and
 * spinner, and forward state to the fragment when one has been attached. dispatchDraw rounds the
 * selected corners by painting background-colored wedges over the children whenever roundRadius is
 * positive. The two apply*ForMode methods switch between an inset, rounded layout and a full-bleed
 * black one.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

public class VideoPreviewContainer extends RelativeLayout {

    /**
     * Any mode other than 1, including this one, selects the full-bleed, square-cornered layout in
     * the apply*ForMode methods.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MARGIN_DP = 16;

    private RelativeLayout cameraPreview;
    private View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView reloadButton;
    private View loadingView;

    private AbstractPreviewPlayer previewFragment;

    /**
     * Shared by attachPreview, attachPreviewInChild and detachPreview; only the first attach after
     * construction or a detach goes through.
     */
    private boolean isPreviewAttached;
    private boolean roundStartTop, roundStartBottom, roundEndTop, roundEndBottom;
    /**
     * Current corner radius in pixels. It is switched between maxRadius and 0 by the mode methods,
     * and drawing only rounds corners while it is above 0.
     */
    private float roundRadius = 0;
    /**
     * Read from the radius_w attribute. Without XML attributes it stays 0, so no corner is ever
     * rounded.
     */
    private float maxRadius;
    private Paint xferPaint;
    private Paint backgroundPaint;

    public VideoPreviewContainer(Context context) {
        this(context, null);
    }

    public VideoPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContainerRoundConorView, defStyleAttr, 0);
            roundStartTop = a.getBoolean(R.styleable.ContainerRoundConorView_round_start_top, false);
            roundStartBottom = a.getBoolean(R.styleable.ContainerRoundConorView_round_start_bottom, false);
            roundEndTop = a.getBoolean(R.styleable.ContainerRoundConorView_round_end_top, false);
            roundEndBottom = a.getBoolean(R.styleable.ContainerRoundConorView_round_end_bottom, false);
            maxRadius = a.getDimension(R.styleable.ContainerRoundConorView_radius_w, 0);
            roundRadius = maxRadius;
            a.recycle();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        xferPaint = new Paint();
        // A null Xfermode means the layer opened in dispatchDraw composites with ordinary
        // source-over blending.
        xferPaint.setXfermode(null);
    }

    public void attachPreview(final BaseActivity activity, AbstractPreviewPlayer fragment) {
        // A second call while attached is ignored, so the first fragment passed in stays in place.
        if (isPreviewAttached)
            return;

        isPreviewAttached = true;

        previewFragment = fragment;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Uses add on the activity's fragment manager, while attachPreviewInChild uses replace on
        // a parent fragment's child manager; the two paths differ in whether an existing fragment
        // in camera_preview is swapped out.
        transaction.add(R.id.camera_preview, fragment);
        transaction.commit();
    }

    public void attachPreviewInChild(final BaseFragment parent, AbstractPreviewPlayer fragment) {
        if (isPreviewAttached)
            return;

        isPreviewAttached = true;

        previewFragment = fragment;

        FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.camera_preview, fragment);
        transaction.commit();
    }

    public void applyLayoutForMode(int mode) {
        // The cast requires this view's parent to be a RelativeLayout; applyMarginsForMode needs a
        // ConstraintLayout parent instead.
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        int margin = DashCamUtils.dpToPx(MARGIN_DP);
        // In mode 1 the view is inset by MARGIN_DP on the left, right and top, uses wrap-content
        // height, has rounded corners and no background. The bottom margin is left as it was.
        if (mode == 1) {
            roundRadius = maxRadius;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = margin;
            lp.height = LayoutParams.WRAP_CONTENT;
            setBackground(null);
        } else {
            // In every other mode margins and radius are zeroed, height fills the parent and the
            // background turns black.
            roundRadius = 0;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            lp.height = LayoutParams.MATCH_PARENT;
            setBackgroundColor(Color.BLACK);
        }
        setLayoutParams(lp);
        // Forces a redraw so dispatchDraw picks up the new roundRadius.
        invalidate();
    }

    public void applyMarginsForMode(int mode) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        int margin = DashCamUtils.dpToPx(MARGIN_DP);

        // Applies the same inset-and-round versus full-bleed switch as applyLayoutForMode, but
        // changes only the horizontal margins.
        if (mode == 1) {
            roundRadius = maxRadius;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        } else {
            roundRadius = 0;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }

        setLayoutParams(lp);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (roundRadius > 0) {
            // Children are drawn first, so the corner wedges below paint over them.
            super.dispatchDraw(canvas);

            // The layer covers the whole canvas. The wedges drawn into it are merged back when
            // restore() is called.
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), xferPaint, Canvas.ALL_SAVE_FLAG);

            // Each corner is rounded only if its XML flag was set, so for example only the top
            // corners can be rounded.
            if (roundStartTop) {
                drawTopLeftCorner(canvas);
            }
            if (roundEndTop) {
                drawTopRightCorner(canvas);
            }
            if (roundStartBottom) {
                drawBottomLeftCorner(canvas);
            }
            if (roundEndBottom) {
                drawBottomRightCorner(canvas);
            }

            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path pathTopLeft = new Path();
        // The wedge runs from (0,r) up to the corner (0,0), across to (r,0), then back along the
        // quarter circle of the 2r square. With r = 24 it fills the area between the corner and
        // the arc centered at (24,24).
        pathTopLeft.moveTo(0, roundRadius);
        pathTopLeft.lineTo(0, 0);
        pathTopLeft.lineTo(roundRadius, 0);
        pathTopLeft.arcTo(new RectF(0f, 0f, roundRadius * 2, roundRadius * 2), -90f, -90f);
        pathTopLeft.close();
        canvas.drawPath(pathTopLeft, backgroundPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();
        Path pathBottomLeft = new Path();
        pathBottomLeft.moveTo(0, height - roundRadius);
        pathBottomLeft.lineTo(0, height);
        pathBottomLeft.lineTo(roundRadius, height);
        // The arc starts at the bottom of the 2r box (90°) and sweeps to its left side (180°),
        // closing the wedge outside the curve at the bottom-left.
        pathBottomLeft.arcTo(new RectF(0f, height - roundRadius * 2, roundRadius * 2, height), 90f, 90f);
        pathBottomLeft.close();
        canvas.drawPath(pathBottomLeft, backgroundPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        int width = getWidth();
        Path pathTopRight = new Path();
        pathTopRight.moveTo(width - roundRadius, 0);
        pathTopRight.lineTo(width, 0);
        pathTopRight.lineTo(width, roundRadius);
        // Starting at 0° (the right edge of the box) and sweeping -90° ends at the top. With width
        // 300 and r 24, it goes from (300,24) to (276,0) around the center (276,24).
        pathTopRight.arcTo(new RectF(width - roundRadius * 2, 0f, width, roundRadius * 2), 0f, -90f);
        pathTopRight.close();
        canvas.drawPath(pathTopRight, backgroundPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        Path pathBottomRight = new Path();
        pathBottomRight.moveTo(width - roundRadius, height);
        pathBottomRight.lineTo(width, height);
        pathBottomRight.lineTo(width, height - roundRadius);
        // Sweeping from 0° to 90° traces the arc from the right edge down to the bottom edge of
        // the 2r box in the bottom-right corner.
        pathBottomRight.arcTo(new RectF(width - roundRadius * 2, height - roundRadius * 2, width, height), 0f, 90f);
        pathBottomRight.close();
        canvas.drawPath(pathBottomRight, backgroundPaint);
    }

    public void detachPreview(BaseActivity activity, AbstractPreviewPlayer fragment) {
        // Calls made while nothing is attached are ignored.
        if (!isPreviewAttached)
            return;
        // Only the flag is cleared; previewFragment keeps its reference, so the show* methods
        // still forward to it.
        isPreviewAttached = false;

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Removes through the activity's fragment manager. This matches attachPreview, but not
        // attachPreviewInChild, which used a parent fragment's child manager.
        transaction.remove(fragment);
        transaction.commit();
    }

    public void reset() {
    }

    public void showLoading() {
        statusIcon.clearAnimation();
        statusIcon.setVisibility(View.VISIBLE);
        hideReloadButton();
        hideLoading();
        setVisible(View.GONE);
    }

    /**
     * Makes the panel, icon and text visible through setVisible, then hides only the icon, leaving
     * the text and the spinning loadingView.
     */
    public void showStatusText(String text) {
        setVisible(View.VISIBLE);
        statusIcon.setVisibility(View.GONE);
        statusText.setText(text);

        startLoadingAnimation();
    }

    /**
     * Resets the fragment to its default preview with loading off, then turns the status icon into
     * a tappable refresh image wired to retryListener.
     */
    public void showRetry(final OnClickListener retryListener) {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }
        statusPanel.setVisibility(View.VISIBLE);
        hideReloadButton();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);

        statusIcon.setOnClickListener(retryListener);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        hideLoading();
    }

    /**
     * The message depends on needRestart. Retry goes through the optional reload button, and the
     * icon is hidden with its listener cleared so a tap can no longer trigger an earlier retry.
     */
    public void showLoadFailed(boolean needRestart, final OnClickListener retryListener) {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }
        statusPanel.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setVisibility(View.GONE);
        statusIcon.setOnClickListener(null);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(needRestart ? R.string.dc_rtsp_load_fail_restart : R.string.dc_rtsp_load_fail_retry);

        if (reloadButton != null) {
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(retryListener);
        }
        hideLoading();
    }

    /**
     * Like showRetry, but the icon shows a connect-error image and has no click action.
     */
    public void showConnectError() {
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }
        statusPanel.setVisibility(View.VISIBLE);
        hideReloadButton();
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_70mai_device_guide_connect_error);

        statusIcon.setOnClickListener(null);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.dc_70mai_device_guide_connect_err);
        hideLoading();
    }

    /**
     * When a fragment is attached, the container hides all of its own status views and lets the
     * fragment show its default preview with loading on. Without a fragment, the net-error text is
     * shown in the panel instead.
     */
    public void showNetError() {
        hideReloadButton();
        if (previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(true);
            statusPanel.setVisibility(GONE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(GONE);
            hideLoading();
        } else {
            statusPanel.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.dc_net_error);
            hideLoading();
        }
    }

    /**
     * The button is optional in the layout, so it is null-checked. Clearing its listener prevents
     * stale retries while it is hidden.
     */
    private void hideReloadButton() {
        if (reloadButton != null) {
            reloadButton.setVisibility(View.GONE);
            reloadButton.setOnClickListener(null);
        }
    }

    /**
     * Returns without doing anything when the layout has no loading_iv. The spinner is made
     * visible if needed.
     */
    public void startLoadingAnimation() {
        if (loadingView == null) {
            return;
        }

        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // An animation already attached means the spinner is running, so it is not restarted from
        // angle 0.
        if (loadingView.getAnimation() != null) {
            return;
        }

        // The loading view spins 0 to 360 degrees around its own center once per second, repeating
        // until hideLoading clears it.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Stops and hides the spinner; safe to call when the layout has no loading view.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void startStatusAnimation() {
        if (statusIcon.getAnimation() != null) {
            return;
        }

        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        statusIcon.startAnimation(rotateAnimation);
    }

    /**
     * Clears any icon animation first, then gives the panel, icon and text one shared visibility.
     */
    private void setVisible(int visibility) {
        statusIcon.clearAnimation();
        statusPanel.setVisibility(visibility);
        statusIcon.setVisibility(visibility);
        statusText.setVisibility(visibility);
    }

    /**
     * Finds the child views once inflation finishes. statusPanel, statusIcon and statusText are
     * used without null checks by the show* methods, so those ids must exist and those methods
     * must run after this. reloadButton and loadingView may be absent.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cameraPreview = (RelativeLayout) findViewById(R.id.camera_preview);
        statusPanel = findViewById(R.id.status_panel);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusText = (TextView) findViewById(R.id.status_tx);
        reloadButton = (TextView) findViewById(R.id.reload_btn);

        loadingView = findViewById(R.id.loading_iv);
    }
}
