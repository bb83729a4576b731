/*
 * Shows one local media item's image in a zoomable PhotoView and, when the item qualifies, adds an
 * "add master logo" button just below the displayed image. loadPhoto looks up the item by name,
 * loads its bitmap through ImageUtils2, and then posts updateMasterLogo so that the display rect
 * matches the new image. The view's own gesture and scale detectors send single taps to the photo
 * click listener, and send double taps and pinches to PhotoView's handlers. When transTouchEvent
 * is set, double taps count as clicks and scaling is refused. onFinishInflate binds photoView, and
 * loadPhoto needs that to have run first.
 */
package com.mibetro.midrive.app.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.mibetro.midrive.app.gallery.photo.MasterLogoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class LocalPhotoView extends FrameLayout {

    boolean disableTouchEvent;
    /**
     * Last button built by updateMasterLogo; offsetImage and the scale listener switch its
     * visibility.
     */
    private TextView masterLogoView;
    private View.OnClickListener photoClickListener;
    /**
     * When true, a double tap calls the photo click listener instead of zooming, and pinch scaling
     * never begins.
     */
    private boolean transTouchEvent;

    public LocalPhotoView(Context context) {
        this(context, null);
    }

    public LocalPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers have already run after super(), so gestureDetector and
        // doubleTapListener exist here; this makes the detector report double taps to
        // doubleTapListener.
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    /**
     * Removes any button tagged "master_logo" first, so at most one exists; ineligible items end
     * with none. The new button is attached only when the context is a BaseProjectActivity.
     */
    private void updateMasterLogo(final DBLocalMediaItem item) {
        View masterLogoFlagView = findViewWithTag("master_logo");
        if (!canShowMasterLogo(item)) {
            if (masterLogoFlagView != null) {
                removeView(masterLogoFlagView);
            }
            return;
        }

        // Button already present: replace it so the position and listener match the current item.
        if (masterLogoFlagView != null) {
            removeView(masterLogoFlagView);
        }

        masterLogoView = new TextView(getContext());
        masterLogoView.setTag("master_logo");
        masterLogoView.setPadding(DensityUtils.dpToPx(12), 0, DensityUtils.dpToPx(12), 0);
        masterLogoView.setText(getContext().getString(R.string.add_master_logo));
        masterLogoView.setGravity(Gravity.CENTER);
        masterLogoView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), com.mibetro.midrive.app.R.color.white));
        masterLogoView.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.btn_make_master_logo));
        masterLogoView.setVisibility(View.INVISIBLE);

        // The display rect is in PhotoView coordinates; adding photoView.getTop() moves it into
        // this layout's coordinates. Example: top 0, rect.top 100, height 600, and 16dp as 48px
        // give a top margin of 748.
        RectF rect = photoView.getDisplayRect();

        // Place the button just below the displayed image
        int height = (int) (photoView.getTop() + rect.top + rect.height() + DensityUtils.dpToPx(16));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(30));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = height;

        Context c = getContext();
        // requestPermissions belongs to this activity type, so with any other context the button
        // is never added and stays detached and invisible.
        if (c instanceof BaseProjectActivity) {
            final BaseProjectActivity activity = (BaseProjectActivity) c;
            addView(masterLogoView, lp);
            masterLogoView.setVisibility(View.VISIBLE);
            masterLogoView.setOnClickListener(new OnClickListener() {

                private void openMasterLogo(final DBLocalMediaItem item) throws Exception {
                    Intent intent = new Intent(getContext(), MasterLogoActivity.class);
                    intent.putExtra("extra_file", item.getName());
                    getContext().startActivity(intent);
                }

                @Override
                public void onClick(View v) {
                    // ClickGuard drops repeated taps that arrive too quickly.
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // Passes the launch of MasterLogoActivity, with the item name as "extra_file",
                    // as the action for a WRITE_EXTERNAL_STORAGE request; the second argument is
                    // null.
                    activity.requestPermissions(() -> openMasterLogo(item), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
        }
    }

    /**
     * A null master-logo flag counts as not a master-logo picture; flagged items never get the
     * button, and all others depend on AppUtils.hasSupportedMasterLogo.
     */
    private boolean canShowMasterLogo(DBLocalMediaItem item) {
        if (item.getIsMasterLogoPic() != null && item.getIsMasterLogoPic()) {
            return false;
        }
        return AppUtils.hasSupportedMasterLogo(item);
    }

    private PhotoView photoView;

    /**
     * PhotoView's own touch handling is on only while zoomed past its minimum. Example: scale 1.5
     * over minimum 1.0 enables it, and scale 1.0 disables it.
     */
    private void updateTouchState() {
        if (photoView.getScale() > photoView.getMinimumScale()) {
            photoView.setTouchEnable(true);
        } else {
            photoView.setTouchEnable(false);
        }
    }

    /**
     * On a loaded bitmap, zoom is enabled and the logo update is posted to run after layout. On a
     * null bitmap, an error icon is shown without zoom and the logo is left as it was.
     */
    public void loadPhoto(String name) {
        DBLocalMediaItem item = LocalMediaManager.getInstance(getContext()).findItem(name);
        ImageUtils2.loadBitmap(photoView.getContext(), new File(item.getPath()), 0, 0, new Consumer<Bitmap>() {
            private void refreshLogo(DBLocalMediaItem item) {
                updateMasterLogo(item);
            }

            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setZoomable(true);
                    // Posting defers getDisplayRect until the new bitmap has been laid out, so the
                    // button lands under the current image.
                    photoView.post(() -> refreshLogo(item));
                    // The scale may have been reset by the new image, so touch handling is set
                    // again.
                    updateTouchState();
                } else {
                    photoView.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_device_image_err);
                    photoView.setZoomable(false);
                }
            }
        });
    }

    /**
     * Example: measured height 1000, rect.bottom 800, so 200 is left. An offset of 50 sets the Y
     * translation to rect.top - 50 and 300 to rect.top - 300, while -300 clamps it to rect.top +
     * 200. The logo stays visible only for offsets of 0 or more.
     */
    public void offsetImage(int offset) {
        if (photoView != null) {
            RectF rect = photoView.getDisplayRect();
            // Free space between the image bottom and the view bottom, never negative.
            float remainHeight = Math.max(photoView.getMeasuredHeight() - rect.bottom, 0);
            Matrix matrix = photoView.getImageMatrix();
            float values[] = new float[9];
            matrix.getValues(values);
            // Move the image vertically, down at most by the free space below it
            if (-offset > remainHeight) {
                // Downward moves (negative offset) are capped so the image bottom stops at the
                // view bottom.
                values[Matrix.MTRANS_Y] = rect.top + remainHeight;
            } else {
                values[Matrix.MTRANS_Y] = rect.top - offset;
            }

            matrix = new Matrix();
            matrix.setValues(values);
            photoView.setImageMatrix(matrix);

            if (masterLogoView != null) {
                // Negative offsets hide the logo with GONE, not INVISIBLE.
                masterLogoView.setVisibility(offset >= 0 ? VISIBLE : GONE);
            }
        }
    }

    public void setDisableTouchEvent(boolean disableTouchEvent) {
        this.disableTouchEvent = disableTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound here rather than in the constructor because the child exists only after inflation;
        // loadPhoto dereferences it without a check.
        photoView = findViewById(com.mibetro.midrive.app.R.id.photo_view);
        // PhotoView consumes its own taps, so it gets the same listener to keep click and
        // double-tap behaviour identical.
        photoView.setOnDoubleTapListener(doubleTapListener);
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            private void updateLogoVisibility() {
                updateTouchState();
                if (masterLogoView != null) {
                    // The logo is shown only near minimum zoom. Example: minimum 1.0 with scale
                    // 1.05 gives 0.05 and shows it; scale 1.2 gives 0.2 and hides it.
                    float scale = photoView.getScale() - photoView.getMinimumScale();
                    masterLogoView.setVisibility(scale < 0.1 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Deferred with post so the check runs after the current scale callback returns.
                photoView.post(() -> {
                    updateLogoVisibility();
                });
            }
        });
    }

    /**
     * onDown returning true keeps the detector receiving the rest of the gesture, which it needs
     * in order to report taps.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    });

    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (transTouchEvent) {
                if(photoClickListener != null) {
                    photoClickListener.onClick(LocalPhotoView.this);
                }
                return true;
            }
            return photoView.handleDoubleTap(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps call the click listener whether or not transTouchEvent is set.
            if(LocalPhotoView.this.photoClickListener != null) {
                LocalPhotoView.this.photoClickListener.onClick(LocalPhotoView.this);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    };

    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (transTouchEvent) {
                return false;
            }
            float scaleFactor = detector.getScaleFactor();
            // A NaN or infinite factor from the detector is rejected rather than passed to
            // PhotoView.
            if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                return false;
            // A negative factor is skipped but still reported as handled.
            if (scaleFactor >= 0) {
                photoView.handleScale(scaleFactor,
                        detector.getFocusX(), detector.getFocusY());
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            boolean isTransTouchEvent = transTouchEvent;
            return !isTransTouchEvent;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (transTouchEvent) {
                return;
            }
            // Lets PhotoView finish the pinch, such as settling its scale, once the fingers lift.
            photoView.handleScaleEnd(true);
        }
    };

    ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two or more pointers, parents such as a pager are told not to intercept, so a pinch
        // is not taken as a swipe.
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean result = gestureDetector.onTouchEvent(event);
        // Both detectors are fed every event, the gesture detector first; the event counts as
        // consumed if either returns true.
        return scaleDetector.onTouchEvent(event)
                | result;

    }

    public void setOnPhotoClickListener(OnClickListener onPhotoClickListener) {
        photoClickListener = onPhotoClickListener;
    }

    public void setTransTouchEvent(boolean transTouchEvent) {
        this.transTouchEvent = transTouchEvent;
    }
}
