/*
 * Glide model loader that turns a GlideUrl into an InputStream by handing each load to
 * RemoteStreamFetcher, together with a fixed url string supplied through the Factory. The Factory
 * shares one 500-entry model cache across every loader it builds, so equal URLs resolve to the
 * same cached GlideUrl instance.
 */
package com.mibetro.dashcam.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class RemoteImageLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Reuses the key string of Glide's own HttpGlideUrlLoader timeout option, so a timeout set
     * under that key is read here; otherwise 2500 applies.
     */
    public static final Option<Integer> TIMEOUT_OPTION = Option.memory("com.bumptech.glide" + ".load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    @Nullable
    private final ModelCache<GlideUrl, GlideUrl> modelCache;
    private String url;

    public RemoteImageLoader(@Nullable ModelCache<GlideUrl, GlideUrl> modelCache, String url) {
        this.modelCache = modelCache;
        this.url = url;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        GlideUrl url = model;

        // Width and height are ignored because the cache is keyed with 0, 0. The first instance
        // seen for a URL is stored and reused for later equal models.
        if (modelCache != null) {
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        int timeout = options.get(TIMEOUT_OPTION);
        return new LoadData<>(url, new RemoteStreamFetcher(url, this.url, timeout));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Claims every GlideUrl without inspecting it.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500);
        private String url;

        public Factory(String url) {
            this.url = url;
        }

        @Override
        @NonNull
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new RemoteImageLoader(modelCache, url);
        }

        @Override
        public void teardown() {
        }
    }
}
