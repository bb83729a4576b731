/*
 * Covers the screen with a dimmed full-window overlay that points out one or more on-screen
 * targets, each with a message bubble. Callers describe each tip with a TipInfo, and the
 * constructor wraps each one in a TipView and keeps the first non-null overlay click listener.
 * onCreate makes a FrameLayout filled with the dim color the content view. attachTips then
 * inflates one tip layout per TipView into it, sizing a pierced view over the target and placing
 * the message beside it. Taps on the overlay go through a GestureDetector to the kept listener,
 * while taps on a target's pierced view go to that tip's own target listener.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.PiercedImageView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class FeatureTipsDialog extends Dialog {

    /**
     * One entry per TipInfo, in the order they were given.
     */
    private List<TipView> tips = new ArrayList<>();
    /**
     * The first non-null TipInfo click listener. A single tap anywhere on the overlay calls it
     * with the FrameLayout as the view.
     */
    private View.OnClickListener clickListener;
    private Context context;
    /**
     * Created only when clickListener is set. onTouchEvent uses it in place of the default dialog
     * touch handling.
     */
    private GestureDetector gestureDetector;

    /**
     * Uses the FeatureTipsDialog style. Once one click listener is found, later TipInfo click
     * listeners are ignored; null or empty input throws.
     */
    public FeatureTipsDialog(@NonNull Context context, TipInfo... info) {
        super(context, R.style.FeatureTipsDialog);
        this.context = context;
        if (info == null || info.length <= 0) {
            throw new IllegalArgumentException("Please input TipInfo");
        }
        for (TipInfo t : info) {
            tips.add(new TipView(t));
            if (clickListener == null) {
                clickListener = t.getClickListener();
            }
        }
    }

    private void attachTips(final Window window, final FrameLayout layout) {
        if (clickListener != null) {
            // Only single tap-up is consumed. The other gestures return false or do nothing.
            gestureDetector =
                    new GestureDetector(
                            context,
                            new GestureDetector.OnGestureListener() {
                                @Override
                                public boolean onDown(MotionEvent event) {
                                    return false;
                                }

                                @Override
                                public void onShowPress(MotionEvent event) {

                                }

                                @Override
                                public boolean onSingleTapUp(MotionEvent event) {
                                    clickListener.onClick(layout);
                                    return true;
                                }

                                @Override
                                public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
                                    return false;
                                }

                                @Override
                                public void onLongPress(MotionEvent event) {

                                }

                                @Override
                                public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
                                    return false;
                                }
                            });
        }
        // Each tip adds its own full-size child to the same FrameLayout, so later tips are drawn
        // on top of earlier ones.
        for (TipView t : tips) {
            t.attachTo(window, layout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, which follows.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        FrameLayout v = new FrameLayout(getWindow().getContext());
        // The dim color fills the whole frame, and the tip layouts sit on top of it.
        v.setBackgroundColor(getWindow().getContext().getResources().getColor(R.color.black_75_transparent));
        getWindow().setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        attachTips(getWindow(), v);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When an overlay listener exists, the detector's result replaces Dialog's default
        // handling. The default handling is used only otherwise.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        super.show();
        // The window is made full-width and full-height after super.show, once the window has been
        // shown.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * Holder describing one tip: a target rectangle, a point passed on to the pierced view, the
     * message, an optional icon and two listeners. targetRect must be set, because TipView reads
     * its edges directly. TipView calls setDialog to link the info back to the owning dialog.
     */
    public static class TipInfo {
        private FeatureTipsDialog dialog;
        /**
         * targetClickListener handles taps on the highlighted target. clickListener handles taps
         * on the overlay, and only the first non-null one across all tips is used.
         */
        private View.OnClickListener targetClickListener;
        private View.OnClickListener clickListener;
        private float targetX;
        private float targetY;
        /**
         * When true, the message bubble is anchored below the pierced view, with the below-target
         * background drawable.
         */
        private boolean belowTarget;
        @DrawableRes
        private Integer icon;
        private boolean iconLeftAligned = false;

        private String message;
        private Rect targetRect;

        public FeatureTipsDialog getDialog() {
            return dialog;
        }

        public Integer getIcon() {
            return icon;
        }

        public boolean isIconLeftAligned() {
            return iconLeftAligned;
        }

        public String getMessage() {
            return message;
        }

        public View.OnClickListener getTargetClickListener() {
            return targetClickListener;
        }

        public Rect getTargetRect() {
            return targetRect;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public float getTargetX() {
            return targetX;
        }

        public float getTargetY() {
            return targetY;
        }

        public boolean isBelowTarget() {
            return belowTarget;
        }

        public void setBelowTarget(boolean belowTarget) {
            this.belowTarget = belowTarget;
        }

        public void setDialog(FeatureTipsDialog dialog) {
            this.dialog = dialog;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        public void setIconAndAlignment(Integer icon, boolean iconLeftAligned) {
            this.icon = icon;
            this.iconLeftAligned = iconLeftAligned;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTargetClickListener(View.OnClickListener targetClickListener) {
            this.targetClickListener = targetClickListener;
        }

        public void setTargetRect(Rect targetRect) {
            this.targetRect = targetRect;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setTargetX(float targetX) {
            this.targetX = targetX;
        }

        public void setTargetY(float targetY) {
            this.targetY = targetY;
        }
    }


    /**
     * Copies one TipInfo at construction and builds its views when attachTo runs. The copied
     * fields are read only there.
     */
    class TipView {
        private View messageContainer;
        private ImageView leftBackground;
        private PiercedImageView piercedImage;
        private TextView messageText;
        private String message;
        private float targetX;
        private float targetY;
        private boolean belowTarget;
        private int targetLeft;
        private int targetTop;
        private int targetRight;
        private int targetBottom;
        @DrawableRes
        private Integer icon;
        private boolean iconLeftAligned;
        private ImageView iconView;
        private View.OnClickListener clickListener;

        TipView(TipInfo info) {
            info.setDialog(FeatureTipsDialog.this);
            this.targetX = info.getTargetX();
            this.targetY = info.getTargetY();

            // targetRect must be non-null here, or construction throws NullPointerException. Its
            // top edge is offset by the status bar height in attachTo.
            this.targetLeft = info.getTargetRect().left;
            this.targetTop = info.getTargetRect().top;
            this.targetRight = info.getTargetRect().right;
            this.targetBottom = info.getTargetRect().bottom;
            this.belowTarget = info.isBelowTarget();
            this.message = info.getMessage();
            this.icon = info.getIcon();
            this.iconLeftAligned = info.isIconLeftAligned();
            this.clickListener = info.getTargetClickListener();
        }

        void attachTo(Window window, FrameLayout layout) {
            int screenWidth = window.getWindowManager().getDefaultDisplay().getWidth();
            // Converted from dp: a 27dp edge margin, 10dp of text padding on each side and 33dp of
            // extra width for the left background.
            int txDeltaToRightEdge = (int) DensityUtils.dpToPx(contextOf(FeatureTipsDialog.this).getResources(), 27);
            int txPX = (int) DensityUtils.dpToPx(contextOf(FeatureTipsDialog.this).getResources(), 10);
            int leftPaddingPX = (int) DensityUtils.dpToPx(contextOf(FeatureTipsDialog.this).getResources(), 33);
            // Inflated without a parent and added with full-size parameters, so each tip spans the
            // whole overlay.
            View child = LayoutInflater.from(window.getContext()).inflate(R.layout.feature_tips, null);
            layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View topMark = child.findViewById(R.id.top_mark);
            piercedImage = child.findViewById(R.id.pierced_view);
            messageContainer = child.findViewById(R.id.tip_message_container);
            leftBackground = child.findViewById(R.id.tip_message_left_bg);
            messageText = child.findViewById(R.id.tip_message);
            iconView = child.findViewById(R.id.tip_icon);

            // Only this tip's target listener goes on the pierced view. Overlay taps are handled
            // by the dialog's GestureDetector instead.
            if (clickListener != null) {
                piercedImage.setOnClickListener(clickListener);
            }

            // The top spacer reaches down to the target's top edge, minus the status bar
            ViewGroup.LayoutParams topLy = topMark.getLayoutParams();
            // Example: a target with its top at 300px and a 75px status bar gets a 225px spacer.
            topLy.height = targetTop - StatusBarUtil.getStatusBarHeight(contextOf(FeatureTipsDialog.this));
            topMark.setLayoutParams(topLy);

            // The pierced view covers the target's bounds
            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) piercedImage.getLayoutParams();
            ly.leftMargin = targetLeft;
            ly.width = targetRight - targetLeft;
            ly.height = targetBottom - targetTop;
            piercedImage.setLayoutParams(ly);

            // targetX and targetY are passed through to the pierced view unchanged.
            piercedImage.setTarget(targetX, targetY);

            // Measure the message with the font used by the tip text
            Paint textPaint = new Paint();
            textPaint.setTextSize(
                    contextOf(FeatureTipsDialog.this)
                            .getResources()
                            .getDimensionPixelSize(R.dimen.font_size_14sp));
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            // The width is measured as a single line, so the placement below compares the full
            // unwrapped width with the free space.
            float messageWidth = textPaint.measureText(message);

            RelativeLayout.LayoutParams msgLy =
                    (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();

            // Place the message below the target instead of above it
            if (belowTarget) {
                // Anchor 0 clears the ABOVE rule so it cannot conflict with BELOW. The left
                // background also switches to its below-target drawable.
                msgLy.addRule(RelativeLayout.ABOVE, 0);
                msgLy.addRule(RelativeLayout.BELOW, R.id.pierced_view);
                leftBackground.setBackgroundDrawable(
                        contextOf(FeatureTipsDialog.this)
                                .getResources()
                                .getDrawable(R.drawable.bg_feature_tip_left_below));
            }

            // fixMaxWidth is the room to the right of the target after the right margin and both
            // text paddings. Example at 1px per dp on a 360px screen with targetLeft 200:
            // 360-200-27-20 = 113.
            int fixMaxWidth = screenWidth - targetLeft - txDeltaToRightEdge - txPX * 2;
            // In that example a 100px message fits and starts at the target's left edge. A target
            // within 27px of the left edge always takes this branch, whatever the message width.
            if (messageWidth <= fixMaxWidth || targetLeft <= txDeltaToRightEdge) {
                // The message fits to the right of the target
                msgLy.leftMargin = targetLeft;
                msgLy.rightMargin = txDeltaToRightEdge;
            } else if (messageWidth >= screenWidth - txDeltaToRightEdge * 2) {
                // The message takes the full width between the edge margins
                msgLy.leftMargin = txDeltaToRightEdge;
                msgLy.rightMargin = txDeltaToRightEdge;
                ViewGroup.LayoutParams lfLy = leftBackground.getLayoutParams();
                lfLy.width = targetLeft - txDeltaToRightEdge + leftPaddingPX;
                leftBackground.setLayoutParams(lfLy);
            } else {
                // Shift the message left by the overflow and widen the left background to match
                int txDelta = ((int) messageWidth) - fixMaxWidth;
                msgLy.leftMargin = targetLeft - txDelta;
                msgLy.rightMargin = txDeltaToRightEdge;
                ViewGroup.LayoutParams lfLy = leftBackground.getLayoutParams();
                lfLy.width = txDelta + leftPaddingPX;
                leftBackground.setLayoutParams(lfLy);
            }
            messageContainer.setLayoutParams(msgLy);

            messageText.setText(message);
            // The icon view is shown only for tips with an icon. Unless left alignment is
            // requested, its position comes from the layout.
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon);
                if (iconLeftAligned) {
                    // Align the icon with the left edge of the message
                     RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                     layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tip_message_container);
                     // Anchor 0 drops the right alignment so it does not fight the new left
                     // alignment.
                     layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                     iconView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Static accessors for a dialog's context and overlay listener. TipView uses contextOf for
     * resources and for the status bar height.
     */
    static Context contextOf(FeatureTipsDialog dialog) {
        return dialog.context;
    }

    static View.OnClickListener clickListenerOf(FeatureTipsDialog dialog) {
        return dialog.clickListener;
    }
}
