/*
 * Implements ImageLoadService on the project's volley package. A single lazily built instance owns
 * its own request queue, with a disk cache in an imDeviceCache folder and one network thread, plus
 * a volley ImageLoader backed by a byte-bounded in-memory LRU cache. Display calls bind a URI to
 * the view's tag, skip repeats of it, and apply a response only while the view is still bound to
 * that URI. loadImage reports through an ImageLoadingCallback using the integer failure codes of
 * the Universal Image Loader variant. Every refresh method throws.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.util.LruCache;
import android.widget.ImageView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.NetworkError;
import com.mibetro.midrive.volley.NoConnectionError;
import com.mibetro.midrive.volley.ParseError;
import com.mibetro.midrive.volley.RequestQueue;
import com.mibetro.midrive.volley.ServerError;
import com.mibetro.midrive.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.mibetro.midrive.volley.VolleyError;
import com.mibetro.midrive.volley.toolbox.BasicNetwork;
import com.mibetro.midrive.volley.toolbox.DiskBasedCache;
import com.mibetro.midrive.volley.toolbox.HttpClientStack;
import com.mibetro.midrive.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import callback.ImageLoadingCallback;

public class VolleyImageLoader implements ImageLoadService {

    private static final String LOG_TAG = "l";
    private static VolleyImageLoader instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public class LruImageCache implements ImageLoader.ImageCache {
        /**
         * The 30 MB limit (31,457,280) counts bytes because sizeOf returns byte sizes. A 480x800
         * ARGB_8888 bitmap has 1,920 row bytes, or 1,536,000 bytes in all, so about 20 fit before
         * the least recently used is evicted.
         */
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                //bitmap.getRowBytes() * bitmap.getHeight() 获得byte类型数组的长度，一个byte占8bit
                return value.getRowBytes() * value.getHeight();
            }
        };
        @Override
        public Bitmap getBitmap(String key) {
            return cache.get(key);
        }
        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            cache.put(key, bitmap);
        }
    }


    private VolleyImageLoader(Context context) {
        File rootCache = StorageUtils.getCacheDirectory(context.getApplicationContext(), true);
        File cacheDir = new File(rootCache, "imDeviceCache");
        // Kept as the user agent only if the package lookup fails; otherwise it becomes the
        // package name, a slash and the version code.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        BasicNetwork network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));
        // One network dispatcher thread, so image downloads run one at a time; start must run
        // before any request is served.
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 1);
        requestQueue.start();
        // ImageLoader checks this memory cache before queueing, so a hit is answered without a
        // disk or network request.
        imageLoader = new ImageLoader(requestQueue, new LruImageCache());
    }

    /**
     * Supplies the AppLogger tag for displayLargeImage's failure message.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Lazily builds the single instance from the application context; contexts passed later are
     * ignored.
     */
    protected static VolleyImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void loadImage(final String url, final ImageLoadingCallback callback) {
        // Only onLoadingFailed and onLoadingComplete are ever called, always with a null view;
        // sizes 0, 0 request the bitmap without downscaling.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first matching type decides: host, connection, generic network and auth
                // failures give 2, parse failures 1, timeouts and server errors 0, anything else
                // 4.
                if (error instanceof UnknownHostError) {// 网络不通
                    callback.onLoadingFailed(url, null, 2);
                } else if (error instanceof NoConnectionError) {
                    callback.onLoadingFailed(url, null, 2);
                } else if (error instanceof NetworkError) {
                    callback.onLoadingFailed(url, null, 2);
                } else if (error instanceof AuthFailureError) {
                    callback.onLoadingFailed(url, null, 2);
                } else if (error instanceof ParseError) {// 服务器的响应的数据有问题
                    callback.onLoadingFailed(url, null, 1);
                } else if (error instanceof TimeoutError) {
                    callback.onLoadingFailed(url, null, 0);
                } else if (error instanceof ServerError) {
                    callback.onLoadingFailed(url, null, 0);
                } else {
                    callback.onLoadingFailed(url, null, 4);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley answers a cache miss at once with an empty container and later with the
                // bitmap, so this check makes onLoadingComplete fire only for a real bitmap.
                if(response.getBitmap() != null) {
                    callback.onLoadingComplete(url, null, response.getBitmap());
                }
            }
        }, 0, 0);
    }

    @Override
    public void refreshImage(String url, ImageView view, boolean isVideoImage) {
        // This and the other two refresh variants always throw IllegalArgumentException, so
        // refreshing is not available through this loader.
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void displayImage(String url, ImageView view) {
        // Repeating a request for the URI the view is already bound to returns here without
        // queueing anything.
        String tagUrl = (String) view.getTag(R.integer.image_url_tag);
        if(tagUrl != null && tagUrl.equals(url)) {
            return;
        }
        view.setTag(R.integer.image_url_tag, url);
        // No default or error image is shown; decoding is bounded to 480x800.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The tag test drops a late response once the view has been bound to another URI,
                // as happens when views are reused.
                if (response.getBitmap() != null && url.equals(view.getTag(R.integer.image_url_tag))) {
                    view.setImageBitmap(response.getBitmap());
                }
            }
        }, 480, 800);

    }

    @Override
    public void displayImageRefresh(String url, ImageView view, boolean refresh) {
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void loadImageRefresh(String url, ImageLoadingCallback callback, boolean refresh) {
        throw new IllegalArgumentException("not support refresh!");
    }

    @Override
    public void displayLargeImage(String url, ImageView view) {
        String tagUrl = (String) view.getTag(R.integer.image_url_tag);
        if(tagUrl != null && tagUrl.equals(url)) {
            return;
        }
        // Built before the request so both listener paths show the same default colour.
        final Drawable defaultDrawable = new ColorDrawable(view.getContext().getResources().getColor(R.color.image_default_color));
        view.setTag(R.integer.image_url_tag, url);
        // Bounded to 720x1280, larger than displayImage's 480x800.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debugTag(getLogTag(),"displayBigImage "+url + " fail:"+error.toString());
                // A failure for a URI the view no longer shows leaves the view untouched.
                if (!url.equals(view.getTag(R.integer.image_url_tag))) {
                    return;
                }
                view.setImageDrawable(defaultDrawable);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!url.equals(view.getTag(R.integer.image_url_tag))) {
                    return;
                }
                // A null bitmap arrives as the immediate reply on a cache miss, so the default
                // colour shows while the download is pending and is replaced when the bitmap
                // arrives.
                if(response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else {
                    view.setImageDrawable(defaultDrawable);
                }
            }
        }, 720, 1280);

    }
}
