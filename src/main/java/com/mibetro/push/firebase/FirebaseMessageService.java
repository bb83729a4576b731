/*
 * Handles Firebase Cloud Messaging callbacks for the app. Data messages carrying PAYLOAD_KEY are
 * handed, on the main thread, to the application's onLoginRequest with the raw payload string;
 * other messages are only logged. New registration tokens are cached in
 * PushFirebaseApplicationAgent and then broadcast on the LiveDataBus channel "app_push_token".
 */
package com.mibetro.push.firebase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * Bound to the main looper so the payload handoff always runs on the main thread, whichever
     * thread delivers the message.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final String TAG = "FirebaseMessageService";

    /** The data key under which the cloud's notification payload comes. */
    public static final String PAYLOAD_KEY = "70maiData";

    @Override
    public boolean handleIntentOnMainThread(Intent intent) {
        // Passes the intent to handleIntent and always reports it as handled.
        handleIntent(intent);
        return true;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AppLogger.debugTag(TAG, "===> onMessageReceived " + new Gson().toJson(remoteMessage) + " " + Thread.currentThread());
        Map<String, String> content = remoteMessage.getData();
        // Messages without the payload key go no further than the log line above.
        if (content.containsKey(PAYLOAD_KEY)) {
            final String payload = content.get(PAYLOAD_KEY);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The payload is passed through unparsed, with an empty string as the second
                    // argument.
                    BaseApplication.fromContext(BaseApplication.getAppContext()).onLoginRequest(BaseApplication.getAppContext(), "", payload);
                }
            });
        }
    }


    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // The token is cached before it is posted, so subscribers that call getDeviceToken when
        // the event arrives read the new value.
        PushFirebaseApplicationAgent.getInstance(BaseApplication.getAppContext()).setToken(s);
        LiveDataBus.getInstance().with("app_push_token", String.class).postValue(s);
    }
}
