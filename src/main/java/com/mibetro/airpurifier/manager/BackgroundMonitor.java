/*
 * Starts two delayed checks each time the visibility listener reports an activity as visible, and
 * cancels both when it reports one as not visible. The checks run on a dedicated handler thread.
 * When a check fires, it asks ActivityManager whether the app is in the background at that moment.
 * Only if it is does it send a local broadcast: one action after 10 seconds and another after 10
 * minutes. Callbacks arrive only after register has been called.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.AppLogger;

import callback.ResultCallback;

public class BackgroundMonitor {

    private static final String TAG = "a";

    private Handler handler;
    private static BackgroundMonitor sInstance;
    private Context appContext;
    private ResultCallback<CustomActivity, Boolean> activityCallback;

    /**
     * Message codes shared by the scheduling methods and BackgroundHandler. Messages are removed
     * by code, so each foreground callback replaces any pending message with the same code.
     */
    private static int MSG_BACK_TO_MAIN = 1, MSG_CLOSE_PLUGIN = 2;

    /**
     * handler is always null in a new object, so each instance starts its own check-background
     * thread, and every delayed message runs on that thread's looper.
     */
    private BackgroundMonitor(Context context) {
        appContext = context.getApplicationContext();
        if (handler == null) {
            HandlerThread thread = new HandlerThread("check-background");
            thread.start();
            handler = new BackgroundHandler(thread.getLooper());
        }
    }

    /**
     * Lazy singleton: once the instance exists, the context passed on later calls is ignored.
     */
    public static BackgroundMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackgroundMonitor(context);
        }
        return sInstance;
    }

    /**
     * The callback is installed only once, so a second call while registered does nothing.
     */
    public void register() {
        if (activityCallback == null) {
            activityCallback = new ResultCallback<CustomActivity, Boolean>() {
                @Override
                public void onResult(CustomActivity customActivity, Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        onActivityForeground(customActivity);
                    } else {
                        onActivityBackground();
                    }
                }
            };
            ActivityManager.getInstance().addVisibilityListener(activityCallback);
        }
    }

    public void unregister() {
        // Clearing the field lets a later register install a fresh callback.
        ActivityManager.getInstance().removeVisibilityListener(activityCallback);
        activityCallback = null;
    }

    public void onActivityForeground(CustomActivity activity) {
        // Removing both codes first restarts the timers rather than stacking them. For example,
        // two foreground events 5 s apart leave one message due 10 s after the second event.
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
        handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 10000);
        // 10 * 60000 ms is 600000 ms, which is ten minutes.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 10 * 60000);

    }

    public void onActivityBackground() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
    }

    public class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            // State is read when the message is delivered, not when it was scheduled, so a message
            // that fires while the app is visible is dropped.
            if (ActivityManager.getInstance().isInBackground()) {
                if (msg.what == MSG_BACK_TO_MAIN) {
                    AppLogger.debugTag(TAG, "Processe background back to main!");
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.airpurifier.backto.main"));
                } else if (msg.what == MSG_CLOSE_PLUGIN) {
                    AppLogger.debugTag(TAG, "Processe background close plugin!");
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.airpurifier.backto.app"));
                }
            }
        }
    }
}
