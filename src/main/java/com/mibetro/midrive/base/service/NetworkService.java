/*
 * Abstraction over the app's HTTP client. It covers reading a JSON asset; GET requests with cache,
 * retry and retry-policy options; POSTs of parameters, a raw body or a form; file upload; and
 * DELETE, all answering through a ResponseCallback. It also carries client-wide settings such as
 * default headers, per-service hosts, debug mode, interceptors and a request tag, and it exposes
 * building and queueing of volley Request objects directly. The default methods only rename
 * abstract ones, so an implementation needs only the abstract set.
 */
package com.mibetro.midrive.base.service;

import androidx.annotation.NonNull;

import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.RetryPolicy;

import java.io.File;
import java.util.Map;

import callback.RequestInterceptor;
import callback.ResponseCallback;

public interface NetworkService {

    void readAssetJson(String assetPath, ResponseCallback callback);

    /**
     * The most general GET variant; getWithOptions and getWithRetryPolicy take subsets of these flags.
     */
    void requestAdvanced(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly, RetryPolicy retryPolicy);

    void getWithOptions(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly);

    void getWithRetryPolicy(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, RetryPolicy retryPolicy);

    void postParams(String url, Map<String, String> params, ResponseCallback callback);

    void postBody(String url, String body, ResponseCallback callback);

    void postForm(String url, Map<String, String> params, ResponseCallback callback);

    void cancelRequest(Object tag);

    /**
     * Both key and value are annotated NonNull.
     */
    void setDefaultHeader(@NonNull String key, @NonNull  String value);

    void getWithCache(String url, ResponseCallback callback, boolean fromCache, boolean toCache);

    void uploadFile(String url, Map<String, String> params, File file, ResponseCallback callback);

    void delete(String url, ResponseCallback callback, RetryPolicy retryPolicy);

    void setCustomHost(String serviceName, String hostUrl);

    void setDebugEnabled(boolean enabled);

    void addToQueue(Request request);

    void addInterceptor(RequestInterceptor interceptor);

    /**
     * Returns a Request of the type addToQueue accepts, so a request can be built, adjusted and
     * then queued as two separate steps.
     */
    Request buildRequest(String url, ResponseCallback callback);

    void enqueueRequest(String url, ResponseCallback callback);

    /**
     * The tag of requests whose callback gives none, so cancelRequest(tag) reaches them.
     */
    void setTag(String tag);

    // The forms the request classes call: posts of a JSON body and GETs with cache/retry flags.
    default void post(String url, String body, ResponseCallback callback) {
        // post, postJson and the String-body request all forward unchanged to postBody, so they
        // behave identically and any change to postBody affects all three.
        postBody(url, body, callback);
    }

    default void postJson(String url, String body, ResponseCallback callback) {
        postBody(url, body, callback);
    }

    default void request(String url, String body, ResponseCallback callback) {
        postBody(url, body, callback);
    }

    /**
     * This overload and sendRequest pass the three flags straight to getWithOptions in the same
     * order.
     */
    default void request(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly) {
        getWithOptions(url, callback, shouldCache, shouldRetry, shouldRetrySlowly);
    }

    default void sendRequest(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly) {
        getWithOptions(url, callback, shouldCache, shouldRetry, shouldRetrySlowly);
    }

    /**
     * The only default that reaches requestAdvanced, passing all six arguments through.
     */
    default void requestWithRetryPolicy(String url, ResponseCallback callback, boolean shouldCache, boolean shouldRetry, boolean shouldRetrySlowly, RetryPolicy retryPolicy) {
        requestAdvanced(url, callback, shouldCache, shouldRetry, shouldRetrySlowly, retryPolicy);
    }

    /**
     * fromCache and toCache are passed positionally to getWithCache, separate from the shouldCache
     * flag the other GET forms take.
     */
    default void get(String url, ResponseCallback callback, boolean fromCache, boolean toCache) {
        getWithCache(url, callback, fromCache, toCache);
    }

}
