/*
 * Pairs a context and an ApiConfig with a BaseApiClient, and forwards call submission and the
 * service lookup to that client. The nested self-typed builder collects a logger, a timeout and
 * two interceptor lists, so subclass builders can chain the shared setters and still get their own
 * type back.
 */
package com.mibetro.midrive.base.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Base of an API bridge: holds the settings and the client of service S, and submits calls to
 * it. Subclasses are built through a BaseBuilder.
 */
public abstract class ApiBooleanNoArg<U, S> {
    protected final Context context;
    protected final ApiConfig apiConfig;
    /**
     * Not assigned in this class; submit and getService both forward to it.
     */
    protected BaseApiClient<U, S> client;

    protected ApiBooleanNoArg(Context context, ApiConfig config) {
        this.context = context;
        // A null config falls back to the defaults: a 15000 ms timeout and no logger.
        this.apiConfig = config != null ? config : new ApiConfig();
    }

    public <M> ListUtils<M> submit(CheckRequest<M, S> request, ListUtils.CheckFailed<M> callback) {
        // Returns the call handle at once; the outcome reaches the callback later, through
        // BaseApiClient.execute.
        return client.execute(request, callback);
    }

    public S getService() {
        return client.getService();
    }

    /**
     * B is the concrete builder, so chains such as addInterceptor(...).setTimeout(...) keep the
     * subclass type.
     */
    public abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        protected final Context context;
        protected final List<Interceptor> interceptors = new ArrayList<>();
        /**
         * Kept apart from interceptors, because BaseApiClient registers these with
         * addNetworkInterceptor instead.
         */
        protected final List<Interceptor> networkInterceptors = new ArrayList<>();
        protected final ApiConfig config = new ApiConfig();

        public BaseBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            // This unchecked cast holds as long as each subclass names itself as B.
            return (B) this;
        }

        public B setLogger(ApiLogger logger) {
            config.setLogger(logger);
            return self();
        }

        public B setTimeout(long timeoutMillis) {
            config.setTimeoutMillis(timeoutMillis);
            return self();
        }

        public B addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return self();
        }

        public B addNetworkInterceptor(Interceptor interceptor) {
            networkInterceptors.add(interceptor);
            return self();
        }

        public abstract ApiBooleanNoArg<?, ?> build();
    }
}
