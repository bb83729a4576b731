/*
 * Fetches the Firebase messaging token when the application is created and keeps it in memory for
 * FirebasePusher to read. onCreate starts an asynchronous token request; on success the listener
 * caches the token and posts it on the LiveDataBus channel "app_push_token", and
 * FirebaseMessageService.onNewToken later replaces it through setToken. The token is not
 * persisted, so getToken returns null until one of those paths has run in the current process. Of
 * the lifecycle hooks, only onCreate does any work.
 */
package com.mibetro.push.firebase;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushFirebaseApplicationAgent extends IApplicationAgent {

    private Context mContext;

    /**
     * Written by the token task's listener and by setToken; whichever runs last determines the
     * value getToken returns.
     */
    private String mToken;

    private static PushFirebaseApplicationAgent sInstance;

    private static final String TAG = "PushFirebaseApplicationAgent";

    public PushFirebaseApplicationAgent(Context context) {
        this.mContext = context;
    }

    /**
     * The singleton holds the application context rather than whatever context the first caller
     * passes, so it does not keep an activity alive.
     */
    public synchronized static PushFirebaseApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushFirebaseApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public void onCreate(Application application) {
        AppLogger.debugTag(TAG, "===> firebase " + "PushFirebaseApplicationAgent onCreate");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed fetch is logged and ends here, leaving any earlier token in place; no
                // retry is made from this code.
                if (!task.isSuccessful()) {
                    AppLogger.debugTag(TAG, "===> firebase get token failure  " + task.getException());
                    return;
                }
                // If postValue throws, mToken has already been updated, so the cache can hold a
                // token that was never broadcast.
                try {
                    mToken = task.getResult();
                    LiveDataBus.getInstance().with("app_push_token", String.class).postValue(mToken);
                } catch (Exception ex) {
                    AppLogger.debugTag(TAG, "===> firebase publish token failure  " + ex);
                }
                // Runs after the catch too, so the current token is logged even when publishing
                // failed.
                AppLogger.debugTag(TAG, "===> firebase token " + mToken);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    /**
     * Updates only the cache; callers that need subscribers notified must post to the bus
     * themselves, as onNewToken does.
     */
    public void setToken(String token) {
        mToken = token;
    }
}
