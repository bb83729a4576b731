/*
 * The constructor builds one OkHttp client and one Retrofit instance per object, taking the
 * timeout, interceptors and logger from the ApiCallback, and creates the service from the
 * subclass's generic type. execute subscribes a CheckRequest's Observable on the io scheduler. It
 * turns the Retrofit Response or error into CheckFailed calls on the main thread and returns a
 * ListUtils handle bound to the subscription.
 */
package com.mibetro.midrive.base.api;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit client of one host. S is the service interface (the second type argument of the
 * subclass); calls run on the io scheduler and report to a ListUtils.CheckFailed on the main thread.
 */
public abstract class BaseApiClient<U, S> {
    protected final Context context;
    protected final ApiCallback callback;
    private final S service;

    public BaseApiClient(Context context, String host, List<Interceptor> interceptors, List<Interceptor> networkInterceptors, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
        // One timeout value serves connect, read and write alike; it is 15000 ms with a default
        // ApiConfig.
        long timeout = callback.getTimeoutMillis();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        // Caller interceptors are added first, so the logging interceptor below runs after them
        // and logs the request they produced.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        final ApiLogger logger = callback.getLogger();
        if (logger != null) {
            // Added only when a logger is set. It logs the method and URL going out, then the
            // status, URL and elapsed ms coming back. On an IOException it logs a warning and
            // rethrows, so the call still fails.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                long start = System.currentTimeMillis();
                logger.debug("--> " + request.method() + " " + request.url());
                try {
                    okhttp3.Response response = chain.proceed(request);
                    logger.debug("<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
                    return response;
                } catch (java.io.IOException e) {
                    logger.warn("<-- failed " + request.url() + ": " + e);
                    throw e;
                }
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(serviceClass());
    }

    @SuppressWarnings("unchecked")
    private Class<S> serviceClass() {
        Type type = getClass().getGenericSuperclass();
        // Walks up the superclass chain until it reaches the parameterized BaseApiClient
        // declaration, so deeper subclass chains also work.
        while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != BaseApiClient.class) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        // Index 1 is S: for example, class X extends BaseApiClient<User, UserService> yields
        // UserService.class.
        return (Class<S>) ((ParameterizedType) type).getActualTypeArguments()[1];
    }

    public S getService() {
        return service;
    }

    /**
     * Takes the server's clock; onRefreshTime receives the offset (server minus local, in ms).
     */
    public void setServerDate(Date date) {
        // Example: a server time of 1,000,500 ms and a local time of 1,000,000 ms give an offset
        // of +500.
        onRefreshTime(date.getTime() - System.currentTimeMillis());
    }

    /**
     * Empty hook, so the offset is discarded unless a subclass overrides this.
     */
    protected void onRefreshTime(long offsetMillis) {
    }

    public <M> ListUtils<M> execute(CheckRequest<M, S> request, ListUtils.CheckFailed<M> resultCallback) {
        // The handle is created before subscribing so that it can be returned to the caller and
        // bound to the subscription afterwards.
        ListUtils<M> call = new ListUtils<>();
        // results reach the callers on the main thread, where they show them
        Disposable disposable = request.request(service)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A 2xx reply with a null body counts as a failure and is reported with its
                    // HTTP code and message.
                    if (response.isSuccessful() && response.body() != null) {
                        resultCallback.onSuccess(response.body());
                    } else {
                        resultCallback.onFailure(new ApiGetSizeInfo(response.code(), response.message()));
                    }
                }, throwable -> resultCallback.onFailure(throwable instanceof ApiGetSizeInfo ? (ApiGetSizeInfo) throwable
                        : new ApiGetSizeInfo(-1, String.valueOf(throwable.getMessage()), throwable)));
        // After this, cancel on the returned handle disposes the subscription, so neither callback
        // runs.
        call.attach(disposable);
        return call;
    }
}
