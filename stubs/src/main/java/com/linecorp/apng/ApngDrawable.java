// Stand-in for LINE's APNG library com.linecorp.apng.ApngDrawable (the library is not served). An
// APNG's default image is a plain PNG, so this decodes that first frame with BitmapFactory and
// draws it; it does not play the animation frames: start, stop, seekTo, the frame range and the
// loop count only keep the drawable's state. The companion's decode functions are also static, as
// the library's @JvmStatic ones are.
package com.linecorp.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.linecorp.apng.decoder.ApngException;

import java.io.IOException;
import java.io.InputStream;

public class ApngDrawable extends Drawable implements Animatable {

    public static final Companion Companion = new Companion();

    private final Bitmap bitmap;
    private final Integer width;
    private final Integer height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int loopCount;
    private long currentTimeMillis;
    private boolean running;
    private int frameFrom;
    private int frameTo;

    private ApngDrawable(Bitmap bitmap, Integer width, Integer height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public static final class Companion {
        private Companion() {
        }

        public ApngDrawable decode(Resources res, int id, Integer width, Integer height) throws ApngException, IOException {
            try (InputStream in = res.openRawResource(id)) {
                return decode(in, width, height);
            }
        }

        public ApngDrawable decode(InputStream in, Integer width, Integer height) throws ApngException, IOException {
            // BitmapFactory also reads JPEG, WebP and other bitmap formats, so such files decode
            // here, whereas the library's APNG decoder throws ApngException for them.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new ApngException("not a PNG image");
            }
            return new ApngDrawable(bitmap, width, height);
        }
    }

    public static ApngDrawable decode(Resources res, int id, Integer width, Integer height) throws ApngException, IOException {
        return Companion.decode(res, id, width, height);
    }

    public static ApngDrawable decode(InputStream in, Integer width, Integer height) throws ApngException, IOException {
        return Companion.decode(in, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    /**
     * One decoded frame is kept: the default image.
     */
    public int getFrameCount() {
        return 1;
    }

    public void setFrameRange(int from, int to) {
        frameFrom = from;
        frameTo = to;
        invalidateSelf();
    }

    public void recycle() {
        running = false;
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width != null ? width : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return height != null ? height : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void seekTo(long timeMillis) {
        currentTimeMillis = timeMillis;
        invalidateSelf();
    }

    public long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
