/*
 * Holds one process-wide API bridge whose HTTP client is a TokenApiClient aimed at the host from
 * AppConfigManager, and reads the access token, user token and last refresh time through it.
 * Either getInstance, which builds from a plain Builder on its first call, or initialize, which
 * takes a caller-configured builder, must run once before requireInstance succeeds. initialize
 * throws if an instance already exists. Token reads go to the TokenProvider passed to
 * Builder.setTokenStore.
 */
package com.mibetro.midrive.app.retrofit;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.api.ApiBooleanNoArg;
import com.mibetro.midrive.base.api.ApiConfig;
import com.mibetro.midrive.base.model.UserToken;

import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;

public class ApiBridge extends ApiBooleanNoArg<UserToken, MiDriveApiService> {

    @SuppressLint("StaticFieldLeak")
    private static ApiBridge instance;

    private TokenProvider tokenStore;

    public static synchronized ApiBridge requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("bridge has not initialized");
        }
        return instance;
    }

    public static ApiBridge getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ApiBridge.class) {
                if (instance == null) {
                    initialize(new Builder(context));
                }
            }
        }
        return instance;
    }

    public static synchronized void initialize(@NonNull ApiBooleanNoArg.BaseBuilder builder) {
        if (instance != null) {
            throw new IllegalStateException("bridge singleton instance already exists");
        }
        // The cast means only a builder whose build returns an ApiBridge, such as Builder, works
        // here; any other throws ClassCastException and leaves instance null.
        instance = (ApiBridge) builder.build();
    }

    public void setServerDate(Date date) {
        client.setServerDate(date);
    }

    public String getAccessToken() {
        return tokenStore.getToken(context);
    }

    public long getServerTime() {
        return ((TokenApiClient) client).getLastRefreshTime();
    }

    public UserToken getUserToken() {
        return tokenStore.getUserToken(context);
    }

    private ApiBridge(Context context, TokenProvider tokenStore, List<Interceptor> interceptors, List<Interceptor> networkInterceptors, ApiConfig config) {
        super(context, config);
        this.tokenStore = tokenStore;
        // client is assigned here as a TokenApiClient, and getServerTime's cast relies on that
        // concrete type.
        client = new TokenApiClient(context, AppConfigManager.getInstance().getHost(), interceptors, networkInterceptors, apiConfig);
    }

    public static class Builder extends ApiBooleanNoArg.BaseBuilder<Builder> {

        private TokenProvider tokenStore;

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public ApiBridge build() {
            return new ApiBridge(context, tokenStore, interceptors, networkInterceptors, config);
        }

        public Builder setTokenStore(@NonNull TokenProvider tokenStore) {
            this.tokenStore = tokenStore;
            return this;
        }
    }

}
