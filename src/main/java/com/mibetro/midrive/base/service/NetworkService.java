package com.mibetro.midrive.base.service;

import androidx.annotation.o0_2;

import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.RetryPolicy;

import java.io.File;
import java.util.Map;

import MODE_LEARN.RequestInterceptor;
import MODE_LEARN.ResponseCallback;

/**
 * HTTP contract expressed with the volley Request and RetryPolicy types; results arrive through
 * ResponseCallback.
 */
public interface NetworkService {

    void getString4(String url, ResponseCallback callback);

    /**
     * The most general GET variant; getWithOptions and getWithPolicy take subsets of these flags.
     */
    void requestAdvanced(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly, RetryPolicy retryPolicy);

    void getWithOptions(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly);

    void getWithPolicy(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, RetryPolicy retryPolicy);

    void postParams(String url, Map<String, String> params, ResponseCallback callback);

    void postBody(String url, String body, ResponseCallback callback);

    void postForm(String url, Map<String, String> params, ResponseCallback callback);

    void cancelRequest(Object tag);

    /**
     * Both key and value are annotated o0_2.
     */
    void setDefaultHeader(@o0_2 String key, @o0_2  String value);

    void getWithCache(String url, ResponseCallback callback, boolean fromCache, boolean toCache);

    void uploadFile(String url, Map<String, String> params, File file, ResponseCallback callback);

    void getWithRetry(String url, ResponseCallback callback, RetryPolicy retryPolicy);

    void setCustomHost(String serviceName, String hostUrl);

    void setDebugEnabled(boolean enabled);

    void addToQueue(Request request);

    void addInterceptor(RequestInterceptor interceptor);

    /**
     * buildRequest returns the request for the caller to pass to addToQueue, whereas
     * enqueueRequest takes only a url and callback.
     */
    Request buildRequest(String url, ResponseCallback callback);

    void enqueueRequest(String url, ResponseCallback callback);

}
