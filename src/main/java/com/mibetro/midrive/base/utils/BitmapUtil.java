/*
 * Converts bitmaps to and from byte arrays and builds size-capped JPEG thumbnails off the main
 * thread. To build a thumbnail, the bitmap is encoded to PNG with toPngBytes and only its bounds
 * are read. A power-of-two sample size that fits both limits is chosen and the reduced bitmap is
 * decoded. JPEG quality then drops in steps of five until the bytes fit the kilobyte limit. The
 * result reaches the Consumer from onPostExecute, and an exception thrown by the consumer is
 * printed rather than propagated.
 */
package com.mibetro.midrive.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import io.reactivex.functions.Consumer;

public class BitmapUtil {
    /**
     * 图片转成PNG字节数组
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        // A null bitmap yields null rather than an empty array, and the PNG format is lossless, so
        // the quality argument 90 has no effect.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return baos.toByteArray();
    }


    /**
     * 字节数组转成bitmap
     */
    public static Bitmap toBitmap(byte[] bitmapBytes) {
        byte[] bitmapArray;

        // A null array throws at the length check, and an empty one returns null; bytes
        // BitmapFactory cannot decode also come back as null.
        if (bitmapBytes.length != 0) {
            bitmapArray = bitmapBytes;
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } else {
            return null;
        }
    }

    /**
     * maxHeight 最大的高
     * maxWidth 最大的宽
     * maxSizeKb 图片的最大大小kb
     */
    public static void compressThumbnailAsync(Bitmap image, float maxHeight, float maxWidth, float maxSizeKb, Consumer<byte[]> callback) {
        new AsyncTask<Bitmap, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Bitmap... voids) {
                // The bitmap comes from the enclosing parameter, not the varargs, and must be
                // non-null, because a null PNG array fails at imageBytes.length.
                byte[] imageBytes = toPngBytes(image);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the decode fills outWidth and outHeight without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                int w = options.outWidth;
                int h = options.outHeight;
                Logger2.debug("ThumbDataTask getImage w= " + w + "   h= " + h);
                //为1则不缩放
                int be = 1;
                // The factor is raised to a power of two so that the decoded image fits within
                // both maxWidth and maxHeight. E.g. width 1000, maxWidth 300: be 4, giving 250 wide.
                if (w >= h && w > maxWidth) {
                    //如果宽度大的话根据宽度固定大小缩放
                    be = (int) (options.outWidth / maxWidth);
                } else if (w < h && h > maxHeight) {
                    //如果高度高的话根据高度固定大小缩放
                    be = (int) (options.outHeight / maxHeight);
                }
                int sample = 1;
                // The loop can go past be: for w 400, h 1200, maxWidth 300, maxHeight 500, be is
                // 2, but 1200/2 is 600 > 500, so sample becomes 4, giving 100 by 300.
                while (sample < be || (float) w / sample > maxWidth || (float) h / sample > maxHeight) {
                    sample *= 2;
                }
                be = sample;
                options.inSampleSize = be;
                Logger2.debug("ThumbDataTask  be = " + be);
                //重新读入图片
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                ByteArrayOutputStream ImageBaos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ImageBaos);
                // Quality starts at 100 and the loop below lowers it by 5 per pass into the reset
                // stream, at most 20 passes; it stops at 0, so the result may still exceed
                // maxSizeKb.
                int quality = 100;
                //循环判断如果压缩后图片是否大于指定大小,大于继续压缩
                while (ImageBaos.toByteArray().length / 1024.0 > maxSizeKb && quality > 0) {
                    //清空
                    ImageBaos.reset();
                    quality = quality - 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, ImageBaos);
                    Logger2.debug("ThumbDataTask options = " + quality);
                    Logger2.debug("ThumbDataTask fileSize = " + (ImageBaos.toByteArray().length / 1024));
                }
                try {
                    // Closing a ByteArrayOutputStream does nothing, so toByteArray below still
                    // returns the compressed data.
                    ImageBaos.flush();
                    ImageBaos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ImageBaos.toByteArray();
            }

            @Override
            protected void onPostExecute(byte[] rt) {
                try {
                    // onPostExecute runs on the main thread, so the callback may touch views
                    // directly.
                    callback.accept(rt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute(image);
    }
}
