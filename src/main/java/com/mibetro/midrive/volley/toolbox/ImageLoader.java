/*
 * Serves bitmaps for a url and a size bound, first from the ImageCache and otherwise from one
 * network request that every caller asking for the same key shares. get builds the key from the
 * bounds and the url. On a cache hit it answers at once; on a miss it reports an empty container
 * at once and parks it in inFlight under the key. Only the first container for a key queues an
 * ImageRequest, whose parse step downsamples the bytes. deliverResponse, or the error listener,
 * then passes the result to onGetImageSuccess or onGetImageError, which drain the parked list;
 * inFlight is shared by get, cancelRequest and both handlers.
 */
package com.mibetro.midrive.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.mibetro.midrive.volley.NetworkResponse;
import com.mibetro.midrive.volley.ParseError;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.RequestQueue;
import com.mibetro.midrive.volley.Response;
import com.mibetro.midrive.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads bitmaps through a request queue, with an in-memory cache in front, and joins requests for
 * the same url and size. Must be used from the main thread.
 */
public class ImageLoader {

    /**
     * Caller-supplied store; get reads it with the composite key, not the bare url, and
     * onGetImageSuccess writes every decoded bitmap to it.
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * isImmediate is true for the synchronous call inside get, which carries either a cached
     * bitmap or a null placeholder, and false when a network result arrives.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;
    /**
     * Maps a key to the containers still waiting for it; an entry exists from the first miss until
     * success or error removes it, so its presence decides whether get queues a new request.
     */
    private final HashMap<String, List<ImageContainer>> inFlight = new HashMap<>();

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        requestQueue = queue;
        cache = imageCache;
    }

    /**
     * A resource id of 0 means none: the view is left as it is on error and on a null bitmap.
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The immediate call in get carries a null bitmap on a cache miss, which is when
                // the default image is shown.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
        // Example: maxWidth 100, maxHeight 0 and url u give "#W100#H0" followed by u, so the same
        // url at another bound is cached and fetched separately.
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + requestUrl;
        Bitmap cachedBitmap = cache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // Null key and listener: this container is never parked, so cancelRequest on it does
            // nothing.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }
        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
        // The listener hears about the miss before the request is queued, so a view can show its
        // placeholder.
        imageListener.onResponse(imageContainer, true);
        List<ImageContainer> waiting = inFlight.get(cacheKey);
        // A request for this key is already pending; the container joins it and no second request
        // is sent.
        if (waiting != null) {
            waiting.add(imageContainer);
            return imageContainer;
        }
        waiting = new ArrayList<>();
        waiting.add(imageContainer);
        inFlight.put(cacheKey, waiting);
        // The zero bounds of the two-argument get mean no downsampling in parseNetworkResponse.
        requestQueue.add(new ImageRequest(requestUrl, maxWidth, maxHeight, cacheKey));
        return imageContainer;
    }

    private void onGetImageSuccess(String cacheKey, Bitmap bitmap) {
        // The cache is filled before the waiting list is drained, so a get made from inside a
        // listener callback hits the cache.
        cache.putBitmap(cacheKey, bitmap);
        // Removing the entry lets a later miss for the same key start a fresh request.
        List<ImageContainer> waiting = inFlight.remove(cacheKey);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                if (container.listener != null) {
                    // The bitmap is set on the container before the callback, so getBitmap inside
                    // the listener returns it.
                    container.bitmap = bitmap;
                    container.listener.onResponse(container, false);
                }
            }
        }
    }

    private void onGetImageError(String cacheKey, VolleyError error) {
        // Failures are not cached; removing the entry makes the next get for this key send a new
        // request.
        List<ImageContainer> waiting = inFlight.remove(cacheKey);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                if (container.listener != null) {
                    container.listener.onErrorResponse(error);
                }
            }
        }
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final ImageListener listener;
        private final String cacheKey;
        private final String requestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        /**
         * Takes only this container out of the waiting list; the request stays queued and the key
         * stays in inFlight until its result arrives.
         */
        public void cancelRequest() {
            if (cacheKey == null) {
                return;
            }
            List<ImageContainer> waiting = inFlight.get(cacheKey);
            if (waiting != null) {
                waiting.remove(this);
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    private class ImageRequest extends Request<Bitmap> {
        private final int maxWidth;
        private final int maxHeight;
        private final String cacheKey;

        ImageRequest(String url, int maxWidth, int maxHeight, final String cacheKey) {
            // The error listener carries the key, so a failure drains the same list as a success.
            super(Method.GET, url, error -> onGetImageError(cacheKey, error));
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.cacheKey = cacheKey;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            byte[] data = response.data;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With both bounds at 0 or below, the bytes decode at full size.
            if (maxWidth > 0 || maxHeight > 0) {
                // This first pass only reads outWidth and outHeight; no pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // Doubles the sample while the halved size still reaches the bound. Example: width
                // 1000 and maxWidth 200 go from 1 to 2 to 4, then stop because 1000/8 is 125, so
                // the bitmap decodes 250 wide. A bound of 0 is ignored.
                while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                        || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                // Fresh options drop inJustDecodeBounds, so the second decode returns pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Bytes that do not decode become a ParseError, which reaches onGetImageError through
            // the error listener.
            if (bitmap == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            onGetImageSuccess(cacheKey, response);
        }
    }
}
