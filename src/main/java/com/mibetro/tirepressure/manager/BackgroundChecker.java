/*
 * Watches activity visibility and, while the app sits in the background, sends two local
 * broadcasts: one to go back to the main screen after 10 seconds and one to go back to the app
 * after 10 minutes. register() hooks a listener into ActivityManager; a "visible" report re-arms
 * both timers and a "not visible" report cancels them. The timers are delayed messages on a
 * private HandlerThread. BackgroundHandler checks ActivityManager.isInBackground() again when each
 * message fires, so a timer that comes due while the app is in the foreground does nothing.
 */
package com.mibetro.tirepressure.manager;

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

public class BackgroundChecker {
    private static final String TAG = "a";
    /**
     * 10 * 1000 ms, so the back-to-main broadcast comes 10 seconds after the timers are armed.
     */
    private static final long TIME_OUT_TO_MAIN = 10 * 1000;
    /**
     * 60 * 10 * 1000 ms = 600,000 ms, so the back-to-app broadcast comes 10 minutes after the
     * timers are armed.
     */
    private static final long TIME_OUT_TO_APP = 60 * 10 * 1000;
    private static BackgroundChecker sInstance;
    private static int MSG_BACK_TO_MAIN = 1;
    private static int MSG_BACK_TO_APP = 2;
    private ResultCallback<CustomActivity, Boolean> activityListener;
    private Context appContext;
    private Handler handler;

    /**
     * Keeps the application context so the singleton does not hold an activity. Starts a dedicated
     * looper thread, so the timer messages are handled off the main thread.
     */
    private BackgroundChecker(Context context) {
        appContext = context.getApplicationContext();
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("check-background");
            handlerThread.start();
            handler = new BackgroundHandler(handlerThread.getLooper());
        }
    }

    /**
     * Lazy singleton: the first call's context is the one kept, and later contexts are ignored.
     */
    public static BackgroundChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackgroundChecker(context);
        }
        return sInstance;
    }

    /**
     * Installs at most one visibility listener. Calling again while one is installed does nothing.
     */
    public void register() {
        if (activityListener == null) {
            activityListener = new ResultCallback<CustomActivity, Boolean>() {

                @Override
                public void onResult(CustomActivity activity, Boolean isVisible) throws Exception {
                    if (isVisible) {
                        scheduleTimers(activity);
                    } else {
                        cancelTimers();
                    }
                }
            };
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    /**
     * Clearing the field lets a later register() install a fresh listener.
     */
    public void unregister() {
        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }

    /**
     * Removing before posting restarts both countdowns from now. Each visibility report pushes the
     * deadlines back instead of queuing duplicate messages.
     */
    public void scheduleTimers(CustomActivity activity) {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_BACK_TO_APP);
        handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, TIME_OUT_TO_MAIN);
        handler.sendEmptyMessageDelayed(MSG_BACK_TO_APP, TIME_OUT_TO_APP);
    }

    /**
     * Drops both pending messages. Nothing fires until scheduleTimers runs again.
     */
    public void cancelTimers() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_BACK_TO_APP);
    }

    public class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The background state is read at fire time. A message that finds the app in the
            // foreground is dropped, not rescheduled.
            if (!ActivityManager.getInstance().isInBackground()) {
                return;
            }
            if (msg.what == MSG_BACK_TO_MAIN) {
                AppLogger.debugTag(TAG, "Processe background back to main!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.tirepressure.backto.main"));
            } else if (msg.what == MSG_BACK_TO_APP) {
                AppLogger.debugTag(TAG, "Processe background close plugin!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.mibetro.tirepressure.backto.app"));
            }
        }
    }

}
