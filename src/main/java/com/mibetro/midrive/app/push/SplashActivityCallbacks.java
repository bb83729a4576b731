/*
 * Runs a splash screen that forwards a system push into the app. onActivityCreate makes the window
 * fullscreen and title-less and creates the handler. onActivityNamed queues the push content as
 * message 1, and the handler later passes it to PushNotifyHelper.handleSystemPush and finishes the
 * screen. onActivityCreate must run before onActivityNamed, because the handler exists only after
 * it. The handler holds the activity weakly, so a queued push for a collected screen is not
 * delivered.
 */
package com.mibetro.midrive.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.ActivityLifecycleListener;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.utils.Logger2;

import java.lang.ref.WeakReference;

import androidx.annotation.NonNull;

public class SplashActivityCallbacks implements ActivityLifecycleListener {

    private static final String logTag = "e";

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // The handler is replaced on every create, so queued work always targets the newest splash
        // activity.
        handler = new SystemPushHandler(activity);
        Logger2.debugTag(logTag, " onCreate  " + activity.getComponentName().getShortClassName());

        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android requires requestWindowFeature to come before setContentView, or it throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.activity_splash);
    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivitySaveState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResume(Activity activity) {
        Logger2.debugTag(logTag, " onDestroy  " + activity.getComponentName().getShortClassName());
        // Removes any message 1 still queued, including one delayed by onActivityNamed, so that
        // message never reaches handleSystemPush.
        handler.removeMessages(1);
    }

    @Override
    public void onActivityPause(Activity activity) {
        Logger2.debugTag(logTag, " onResume  " + activity.getComponentName().getShortClassName());
    }

    @Override
    public void onActivityNamed(Activity activity, String content) {

        Logger2.debugTag(logTag, " onMessage  " + content);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = content;
        // When other activities are alive, the push is handled with no delay. Otherwise the
        // message waits 2000 ms before it is handled.
        handler.sendMessageDelayed(msg, ActivityManager.getInstance().hasActivities() ? 0 : 2000);
    }

    @Override
    public void onActivityStop(Activity activity) {

    }

    private SystemPushHandler handler;

    private static class SystemPushHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public SystemPushHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private void handleSplashMessage(final Activity activity, Message message) {
            switch (message.what) {
                case 1:
                    PushNotifyHelper.handleSystemPush(activity, (String) message.obj);
                    // The splash finishes 100 ms after handleSystemPush has started the main page,
                    // so the new screen is launched before this one goes away.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }, 100);
                    break;
                default:
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger2.debugTag("SystemPushHandler ", " handleMessage  " + msg.what);

            Activity activity = activityRef.get();

            // The activity has been collected, so the message falls back to Handler's default
            // handling and is never forwarded.
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }

            handleSplashMessage(activity, msg);
        }
    }
}
