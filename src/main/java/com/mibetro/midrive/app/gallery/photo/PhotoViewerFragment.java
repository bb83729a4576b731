/*
 * Shows one image file, whose path arrives as the FILE_KEY argument, in a zoomable PhotoView.
 * Touches on the surrounding container go through a GestureDetector and a ScaleGestureDetector,
 * whose listeners forward taps, double taps and pinches to the PhotoView's handlers. While
 * gesturesDisabled is set, pinch zoom is blocked and a double tap acts as a click. Touch on the
 * PhotoView itself starts off and is switched on only while the image is zoomed above its minimum
 * scale, rechecked after each scale change. A failed bitmap load shows an error icon and turns
 * zooming off.
 */
package com.mibetro.midrive.app.gallery.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.AppLogger;
import com.github.chrisbanes.photoview.OnScaleChangeListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotoViewerFragment extends MiDriveBaseActivity {
    public static final String FILE_KEY = "file";
    private LinearLayout container;
    private PhotoView photoView;
    /**
     * Held weakly, so the fragment does not keep the listener alive; once it is collected, taps
     * simply do nothing.
     */
    private WeakReference<View.OnClickListener> clickListenerRef;
    /**
     * Every gesture callback reads this on each event, so a change takes effect on the next touch.
     */
    private boolean gesturesDisabled;
    /**
     * Replaced in onCreate by the argument path when arguments exist; it is only used in debug log
     * lines.
     */
    String fileName = " ";

    /**
     * Double tap listener for ImageView.
     */
    private GestureDetector.OnDoubleTapListener doubleTapListener =
            new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // Called only once the double-tap timeout has passed, so a double tap never
                    // also fires a single click.
                    if (clickListenerRef != null && clickListenerRef.get() != null) {
                        clickListenerRef.get().onClick(container);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent ev) {

                    // With gestures disabled, a double tap is reported as a click instead of
                    // zooming.
                    if (gesturesDisabled) {
                        if (clickListenerRef != null && clickListenerRef.get() != null) {
                            clickListenerRef.get().onClick(container);
                        }
                        return true;
                    }

                    return photoView.handleDoubleTap(ev);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Returning true consumes every event inside the double-tap sequence.
                    return true;
                }
            };

    /**
     * Scale listener for ImageView.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (gesturesDisabled) {
                        return false;
                    }
                    final float scaleFactor = detector.getScaleFactor();
                    // A NaN or infinite factor never reaches the PhotoView; returning false leaves
                    // the event unhandled, so the detector keeps accumulating movement until a
                    // later event is handled.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    // Negative factors are skipped, but the event is still reported as handled.
                    if (scaleFactor >= 0) {
                        photoView.handleScale(
                                detector.getScaleFactor(),
                                detector.getFocusX(),
                                detector.getFocusY());
                    }
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning false here makes the detector ignore the whole pinch while
                    // gestures are disabled.
                    return !gesturesDisabled;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    if (gesturesDisabled) {
                        return;
                    }
                    photoView.handleScaleEnd(true);
                }
            };

    /**
     * Touch is allowed only when zoomed in; for example, with a minimum scale of 1.0, a scale of
     * 1.0 turns it off and 1.5 turns it on.
     */
    private void updateTouchEnable() {
        if (photoView.getScale() > photoView.getMinimumScale()) {
            photoView.setTouchEnable(true);
        } else {
            photoView.setTouchEnable(false);
        }
    }

    /**
     * Resets the scale of the ImageView. Equivalent on calling {@link
     * PhotoView#setScale(float,
     * boolean)} with a scale value of {@link PhotoView#getMinimumScale()}.
     */
    public void resetScale() {
        // Skips the animated reset when the scale already equals the minimum exactly, or before
        // the view exists.
        if (photoView != null && photoView.getScale() != photoView.getMinimumScale()) {
            photoView.setScale(photoView.getMinimumScale(), true);
        }
    }

    /**
     * Set a click listener for this ImageView.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        // Each call replaces the previous reference; passing null leaves a reference that yields
        // null, so taps are ignored.
        this.clickListenerRef = new WeakReference<>(clickListener);
    }

    /**
     * Sets whether the scale、translate and other gestures of this ImageView are disabled.
     */
    public void setGesturesDisabled(boolean gesturesDisabled) {
        this.gesturesDisabled = gesturesDisabled;
    }

    /**
     * Move the ImageView display position.
     */
    public void translateImageY(int distanceY) {
        // Does nothing before onViewCreated has set photoView.
        if (photoView != null) {
            RectF rectF = photoView.getDisplayRect();
            float top = rectF.top;
            float bottom = rectF.bottom;

            // Despite its name, this holds the view's measured height.
            int status = photoView.getMeasuredHeight();
            // bottom now holds the gap between the image's bottom edge and the view's bottom. It
            // is 0 when the image extends past the view.
            bottom = Math.max(status - bottom, 0);

            // The current matrix values are copied so scale and horizontal translation stay as
            // they are and only MTRANS_Y is replaced.
            Matrix matrix = photoView.getImageMatrix();
            float[] values = new float[9];
            matrix.getValues(values);

            // Example: view height 1000, image top 0, bottom 800, so the gap is 200. distanceY 50
            // gives MTRANS_Y -50 and 300 gives -300. A move down (negative distanceY) stops at the
            // gap: -300 gives MTRANS_Y 0 + 200 = 200.
            if (-distanceY > bottom) {
                values[Matrix.MTRANS_Y] = top + bottom;
            } else {
                values[Matrix.MTRANS_Y] = top - distanceY;
            }

            Matrix newMatrix = new Matrix();
            newMatrix.setValues(values);
            photoView.setImageMatrix(newMatrix);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is true, so the layout is added straight into parent.
        inflater.inflate(R.layout.item_photo_view, parent, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fileName keeps its single-space default.
        if (getArguments() != null) {
            fileName = getArguments().getString(FILE_KEY);
        }
        AppLogger.debugTag("FragmentPhotoViewer"," onCreate  "+fileName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debugTag("FragmentPhotoViewer"," onDestroy "+fileName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.photo_view_container);
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
        // Touch stays off until a scale change lets updateTouchEnable turn it on.
        photoView.setTouchEnable(false);
        // Unlike onCreate, this read has no null check on the arguments, so the fragment must be
        // created with FILE_KEY set, as the pager adapter does.
        String fileName = getArguments().getString(FILE_KEY);
        ImageUtils2.loadBitmap(getContext(), new File(fileName), 0, 0, new Consumer<Bitmap>() {

            @Override
            public void accept(Bitmap bitmap) {
                // A null bitmap means the load failed: the error icon is shown and zooming stays
                // off.
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setZoomable(true);
                } else {
                    photoView.setImageResource(R.mipmap.ic_device_image_err);
                    photoView.setZoomable(false);
                }
            }
        });

        final GestureDetector gestureDetector =
                new GestureDetector(
                        getContext(),
                        new GestureDetector.SimpleOnGestureListener() {

                            @Override
                            public boolean onDown(MotionEvent e) {
                                // Returning true from onDown makes the touch listener claim
                                // ACTION_DOWN, which the view needs in order to keep receiving the
                                // rest of the gesture.
                                return true;
                            }

                        });
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

        gestureDetector.setOnDoubleTapListener(doubleTapListener);

        container.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // With two or more fingers down, the parent is told not to intercept, so a
                        // pinch is not taken over as a page swipe.
                        if (event.getPointerCount() > 1) {
                            container.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // Both detectors are fed every event before the results are combined, so
                        // neither misses part of a gesture.
                        boolean gestureResult = gestureDetector.onTouchEvent(event);
                        boolean scaleResult = scaleDetector.onTouchEvent(event);
                        return gestureResult | scaleResult;
                    }
                });

        // The same listener is set on the PhotoView as well, so taps landing on the image get the
        // same tap handling.
        photoView.setOnDoubleTapListener(doubleTapListener);

        // Respond to scale changes of the image view.
        photoView.setOnScaleChangeListener(new OnScaleChangeListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // Refresh whether to allow two-finger touch.
                mSafeHandler.post(() -> refreshTouchEnable());
            }
        });
    }

    private void refreshTouchEnable() {
        updateTouchEnable();
    }
}
