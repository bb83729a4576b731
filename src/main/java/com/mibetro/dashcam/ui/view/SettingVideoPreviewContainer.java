/*
 * Hosts a camera preview fragment inside the camera_preview child and layers status, mask and
 * scan-line views over it. Attach and detach add or remove the fragment in a fragment transaction,
 * and the attached flag turns repeated calls into no-ops. The show* methods switch the status
 * panel and masks between connect-error, network-error and retry states, asking the fragment for
 * its default preview. startScanAnimation sweeps a scan line between the top and bottom masks, and
 * window attach and detach restart or cancel that animator. With a corner radius set, chosen
 * corners are rounded by painting background-coloured wedges over the drawn children.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

/**
 * 视频预览容器, 支持圆角裁剪
 *
 */
public class SettingVideoPreviewContainer extends RelativeLayout {
    private RelativeLayout cameraPreview;
    private View leftMask, rightMask, topMask, bottomMask, checkLine, allTopMask, allBottomMask, scanLineView;
    private View statusPanel;
    private ImageView statusIcon;
    private TextView statusText;

    /**
     * True between an attach and a detach; every attach method sets it and every detach method
     * clears it, so the Activity and FragmentManager variants can be mixed.
     */
    private boolean attached;
    /**
     * Set by the attach methods; the error methods call into it only when non-null.
     */
    private AbstractPreviewPlayer previewFragment;
    /**
     * Kept after a window detach so onAttachedToWindow can restart it; stopScanAnimation is the
     * only place that sets it to null.
     */
    private ValueAnimator scanAnimator;


    // 倒圆角必要参数
    private float cornerRadius = 0; // 半径
    // 这这四个方位的圆角
    private boolean roundStartTop, roundEndTop, roundStartBottom, roundEndBottom;
    /**
     * backgroundPaint fills the corner wedges; clipPaint composites the offscreen layer in
     * dispatchDraw.
     */
    private Paint backgroundPaint, clipPaint;

    public SettingVideoPreviewContainer(Context context) {
        this(context, null);
    }

    public SettingVideoPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingVideoPreviewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without XML attributes the four corner flags stay false and the radius 0, so
        // dispatchDraw skips rounding entirely.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContainerRoundConorView, defStyle, 0);

            roundStartTop = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_start_top, false);
            roundStartBottom = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_start_bottom, false);
            roundEndTop = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_end_top, false);
            roundEndBottom = typedArray.getBoolean(R.styleable.ContainerRoundConorView_round_end_bottom, false);
            cornerRadius = typedArray.getDimension(R.styleable.ContainerRoundConorView_radius_w, 0);

            typedArray.recycle();
        }

        initFunctionPart();
    }

    /**
     * 初始化根据属性值进行圆角裁剪
     */
    private void initFunctionPart() {
        backgroundPaint = new Paint(); // 将要被绘制到背景的画笔
        backgroundPaint.setColor(getResources().getColor(R.color.dc_bg_color_f7f7f7)); // 纯色纯色背景, 避免污染
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clipPaint = new Paint(); // 转换的画笔
        clipPaint.setXfermode(null); // 不使用混合模式
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The show*, mask and scan methods use these views directly, so the inflated layout must
        // contain every one of these ids.
        cameraPreview = (RelativeLayout) findViewById(R.id.camera_preview);
        statusPanel = findViewById(R.id.status_panel);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusText = (TextView) findViewById(R.id.status_tx);

        leftMask = findViewById(R.id.left_mask);
        rightMask = findViewById(R.id.right_mask);
        topMask = findViewById(R.id.top_mask);
        bottomMask = findViewById(R.id.bottom_mask);
        checkLine = findViewById(R.id.check_line);
        allTopMask = findViewById(R.id.all_top_mask);
        allBottomMask = findViewById(R.id.all_bottom_mask);
        scanLineView = findViewById(R.id.scan_line_view);
    }

    public void attachPreviewFromActivity(BaseActivity activityBase, AbstractPreviewPlayer fragmentPlayer) {
        if (attached) return;

        this.attached = true;
        previewFragment = fragmentPlayer;

        // Places the player in camera_preview; detach later removes whichever fragment instance it
        // is given.
        FragmentTransaction fragmentTransaction = activityBase.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.camera_preview, fragmentPlayer);
        fragmentTransaction.commit();
    }

    public void attachPreviewFromManager(FragmentManager fragmentManager, AbstractPreviewPlayer fragmentPlayer) {
        if (attached) return;
        this.attached = true;

        previewFragment = fragmentPlayer;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.camera_preview, fragmentPlayer);
        fragmentTransaction.commit();
    }

    /**
     * 展示连接失败view
     */
    public void showConnectError() {
        if(previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }
        // Icon and message are shown together; clearing the click listener also ends the touch
        // exemption onInterceptTouchEvent grants the icon.
        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_70mai_device_guide_connect_error);
        statusIcon.setOnClickListener(null);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_70mai_device_guide_connect_err);
        hideMasks();
    }

    public void showNetworkError() {
        // With a player, its loading indicator replaces the status panel; without one, only the
        // network-error text shows and the icon stays hidden.
        if(previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(true);
            statusPanel.setVisibility(GONE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(GONE);
        } else {
            statusPanel.setVisibility(VISIBLE);
            statusIcon.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.dc_net_error);
        }
    }

    public void showRetryError(OnClickListener refresh) {
        if(previewFragment != null) {
            previewFragment.showDefaultPreview();
            previewFragment.showLoading(false);
        }
        statusPanel.setVisibility(VISIBLE);
        statusIcon.setVisibility(VISIBLE);
        statusIcon.clearAnimation();
        statusIcon.setImageResource(R.mipmap.dc_ic_connect_refresh);
        // The listener makes the icon clickable, so touches on it reach the icon instead of being
        // intercepted.
        statusIcon.setOnClickListener(refresh);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.dc_connect_retry);
        hideMasks();
    }

    public void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
    }

    public void showMaskForScan() {
        // showLeftRightMasks hides the plain top and bottom masks first; allTopMask and
        // allBottomMask then take their place.
        showLeftRightMasks();
        allTopMask.setVisibility(VISIBLE);
        allBottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    public void stopScanAnimation() {
        scanLineView.clearAnimation();
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animator kept through a window detach; a cancelled animator reports
        // isStarted false, so it starts again here.
        if (scanAnimator != null && !scanAnimator.isStarted()) {
            scanAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels but keeps the reference so reattaching resumes the scan.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void showTopBottomMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(VISIBLE);
        bottomMask.setVisibility(VISIBLE);
        checkLine.setVisibility(GONE);
    }

    public void showLeftRightMasks() {
        leftMask.setVisibility(VISIBLE);
        rightMask.setVisibility(VISIBLE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
    }

    /**
     * allTopMask and allBottomMask are left as they are, so after showMaskForScan they stay
     * visible.
     */
    public void hideMasks() {
        leftMask.setVisibility(GONE);
        rightMask.setVisibility(GONE);
        topMask.setVisibility(GONE);
        bottomMask.setVisibility(GONE);
        checkLine.setVisibility(GONE);
    }

    public void detachPreviewFromActivity(BaseActivity activityBase, AbstractPreviewPlayer fragmentPlayer) {
        if (!attached) return;

        this.attached = false;
        FragmentTransaction fragmentTransaction = activityBase.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragmentPlayer);
        fragmentTransaction.commit();
    }

    public void detachPreviewFromManager(FragmentManager fragmentManager, AbstractPreviewPlayer fragment) {
        if (!attached) return;
        this.attached = false;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }


    /**
     * Intercepting from ACTION_DOWN sends the whole gesture here, so the preview fragment's views
     * receive no touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go to this container's onTouchEvent, except those on a clickable status icon.
        return !isOnClickableStatusIcon(ev);
    }

    private boolean isOnClickableStatusIcon(MotionEvent ev) {
        // Both sides use screen coordinates. Example: icon at (100, 500), 48 px square, and a raw
        // touch at (120, 530) hits; x = 148 misses because the right edge is exclusive.
        if (statusIcon == null || !statusIcon.isShown() || !statusIcon.hasOnClickListeners()) return false;
        int[] location = new int[2];
        statusIcon.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + statusIcon.getWidth()
                && y >= location[1] && y < location[1] + statusIcon.getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first; the wedges are painted on an offscreen layer that restore
        // composites back with clipPaint.
        if (cornerRadius > 0) {
            super.dispatchDraw(canvas);
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clipPaint, Canvas.ALL_SAVE_FLAG);

            // 利用相互绘制模拟圆角镂空的方式来剪切画布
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

    /**
     * With radius 16 and width 300 the path runs (284,0) to (300,0) to (300,16), then arcs on the
     * oval centred (284,16) from angle 0 back to -90 at (284,0), enclosing only the area outside
     * the rounded edge.
     */
    private void drawTopRightCorner(Canvas canvas) {
        int width = getWidth();

        Path compatPath = new Path();
        compatPath.moveTo(width - cornerRadius, 0);
        compatPath.lineTo(width, 0);
        compatPath.lineTo(width, cornerRadius);

        RectF oval2 = new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2);
        compatPath.arcTo(oval2, 0, -90);

        compatPath.close();
        canvas.drawPath(compatPath, backgroundPaint);

    }

    /**
     * Same wedge at top-left: oval centred (r, r), arc from (r, 0) at -90° sweeping to (0, r) at
     * -180°.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path compatPath = new Path();
        compatPath.moveTo(0, cornerRadius);
        compatPath.lineTo(0, 0);
        compatPath.lineTo(cornerRadius, 0);

        RectF oval2 = new RectF(0, 0, cornerRadius * 2, cornerRadius * 2);
        compatPath.arcTo(oval2, -90, -90);

        compatPath.close();
        canvas.drawPath(compatPath, backgroundPaint);
    }

    /**
     * Bottom-right: arc from (w, h - r) at 0° to (w - r, h) at 90°.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        Path compatPath = new Path();
        compatPath.moveTo(width - cornerRadius, height);
        compatPath.lineTo(width, height);
        compatPath.lineTo(width, height - cornerRadius);

        RectF oval2 = new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height);
        compatPath.arcTo(oval2, 0, 90);

        compatPath.close();
        canvas.drawPath(compatPath, backgroundPaint);
    }

    /**
     * Bottom-left: arc from (r, h) at 90° to (0, h - r) at 180°.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();

        Path compatPath = new Path();
        compatPath.moveTo(0, height - cornerRadius);
        compatPath.lineTo(0, height);
        compatPath.lineTo(cornerRadius, height);

        RectF oval2 = new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height);
        compatPath.arcTo(oval2, 90, 90);

        compatPath.close();
        canvas.drawPath(compatPath, backgroundPaint);
    }

    public void reset() {

    }

    public void startScanAnimation() {
        // Reads laid-out positions, so it must run after layout. Example: topMask bottom 120,
        // bottomMask top 400 and dpToPx(10) returning 30 give a topMargin swinging between 120 and
        // 370.
        int topMidy = topMask.getBottom();
        int bottomMidy = bottomMask.getTop() - DashCamUtils.dpToPx(10.0F);
        int[] masks = new int[]{topMidy, bottomMidy};
        scanLineView.setVisibility(VISIBLE);
        // Only one animator drives the line; a running one is cancelled first.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(masks);
        scanAnimator = valueAnimator;
        // Each pass takes 2000 ms. It runs there and back forever, and every call replaces the
        // previous animator.
        valueAnimator.setDuration(2000);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(animation -> updateScanLinePosition(animation));
        valueAnimator.start();
    }

    private void updateScanLinePosition(ValueAnimator animation) {
        // The cast holds because RelativeLayout params are margin params; the line moves by
        // changing topMargin and relaying out each frame, not by translation.
        int top = (int) animation.getAnimatedValue();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scanLineView.getLayoutParams();
        layoutParams.topMargin = top;
        scanLineView.setLayoutParams(layoutParams);
        scanLineView.requestLayout();
    }
}
