/*
 * Glide data fetcher that downloads an image through the app's NetworkService rather than opening
 * a connection itself. loadData() builds a request for the model's URL and queues it. The response
 * stream goes to Glide via onDataReady, while any error becomes onLoadFailed with a bare
 * IOException, dropping the code and message. cancel() and cleanup() both cancel the outstanding
 * request, and cleanup() also closes a delivered stream.
 */
package com.mibetro.dashcam.manager;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.NetworkService;
import com.mibetro.midrive.base.service.ServiceFactory;
import com.mibetro.midrive.volley.Request;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;

import callback.ResponseCallback;

class RemoteStreamFetcher implements DataFetcher<InputStream> {
    private final GlideUrl model;
    private final int timeout;
    private volatile boolean cancelled;
    private String url;
    private NetworkService service;

    public RemoteStreamFetcher(GlideUrl model, String url, int timeout) {
        this.model = model;
        this.timeout = timeout;
        this.url = url;
        service = ServiceFactory.getNetworkService(BaseApplication.getAppContext(), true);
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
        // Cleared so that a later cleanup() has no request left to cancel.
        request = null;
    }

    private InputStream stream;
    private Request request;

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                // Close failures are swallowed, since cleanup() declares no checked exception.
                stream.close();
            } catch (IOException e) {
            }
        }
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        // The request targets the model's address, while getUrl() below gives the service the
        // separate url string passed in by the factory.
        request = service.buildRequest(model.toStringUrl(), new ResponseCallback<InputStream>() {
            @Override
            public void onStatus(boolean result) {

            }

            @Override
            public void onError(int code, String msg) {
                callback.onLoadFailed(new IOException());
            }

            @Override
            public String getUrl() {
                return RemoteStreamFetcher.this.url;
            }

            @Override
            public void onResponse(InputStream obj) {
                // Kept in the field so cleanup() can close it after Glide has read it.
                stream = obj;
                callback.onDataReady(stream);
            }
        });
        service.addToQueue(request);
    }
}
