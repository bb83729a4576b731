/*
 * Static helpers that drive Glide to load images from URLs, files, drawable resources and
 * in-memory bitmaps, either into an ImageView or into a Consumer callback. Each display method
 * builds a RequestOptions (usually dontAnimate, an optional placeholder and frame(0)), starts a
 * RequestBuilder on the source, and adds a rounded-corner transformation only when a radius above
 * 0 is given, while loadImage always adds a circle crop. Non-empty URLs are usually wrapped in
 * CacheKeyGlideUrl so the cache key ignores the query string. The callback loaders hand the
 * consumer a Bitmap on success and null on failure. The two transformation classes draw into
 * ARGB_8888 bitmaps taken from Glide's pool.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.core.util.Consumer;

import com.mibetro.midrive.base.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.security.MessageDigest;

public class ImageUtils2 {
    /**
     * Public drawable id for a default image. Inside displayFile and the other methods that take a
     * parameter of the same name, that parameter shadows this field.
     */
    public static final int defaultImageRes = R.drawable.bg_default_image;

    /**
     * Returns null for null input. Only the JPEG data-URI prefix is stripped, so a PNG data URI
     * reaches Base64.decode with its prefix still attached. Base64.decode throws
     * IllegalArgumentException on malformed base64, and decodeByteArray returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap decodeBase64Image(String imgBase64){
        if(imgBase64 == null){
            return null;
        }
        if(imgBase64.startsWith("data:image/jpeg;base64,")){
            imgBase64 = imgBase64.replace("data:image/jpeg;base64,","");
        }
        byte[] bitmapArray = Base64.decode(imgBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Same as loadFileIntoBitmap with keepInDiskCache set to true.
     */
    public static void loadBitmap(Context context, File file, int width ,int height, final Consumer<Bitmap> callback){
        loadFileIntoBitmap(context,file,width,height,callback,true);
    }

    /**
     * Delivers the result asynchronously through the consumer rather than returning it. The
     * callback is optional: a null consumer makes the load run with nothing reported.
     */
    public static void loadFileIntoBitmap(Context context, File file, int width, int height, final Consumer<Bitmap> callback, final boolean keepInDiskCache) {
        RequestOptions options = new RequestOptions();
        CustomTarget<Bitmap> target;
        RequestOptions reuestOptions;
        // Both sizes must be non-zero to get a sized target. For example, 200 by 0 takes the else
        // branch, whose no-argument CustomTarget asks Glide for the original image size.
        if(width!=0 && height!=0){
            target = new CustomTarget<Bitmap>(width,height) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // Failure is reported as null, so the consumer must treat null as "no image".
                    if(null!= callback){
                        callback.accept(null);
                    }
                }

                // Nothing is reported when the request is cleared, so the consumer is not told
                // when Glide takes back the bitmap it delivered.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(null!= callback){
                        callback.accept(resource);
                    }
                }
            };
            // frame(0) selects the first frame when the file is a video. AUTOMATIC lets Glide
            // choose what to cache on disk, and NONE keeps this load out of the disk cache. Both
            // branches build identical options, so only the target differs.
            reuestOptions = options.frame(0).diskCacheStrategy(keepInDiskCache?DiskCacheStrategy.AUTOMATIC: DiskCacheStrategy.NONE);
        }else{
            target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if(null!= callback){
                        callback.accept(null);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                    if(null!= callback){
                        callback.accept(resource);
                    }
                }
            };
            reuestOptions = options.frame(0).diskCacheStrategy(keepInDiskCache?DiskCacheStrategy.AUTOMATIC: DiskCacheStrategy.NONE);
        }

        // Glide.with(context) ties the request to that context's lifecycle, so the callback may
        // never fire if the context is destroyed first.
        Glide.with(context).asBitmap().load(file).apply(reuestOptions).into(target);
    }

    /**
     * Same shape as loadFileIntoBitmap but for URLs, with no disk cache strategy set, so Glide's
     * default applies. The width and height rule is the same: both must be non-zero for a sized
     * target.
     */
    public static void loadUrlIntoBitmap(Context context, String url, int width, int height, final Consumer<Bitmap> callback){
        RequestOptions options = new RequestOptions();
        CustomTarget<Bitmap> target;
        RequestOptions reuestOptions;
        if(width!=0 && height!=0){
            target = new CustomTarget<Bitmap>(width,height) {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if(null!= callback){
                        callback.accept(null);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(null!= callback){
                        callback.accept(resource);
                    }
                }
            };
            reuestOptions = options.frame(0);
        }else{
            target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if(null!= callback){
                        callback.accept(null);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                    if(null!= callback){
                        callback.accept(resource);
                    }
                }
            };
            reuestOptions = options.frame(0);
        }
        // A null or empty URL is passed through unwrapped because GlideUrl rejects an empty
        // string. Glide then fails the load, and the consumer receives null from onLoadFailed.
        Glide.with(context).asBitmap()
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyGlideUrl(url)).apply(reuestOptions)
                .into(target);
    }

    /**
     * The placeholder URL is loaded as a thumbnail of the main request. Both results go to the
     * same target, so the consumer can be called twice: first with the thumbnail bitmap, then with
     * the full one. If the full image arrives first, only that one is delivered.
     */
    public static void loadUrlWithPlaceholder(Context context, String url, String placeholderUrl, @DrawableRes int resourceId, final Consumer<Bitmap> callback){
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if(null!= callback){
                    callback.accept(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if(null!= callback){
                    callback.accept(resource);
                }
            }
        };
        // The placeholder URL gets its own builder, passed to thumbnail of the main request. It uses the
        // same empty check before wrapping.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap()
                .load(TextUtils.isEmpty(placeholderUrl) ? placeholderUrl : new CacheKeyGlideUrl(placeholderUrl));
        // resourceId is passed to placeholder() without the zero check that the display methods
        // use.
        RequestOptions requestOptions = new RequestOptions().placeholder(resourceId).frame(0);
        Glide.with(context).asBitmap().apply(requestOptions).thumbnail(requestBuilder)
                .load(TextUtils.isEmpty(url) ? url : new CacheKeyGlideUrl(url))
                .into(target);
    }

    /**
     * placeholderRes 0 skips placeholder(). The circle crop is applied after the other options, so every
     * image loaded here ends up a centred circle.
     */
    public static void loadImage(ImageView target, String imgUrl, @DrawableRes int placeholderRes) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if(placeholderRes!=0){
            requestOptions = requestOptions.placeholder(placeholderRes);
        }
        requestOptions = requestOptions.frame(0);
        // Glide.with(target) binds the load to the view's lifecycle, and into(target) replaces any
        // earlier request still pending on the same ImageView.
        Glide.with(target).load(TextUtils.isEmpty(imgUrl) ? imgUrl : new CacheKeyGlideUrl(imgUrl)).apply(requestOptions)
                .apply(RequestOptions.bitmapTransform(new CircleCropTransformation()))
                .into(target);
    }

    /**
     * Shows a drawable resource with no placeholder and no rounding.
     */
    public static void displayImage(ImageView imageView, @DrawableRes int drawableRes) {
        displayImageWithPlaceholders(imageView, drawableRes, 0, 0);
    }
    /**
     * Shows a drawable resource with no placeholder, rounded only when radius is above 0.
     */
    public static void displayImageWithRadius(ImageView imageView, @DrawableRes int drawableRes,int radius) {
        displayImageWithPlaceholders(imageView, drawableRes, 0, radius);
    }
    /**
     * defResId 0 skips placeholder(). A radius of 0 or below loads without rounding. displayImage and
     * displayImageWithRadius come here with defResId 0.
     */
    public static void displayImageWithPlaceholders(ImageView imageView, @DrawableRes int drawableRes, @DrawableRes int defResId, int radius) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (defResId != 0) {
            requestOptions = requestOptions.placeholder(defResId);
        }
        // The drawable resource id itself is the model, so it still runs through Glide's decoding
        // and transformation path.
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(drawableRes).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Passes an already decoded Bitmap through Glide so that the same placeholder and rounding
     * logic apply to it as to URLs and files.
     */
    public static void displayBitmap(ImageView imageView, Bitmap bitmap, @DrawableRes int defResId, int radius) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (defResId != 0) {
            requestOptions = requestOptions.placeholder(defResId);
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(bitmap).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Keeps the disk cache and applies no rounding.
     */
    public static void displayFile(ImageView imageView, File file, @DrawableRes int defaultImageRes) {
        displayFileWithCacheStrategy(imageView, file, defaultImageRes, 0, true);
    }


    /**
     * Only CENTER_CROP and CENTER_INSIDE add an option (centerCrop or centerInside). Any other scale type, null
     * included, adds none. Unlike the sibling methods, dontAnimate() is not called first.
     */
    public static void displayFileScaled(ImageView imageView, File file, @DrawableRes int defaultImageRes, int radius, ImageView.ScaleType scaleType) {
        RequestOptions requestOptions = new RequestOptions();
        if(scaleType==ImageView.ScaleType.CENTER_CROP){
            requestOptions = requestOptions.centerCrop();
        }else if(scaleType==ImageView.ScaleType.CENTER_INSIDE){
            requestOptions = requestOptions.centerInside();
        }
        if (defaultImageRes != 0) {
            requestOptions = requestOptions.placeholder(defaultImageRes);
        }
        // frame(0) only matters when the file is a video. For a still image it takes no effect.
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(file).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Passing false for keepInDiskCache switches the load to DiskCacheStrategy.NONE, so this
     * request neither reads from nor writes to Glide's disk cache. The memory cache is left
     * unchanged.
     */
    public static void displayFileWithCacheStrategy(ImageView imageView, File file, @DrawableRes int defaultImageRes, int radius, boolean keepInDiskCache) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (defaultImageRes != 0) {
            requestOptions = requestOptions.placeholder(defaultImageRes);
        }
        requestOptions = requestOptions.frame(0).diskCacheStrategy(keepInDiskCache?DiskCacheStrategy.AUTOMATIC: DiskCacheStrategy.NONE);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(file).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Shortcut for the Drawable-placeholder variant with no rounding.
     */
    public static void displayFileWithFallback(ImageView imageView, File file, Drawable drawableRes) {
        displayFileWithFallbackRadius(imageView, file, drawableRes, 0);
    }

    /**
     * The fallback is a Drawable object, not a resource id. null skips placeholder().
     */
    public static void displayFileWithFallbackRadius(ImageView imageView, File file, Drawable drawableRes,int radius) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (drawableRes != null) {
            requestOptions = requestOptions.placeholder(drawableRes);
        }
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(file).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Shortcut for displayUrlWithRadius with radius 0.
     */
    public static void displayUrl(ImageView imageView, String imageUrl, @DrawableRes int defaultImageRes) {
        displayUrlWithRadius(imageView,imageUrl,defaultImageRes,0);
    }

    /**
     * A resource id of 0 skips placeholder(). Null or empty URLs are loaded as the plain string.
     */
    public static void displayUrlWithRadius(ImageView imageView, String imageUrl, @DrawableRes int defaultImageRes,int radius) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (defaultImageRes != 0) {
            requestOptions = requestOptions.placeholder(defaultImageRes);
        }
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(TextUtils.isEmpty(imageUrl) ? imageUrl : new CacheKeyGlideUrl(imageUrl)).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    public static void displayUrlSized(ImageView imageView, String imageUrl, int width, int height, @DrawableRes int defaultImageRes) {
        displayUrlSizedWithRadius(imageView, imageUrl, width, height, defaultImageRes, 0);
    }

    /**
     * override(width, height) fixes the requested size whatever the view measures. Unlike the
     * other URL methods, the raw string is loaded without CacheKeyGlideUrl, so the query string
     * stays part of the cache key. dontAnimate is not set here.
     */
    public static void displayUrlSizedWithRadius(ImageView imageView, String imageUrl, int width, int height, @DrawableRes int defaultImageRes,int radius) {
        RequestOptions requestOptions = new RequestOptions().override(width, height);
        if (defaultImageRes != 0) {
            requestOptions = requestOptions.placeholder(defaultImageRes);
        }
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(imageUrl).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }
    /**
     * URL counterpart of displayFileScaled: CENTER_CROP and CENTER_INSIDE map to Glide options,
     * and every other scale type adds none.
     */
    public static void displayUrlScaled(ImageView imageView, String imageUrl, @DrawableRes int defaultImageRes,int radius,ImageView.ScaleType scaleType) {
        RequestOptions requestOptions = new RequestOptions();
        if(scaleType==ImageView.ScaleType.CENTER_CROP){
            requestOptions = requestOptions.centerCrop();
        }else if(scaleType==ImageView.ScaleType.CENTER_INSIDE){
            requestOptions = requestOptions.centerInside();
        }
        if (defaultImageRes != 0) {
            requestOptions = requestOptions.placeholder(defaultImageRes);
        }
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(TextUtils.isEmpty(imageUrl) ? imageUrl : new CacheKeyGlideUrl(imageUrl)).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }
    /**
     * Shortcut for displayUrlWithFallbackRadius with radius 0.
     */
    public static void displayUrlWithFallback(ImageView imageView, String imageUrl, Drawable drawableRes) {
        displayUrlWithFallbackRadius(imageView, imageUrl, drawableRes, 0);
    }
    /**
     * URL version of displayFileWithFallbackRadius. A null Drawable skips the placeholder, and the
     * URL is wrapped the same way as in displayUrlWithRadius.
     */
    public static void displayUrlWithFallbackRadius(ImageView imageView, String imageUrl, Drawable drawableRes,int radius) {
        RequestOptions requestOptions = new RequestOptions().dontAnimate();
        if (drawableRes != null) {
            requestOptions = requestOptions.placeholder(drawableRes);
        }
        requestOptions = requestOptions.frame(0);
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(TextUtils.isEmpty(imageUrl) ? imageUrl : new CacheKeyGlideUrl(imageUrl)).apply(requestOptions);
        if(radius>0){
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius)));
        }
        requestBuilder.into(imageView);
    }

    /**
     * Crops any bitmap to the largest centred circle that fits. It has no state, so every instance
     * draws the same result and writes the same cache key.
     */
    public static class CircleCropTransformation extends BitmapTransformation {

        public CircleCropTransformation() {
        }

        /**
         * 裁剪图片为圆形
         *
         * @param pool    图片池
         * @param toCrop  需要裁剪的图片的bitmap
         * @return 返回的圆形的bitmap
         */
        private Bitmap cropCircle(BitmapPool pool, Bitmap toCrop) {
            if (toCrop == null) return null;
            // Worked example: a 300x200 bitmap gives size 200, and the square starts at x
            // (300-200)/2 = 50, y 0. The output is 200x200, with a circle of radius 100 centred at
            // (100, 100).
            int size = Math.min(toCrop.getWidth(), toCrop.getHeight());
            // 居中裁剪
            Bitmap squared = Bitmap.createBitmap(toCrop, (toCrop.getWidth() - size) / 2, (toCrop.getHeight() - size) / 2, size, size);

            // BitmapPool.get hands back a bitmap with transparent pixels, so everything outside
            // the drawn circle stays transparent. A fresh bitmap is created if the pool has none.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            //将Bitmap放入渲染
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            //抗锯齿
            paint.setAntiAlias(true);
            float r = size / 2f;
            //画图
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Only the class name feeds the key, which is enough because the crop depends on no
            // parameters.
            messageDigest.update(CircleCropTransformation.class.getSimpleName().getBytes());
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }
    }


    /**
     * Rounds the corners of a bitmap while keeping its full width and height. cornerRadius is in
     * pixels, because the canvas draws in bitmap pixels.
     */
    public static class RoundedCornersTransformation extends BitmapTransformation {

        /**
         * Used both for drawing and for the disk cache key, so two instances with different radii
         * produce separate cache entries.
         */
        private int cornerRadius;

        public RoundedCornersTransformation(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        /**
         * 裁剪图片为圆角
         *
         * @param pool    图片池
         * @param toCrop  需要裁剪的图片的bitmap
         * @return 返回的圆角的bitmap
         */
        private Bitmap roundCorners(BitmapPool pool, Bitmap toCrop) {
            if (toCrop == null) return null;

            // The output has the same size as the input. As in the circle crop, the pooled bitmap
            // starts transparent, so the cut-away corners are see-through.
            Bitmap result = pool.get(toCrop.getWidth(),toCrop.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toCrop.getWidth(),toCrop.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            //将Bitmap放入渲染
            paint.setShader(new BitmapShader(toCrop, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            //抗锯齿
            paint.setAntiAlias(true);
            // The rectangle covers the whole bitmap. For example, a 100x80 image with radius 16
            // keeps all its pixels except the four 16-pixel corner arcs.
            RectF rectF = new RectF(0f, 0f, toCrop.getWidth(), toCrop.getHeight());
            //画图
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Appends the radius to the class name, for example RoundedCornersTransformation16 for
            // radius 16. Without the radius, images rounded with different radii would share a
            // disk cache entry.
            messageDigest.update((RoundedCornersTransformation.class.getSimpleName() + cornerRadius).getBytes());
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return roundCorners(pool, toTransform);
        }
    }


    /**
     * GlideUrl whose cache key leaves out the query string, while the full URL given to super is
     * still the one fetched.
     */
    public static class CacheKeyGlideUrl extends GlideUrl {
        /**
         * Kept here because getCacheKey reads it to build the key.
         */
        private String url;
        public CacheKeyGlideUrl(String url) {
            super(url);
            this.url = url;
        }

        // 去掉查询参数后作为缓存key
        @Override
        public String getCacheKey() {
            String url;
            // For example, "img/a.jpg?sig=1" and "img/a.jpg?sig=2" both give the key "img/a.jpg"
            // and share cached data. The cut is at the first '?'.
            if(!TextUtils.isEmpty(this.url) && this.url.contains("?")){
                url = this.url.substring(0,this.url.indexOf("?"));
            }else{
                url = this.url;
            }
            return url;
        }
    }

}
