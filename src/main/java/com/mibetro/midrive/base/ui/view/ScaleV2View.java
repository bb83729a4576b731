/*
 * Shows a photo under a translucent mask with a clear rounded window, lets the user pan and pinch
 * it while the window stays covered, and cuts the window's pixels out as a bitmap. The crop
 * geometry comes from RectV2View's static size: cropLeft is taken from the screen width when the
 * view is built, and cropTop from onSizeChanged. After setImage, the first onDraw fits the image
 * into imageMatrix and installs the bitmap, and later draws paint the mask. The gesture callbacks
 * change imageMatrix, call clampTranslation and reapply the matrix. decodeFitSampleBitmap loads a
 * downsampled, EXIF-rotated bitmap from a file.
 */
package com.mibetro.midrive.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils;
import com.mibetro.midrive.base.utils.ScreenSizeUtil;

import java.io.File;

/**
 * 照片剪切 视图
 */
public class ScaleV2View extends AppCompatImageView {
    public static final String TAG = "ScaleView";
    private static final float unitScale = 1;

    /**
     * Scratch buffer for Matrix.getValues, reused by getScale on every gesture.
     */
    private final float[] matrixValues = new float[9];
    private boolean initialized = false;

    private RectF drawableRect = new RectF();

    /**
     * Copied from the static value when the view is built; setCropRadius changes only this copy.
     */
    private float cropRadius = RectV2View.cropRadius;

    int screenWidth = ScreenSizeUtil.getScreenWidth(getContext());
    /**
     * Centres the crop box horizontally using the screen width, computed once at field
     * initialisation.
     */
    private float cropLeft = (screenWidth - RectV2View.cropWidth) / 2;

    private float cropTop;
    private int viewWidth;
    private int viewHeight;
    /**
     * The view's own matrix object, changed in place by every gesture and reapplied through
     * setImageMatrix.
     */
    private Matrix imageMatrix = getImageMatrix();
    private RectF cropRect;
    private Paint maskPaint;
    private Paint borderPaint;
    private PorterDuffXfermode clearMode;
    private float minScale;
    private ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Bitmap image;

    /**
     * Every postScale here uses the same factor on both axes, so the x scale stands for the
     * overall zoom.
     */
    private float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public ScaleV2View(Context context) {
        this(context, null);
    }

    public ScaleV2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleV2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageMatrix.getValues(matrixValues);
        cropRect = new RectF();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskPaint.setColor(0x7f000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) return true;

                float scaleFactor = detector.getScaleFactor();
                float scale = getScale();
                AppLogger.debugTag(TAG, "mScaleGesture" +
                        " scale " + scale +
                        " scaleFactor " + " " +
                        scaleFactor +
                        " mScale " + minScale);

                // Clamps so that zooming out stops at minScale. With scale 0.5, minScale 0.4 and
                // factor 0.7, the product 0.35 is too small, so the factor becomes 0.8 and the
                // result is exactly 0.4.
                if (scale * scaleFactor < minScale) {
                    scaleFactor = minScale / scale;
                }
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                // Zooming about the fingers' focus point can uncover part of the crop area, so the
                // translation is corrected before the matrix is applied.
                clampTranslation();

                setImageMatrix(imageMatrix);
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getDrawable() == null) return true;
                AppLogger.debugTag(TAG, "GestureDetector " +
                        " distanceX " +
                        distanceX +
                        " distanceY " + " " +
                        distanceY);
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                clampTranslation();
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }


    /**
     * Maps the drawable's intrinsic rectangle through the matrix to get its on-screen bounds,
     * reusing drawableRect. Callers check first that a drawable is set.
     */
    private RectF mapDrawableRect(Matrix matrix) {
        Drawable d = getDrawable();
        drawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(drawableRect);
        return drawableRect;
    }

    /**
     * 90, 180 and 270 need a rotation; any other value, including 0, returns false.
     */
    public static boolean isRotated(int rotation) {
        switch (rotation) {
            case 90:
            case 270:
            case 180:
                return true;
            default:
                return false;
        }
    }

    // Keeps the image covering the crop area after a translation
    private void clampTranslation() {
        final RectF drawableRect = mapDrawableRect(imageMatrix);
        final int imageWidth = viewWidth;
        float deltaX = 0, deltaY = 0;
        // The horizontal limits are cropLeft and viewWidth minus cropLeft. With cropLeft 100, an
        // image left edge at 120 gives deltaX -20, pulling it back to the crop edge. Per axis only
        // one side is corrected, and the left edge is checked first.
        if (drawableRect.left > cropLeft) {
            deltaX = -drawableRect.left + cropLeft;
        } else if (drawableRect.right < imageWidth - cropLeft) {
            deltaX = imageWidth - cropLeft - drawableRect.right;
        }
        if (drawableRect.top > cropTop) {
            deltaY = -drawableRect.top + cropTop;
        } else if (drawableRect.bottom < cropTop + RectV2View.cropHeight) {
            deltaY = cropTop + RectV2View.cropHeight - drawableRect.bottom;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    public Bitmap cropBitmap(boolean isBigPic) {
        // Renders the whole view, clipped to the rounded crop shape, into an off-screen bitmap the
        // size of the view; big pictures use ARGB_8888 and small ones RGB_565.
        final Bitmap originBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                isBigPic ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(originBitmap);
        Path p = new Path();
        p.addRoundRect(cropRect, cropRadius, cropRadius, Path.Direction.CW);
        canvas.clipPath(p);
        draw(canvas);

        // Cuts out the crop rectangle; the small variant is then scaled to 50 by 50 pixels.
        Bitmap bitmap = Bitmap.createBitmap(originBitmap, (int) cropRect.left, (int) cropRect.top,
                (int) cropRect.width(), (int) cropRect.height());
        AppLogger.debugTag(TAG, "crop: " + bitmap.getWidth() + "; " + bitmap.getHeight());
        return isBigPic ? bitmap : Bitmap.createScaledBitmap(bitmap, 50, 50, true);
    }

    /**
     * swap chooses which of outHeight and outWidth goes into each local. If the first is larger,
     * the destination sides are swapped, and the result is the smaller rounded ratio. For example,
     * 4000 by 3000 against 1000 by 800 swaps the targets to 800 and 1000, giving min(5, 3) = 3.
     */
    public int calculateInSampleSize(int destWidth, int destHeight, BitmapFactory.Options options, boolean swap) {
        // Raw height and width of image
        int height = swap ? options.outHeight : options.outWidth;
        final int width = swap ? options.outWidth : options.outHeight;

        // Swap target size to match the image orientation
        if (height > width) {
            int t = destHeight;
            destHeight = destWidth;
            destWidth = t;
        }

        int inSampleSize = 1;
        if (height > destWidth || width > destHeight) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) destWidth);
            final int widthRatio = Math.round((float) width / (float) destHeight);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        AppLogger.debugTag(TAG, "getFitInSampleSize: " + height + "  " + width + "  " + inSampleSize);
        return inSampleSize;
    }


    public Bitmap decodeFitSampleBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }

        final int exifOrientation = ImageUtils.getExifRotation(path);
        final boolean rotated = isRotated(exifOrientation);
        AppLogger.debugTag(TAG, "getFitSampleBitmap: path=" + path + "  " + exifOrientation + "; rotate = " + rotated);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image dimensions into options.
        options.inJustDecodeBounds = true;
        //returns null
        BitmapFactory.decodeFile(path, options);
        int destSize = ScreenSizeUtil.getScreenWidth(getContext());
        // Integer division of the source width (the height when rotated) by the screen width; a
        // 4000-pixel-wide image on a 1080 screen samples by 3.
        int inSampleSize = rotated ? (options.outHeight / destSize) : (options.outWidth / destSize);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (rotated) {
            Matrix matrix = new Matrix();
            // The EXIF value is used as degrees for the rotation.
            matrix.postRotate(exifOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) return;
        // The fitting runs only on the first draw after an image is set; initialized is never
        // reset in this class.
        if (!initialized) {
            initialized = true;
            int imageHeight = image.getHeight();
            int imageWidth = image.getWidth();

            float scaleX = RectV2View.cropWidth / imageWidth;
            float scaleY = RectV2View.cropHeight / imageHeight;
            AppLogger.debugTag(TAG, "onMeasure: inH = " + imageHeight + "; inW = " + imageWidth
                    + "; scaleX = " + scaleX + "; scaleY = " + scaleY);

            // minScale is the smallest zoom at which the image still covers the crop box on both
            // axes.
            minScale = Math.max(scaleX, scaleY);
            // The initial zoom fills the view width, or the crop height if that needs more.
            // Example: a 1080 by 1920 image, a 1080 view and a 500 px crop give scale = max(1.0,
            // 0.26) = 1.0, targetLeft 0 and targetTop = cropTop - 710, which centres the image
            // vertically on the crop box.
            float scale = Math.max(viewWidth * unitScale / imageWidth, scaleY);
            float targetTop = cropTop - (scale * imageHeight - RectV2View.cropHeight) / 2;
            float scaledImageWidth = scale * imageWidth;
            float targetLeft = (scaledImageWidth - viewWidth) / 2;
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(
                    -targetLeft,
                    targetTop);

            // The crop rectangle uses truncated integer coordinates, the same ones cropBitmap cuts
            // with.
            cropRect.set((int) cropLeft, (int) cropTop, (int) (cropLeft + RectV2View.cropWidth),
                    (int) (cropTop + RectV2View.cropHeight));
            setImageMatrix(imageMatrix);
            setImageBitmap(image);
            // Returns before the mask is drawn on this pass.
            return;
        }
        // The mask and cut-out go on a separate layer so that the CLEAR shape erases only the
        // mask, not the image drawn beneath by super.onDraw.
        int i = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // 画抗锯齿灰色蒙版 会覆盖 windowBackground
        canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setXfermode(clearMode);
        // Under CLEAR, the green paint colour has no visible effect; the shape punches a
        // transparent rounded window in the mask.
        canvas.drawRoundRect(cropRect, cropRadius, cropRadius, borderPaint);
        // Resets the xfermode so borderPaint is back in normal mode for later draws.
        borderPaint.setXfermode(null);
        canvas.restoreToCount(i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Centres the crop box vertically in the view.
        cropTop = (viewHeight - RectV2View.cropHeight) / 2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the return value comes from the scale detector alone.
        gestureDetector.onTouchEvent(event);
        return scaleDetector.onTouchEvent(event);
    }

    /**
     * false sets 7dp corners for both the mask hole and the crop clip; true keeps the current
     * radius.
     */
    public void setCropRadius(boolean ratio0) {
        if (!ratio0) {
            cropRadius = DensityUtils.dp2px(7);
        }
    }

    /**
     * Only stores the bitmap and requests a redraw; the matrix fitting happens in onDraw.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }
}
