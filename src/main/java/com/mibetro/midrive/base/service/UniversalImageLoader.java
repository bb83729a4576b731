/*
 * Implements ImageLoadService on the Universal Image Loader library. One lazily created instance
 * configures the library's global ImageLoader and builds three option sets that differ in
 * placeholders and scaling. Display calls record the requested URI in the view's tag and skip a
 * repeat request for the same URI. invalidateImage clears that tag and evicts the URI from memory
 * and disk, so the refresh variants reload it. Load calls hand results to an ImageLoadingCallback
 * and translate the library's failure types into small integer codes.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import callback.ImageLoadingCallback;

public class UniversalImageLoader implements ImageLoadService {

    private static UniversalImageLoader instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions placeholderOptions;
    private DisplayImageOptions noPlaceholderOptions;
    private DisplayImageOptions displayerOptions;
    private static final String TAG = "r";

    private UniversalImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        File rootCache = StorageUtils.getCacheDirectory(context.getApplicationContext(), true);
        File file = new File(rootCache, "imCache");
        // Three worker threads run at priority 3 (NORM_PRIORITY 5 minus 2), below normal work.
        // LIFO order serves the newest request first, and denying multiple sizes keeps one
        // in-memory bitmap per URI. The memory cache is 31,457,280 bytes.
        ImageLoaderConfiguration cfg = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(30*1024*1024)
                .diskCacheSize(60*1024*1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(new UnlimitedDiskCache(file)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // If the shared library instance was already configured, the library keeps its earlier
        // configuration and ignores this one.
        imageLoader.init(cfg);

        Drawable tdf = new ColorDrawable(context.getResources().getColor(R.color.image_default_color));
        // Used by displayLargeImage, with one solid-colour drawable for loading, empty-URI and
        // failure states. RGB_565 stores 2 bytes per pixel, so a 480x800 bitmap takes 768,000
        // bytes instead of 1,536,000 in ARGB_8888.
        placeholderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(tdf)
                .showImageForEmptyUri(tdf)
                .showImageOnFail(tdf)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Same caching and scaling as placeholderOptions but shows nothing while loading or on
        // failure; used by displayImage.
        noPlaceholderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Used by loadImage; ImageScaleType.NONE decodes without downscaling, since results go to
        // a callback rather than a sized view.
        displayerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Clearing the tag stops displayImage and displayLargeImage from skipping the URI as already
     * shown. Evicting it from both caches makes the next request fetch it again.
     */
    private void invalidateImage(String imageUrl, ImageView view) {
        if(view != null) {
            view.setTag(R.integer.image_url_tag, null);
        }
        MemoryCacheUtils.removeFromCache(imageUrl, imageLoader.getMemoryCache());
        DiskCache diskCache = imageLoader.getDiskCache();
        diskCache.remove(imageUrl);
    }

    /**
     * Lazily builds the single instance from the application context; later calls return it
     * whatever context they pass.
     */
    protected static UniversalImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new UniversalImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void loadImage(String imageUri, final ImageLoadingCallback callback) {
        imageLoader.loadImage(imageUri, displayerOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                callback.onLoadingStarted(imageUri, v);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                // Uses the same code scale as VolleyImageLoader.loadImage, except that 3 (out of
                // memory) is only sent from here; UNKNOWN and any unlisted type give 4.
                int errorCode;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        errorCode = 0; // timeout
                        break;
                    case DECODING_ERROR:
                        errorCode = 1; // parse error
                        break;
                    case NETWORK_DENIED:
                        errorCode = 2; // network error
                        break;
                    case OUT_OF_MEMORY:
                        errorCode = 3; // oom
                        break;
                    case UNKNOWN:
                    default:
                        errorCode = 4; // unknown
                        break;
                }
                callback.onLoadingFailed(imageUri, v, errorCode);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap b) {
                callback.onLoadingComplete(imageUri, v, b);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                callback.onLoadingCancelled(imageUri, v);
            }
        });
    }

    @Override
    public void refreshImage(String imageUrl, ImageView view, boolean isVideoImage) {
        // Only video images are evicted first. For any other image, a view already tagged with the
        // same URI makes displayLargeImage return without reloading.
        if(isVideoImage) {
            invalidateImage(imageUrl, view);
        }
        displayLargeImage(imageUrl, view);
    }

    @Override
    public void displayImage(String imageUri, ImageView imageView) {
        String tagUrl = (String) imageView.getTag(R.integer.image_url_tag);
        // Example: two displayImage calls with the same URI on one view start a single load, and
        // the second returns here. A different URI, or a tag cleared by invalidateImage, proceeds.
        if(tagUrl != null && tagUrl.equals(imageUri)) {
            return;
        }
        imageView.setTag(R.integer.image_url_tag, imageUri);
        imageLoader.displayImage(imageUri, imageView, noPlaceholderOptions);
    }

    @Override
    public void displayImageRefresh(String imageUri, ImageView imageView, boolean refresh) {
        // Invalidation clears the tag and the cached copies, so displayImage passes its tag check
        // and loads the URI afresh.
        if(refresh) {
            invalidateImage(imageUri, imageView);
        }
        displayImage(imageUri, imageView);
    }

    @Override
    public void loadImageRefresh(String imageUri, ImageLoadingCallback callback, boolean refresh) {
        // With no view there is no tag to clear, so only the caches are emptied before loadImage
        // runs.
        if(refresh) {
            invalidateImage(imageUri, null);
        }
        loadImage(imageUri, callback);
    }

    @Override
    public void displayLargeImage(String imageUri, ImageView imageView) {
        // Same tag check as displayImage, but placeholderOptions keep the default colour in the
        // view while loading, on failure and for an empty URI.
        String tagUrl = (String) imageView.getTag(R.integer.image_url_tag);
        if(tagUrl != null && tagUrl.equals(imageUri)) {
            return;
        }
        imageView.setTag(R.integer.image_url_tag, imageUri);
        imageLoader.displayImage(imageUri, imageView, placeholderOptions);
    }


}
