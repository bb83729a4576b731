package com.mibetro.midrive.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo orientation: camera files carry their rotation in EXIF; these read it and bake it into
 * the pixels.
 */
public class ImageUtils {

    /**
     * The clockwise rotation (0, 90, 180, 270) the EXIF data of the JPEG at path asks for.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            AppLogger.errorTag("ImageUtils", "getExifRotation " + path, e);
            return 0;
        }
    }

    /**
     * Rewrites the JPEG at path upright when its EXIF data says it is rotated.
     */
    public static void fixRotation(String path) {
        int rotation = getExifRotation(path);
        if (rotation == 0) {
            return;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            AppLogger.errorTag("ImageUtils", "fixRotation " + path, e);
        } finally {
            if (rotated != source) {
                source.recycle();
            }
            rotated.recycle();
        }
    }
}
