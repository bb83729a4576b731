/*
 * Specializes BaseApiClient for UserToken and MiDriveApiService. It records the time value the
 * base class reports through onRefreshTime, and callers read it back with getLastRefreshTime.
 */
package com.mibetro.midrive.app.retrofit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.api.ApiCallback;
import com.mibetro.midrive.base.api.BaseApiClient;
import com.mibetro.midrive.base.model.UserToken;

import java.util.List;

import okhttp3.Interceptor;

public class TokenApiClient extends BaseApiClient<UserToken, MiDriveApiService> {


    public TokenApiClient(@NonNull Context context, @NonNull String host, @NonNull List<Interceptor> interceptors, @NonNull List<Interceptor> networkInterceptors, @NonNull ApiCallback callback) {
        super(context, host, interceptors, networkInterceptors, callback);
    }

    @Override
    protected void onRefreshTime(long l) {
        this.lastRefreshTime = l;
    }

    /**
     * Stays 0 until onRefreshTime first runs. This initializer runs after the super constructor
     * returns, so a value stored during construction would be overwritten with 0.
     */
    private long lastRefreshTime = 0;

    public long getLastRefreshTime(){
        return lastRefreshTime;
    }
}
