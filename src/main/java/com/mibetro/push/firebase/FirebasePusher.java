/*
 * Provides the app's IPusher implementation for Firebase. The device token it reports is read from
 * PushFirebaseApplicationAgent's in-memory cache, which holds null until a token fetch succeeds or
 * onNewToken runs. getInstance lazily creates one shared instance under a class-wide lock.
 */
package com.mibetro.push.firebase;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPusher;

import java.util.Hashtable;
import java.util.List;

import callback.Callback4;
import callback.Consumer2;
import callback.ResultCallback;

public class FirebasePusher extends IPusher {

    private Context mContext;

    private static FirebasePusher sInstance;

    /**
     * Public, so callers may still create instances outside getInstance.
     */
    public FirebasePusher(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first caller's context is kept, stored as given rather than converted to the
     * application context; contexts passed on later calls are ignored.
     */
    public synchronized static FirebasePusher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebasePusher(context);
        }
        return sInstance;
    }

    @Override
    public String getDeviceToken() {
        // Reads through the application context rather than mContext, and returns null before any
        // token has been obtained in this process.
        return PushFirebaseApplicationAgent.getInstance(BaseApplication.getAppContext()).getToken();
    }

    @Override
    public void setAlias(String alias, String tenantId, ResultCallback<Boolean, String> resultCallback) {

    }

    @Override
    public void addAlias(String alias, String tenantId, ResultCallback<Boolean, String> resultCallback) {

    }

    @Override
    public void deleteAlias(String alias, String tenantId, ResultCallback<Boolean, String> resultCallback) {

    }

    @Override
    public void getTags(ResultCallback<Boolean, List<String>> resultCallback) {

    }

    @Override
    public void addTags(Consumer2<Boolean> booleanConsumer, String... strings) {

    }

    @Override
    public void deleteTags(Consumer2<Boolean> booleanConsumer, String... strings) {

    }

    @Override
    public void addWeightedTags(Consumer2<Boolean> booleanConsumer, Hashtable<String, Integer> variableValues) {

    }

    @Override
    public void deleteWeightedTags(Consumer2<Boolean> booleanConsumer, String... strings) {

    }

    @Override
    public void enable(Callback4<Boolean, String, String, Boolean> resultCallback) {

    }

    @Override
    public void disable(Callback4<Boolean, String, String, Boolean> resultCallback) {

    }


    @Override
    public void getWeightedTags(ResultCallback<Boolean, Hashtable<String, Integer>> resultCallback) {

    }

}
