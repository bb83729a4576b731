/*
 * Builds a RequestQueue from a disk cache in a named folder under the app's cache directory and a
 * BasicNetwork over the given HttpStack.
 */
package com.mibetro.midrive.volley.toolbox;

import android.content.Context;

import com.mibetro.midrive.volley.RequestQueue;

import java.io.File;

/**
 * Builds request queues with a disk cache under the app's cache directory.
 */
public class Volley {
    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Used by the two shorter overloads, together with the "volley" folder name.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 4;

    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int threadPoolSize, String cacheDirName) {
        File cacheDir = new File(context.getCacheDir(), cacheDirName);
        // A null stack falls back to an OkHttpStack on the shared client.
        return new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack == null ? new OkHttpStack() : stack), threadPoolSize);
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return newRequestQueue(context, stack, DEFAULT_THREAD_POOL_SIZE, DEFAULT_CACHE_DIR);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }
}
