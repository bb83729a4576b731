/*
 * Draws a bitmap scaled to cover the drawable's bounds through a clamped BitmapShader, so no
 * pixels are copied per draw. The constructor fixes the bitmap size and a trim equal to 8% of its
 * height, truncated to an int. On each bounds change, onBoundsChange recomputes the shader's local
 * matrix. draw then fills a rectangle of the bounds' size, placed at the canvas origin, with the
 * shader paint. Alpha and color filter are applied to that shared paint.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BitmapShaderDrawable extends Drawable {

    protected final BitmapShader shader;
    protected final RectF srcRect;
    protected final RectF destRect = new RectF();
    protected final Paint paint;
    protected final Bitmap bitmap;
    protected final int bitmapWidth;
    protected final int bitmapHeight;
    /**
     * Rows cut from the top of the bitmap, used only when the bitmap is wider than the view; e.g.
     * a height of 500 gives 40.
     */
    protected final int trimHeight;

    public BitmapShaderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        trimHeight = (int)(bitmapHeight * 0.08);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(destRect, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        destRect.set(0, 0, bounds.width(), bounds.height());

        int vw = (int) destRect.width();
        int vh = (int) destRect.height();
        float dx = 0;
        float dy = 0;

        float scale;
        // Cross-multiplied aspect test: the bitmap is wider than the view. Then it fills the view
        // height with its top trim shifted out and is centred horizontally. E.g. 1000x500 in
        // 400x400: scale=400/460≈0.87, dy≈-34.8, dx≈-234.8, so the bottom edge meets the view
        // bottom. Otherwise it fills the width and is centred vertically. E.g. 500x1000 in
        // 400x400: scale=0.8, dy=-200.
        if (bitmapWidth * vh > vw * bitmapHeight) {
            scale = (float) vh / (float) (bitmapHeight - trimHeight);
            dy = -trimHeight * scale;
            dx = (vw - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) vw / (float) bitmapWidth;
            dy = (vh - bitmapHeight * scale) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels after scaling. Uncovered areas show stretched edge
        // pixels because of CLAMP.
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
