/*
 * Schedules delayed actions on a dedicated background thread once the app goes to the background,
 * so that a dashcam session is handed back after a while. startMonitoring registers a visibility
 * listener with ActivityManager. Each visibility change either reschedules the timed messages
 * through scheduleChecks or clears them through cancelChecks. When a message fires,
 * BackgroundHandler checks again that the app is still in the background. It then sends a local
 * broadcast and rebinds Wi-Fi for the device whose id startMonitoring stored.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;

import callback.ResultCallback;

public class BackgroundCheckManager {
    private static final String logTag = "o";
    private static BackgroundCheckManager instance;
    private Handler handler;
    private Context appContext;
    private String deviceId;
    /**
     * Message codes. scheduleChecks and cancelChecks remove all three together, so a new schedule
     * always replaces the pending one.
     */
    private static int MSG_BACK_TO_MAIN = 1;
    private static int MSG_POLL = 2;
    private static int MSG_CLOSE_PLUGIN = 3;
    private ResultCallback<CustomActivity, Boolean> activityListener;

    public class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        /**
         * Releases the process binding to Wi-Fi. On Android 11 (API 30) and above it then
         * refreshes and disconnects the stored device's network by its SSID and identifier. On
         * older versions, or when no device row matches deviceId, it only refreshes the Wi-Fi
         * binding.
         */
        void reconnectDeviceWifi(){
            NetworkUtils.unbindProcessFromWifi(appContext);

            DBDevice device = DeviceDatabase.getInstance(appContext).getDeviceById(deviceId);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && device != null) {
                DashCamUtils.refreshAndDisconnect(appContext, device.getSsid(), DashCamUtils.getDeviceIdentifier(device));
            } else {
                DashCamUtils.refreshWifiBinding(appContext);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that fires after the app has returned to the foreground does nothing at
            // all: no broadcast is sent and Wi-Fi is not changed.
            if (!ActivityManager.getInstance().isInBackground()) {
                return;
            }
            if (msg.what == MSG_BACK_TO_MAIN) {
                AppLogger.debugTag(logTag, "Processe background back to main!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.midr.cardvr.backto.main"));

                // Reconnects at once only if the card check was cancelled and the heartbeat was
                // paused. The two calls run in that order, and pause is skipped when cancelCheck
                // returns false. Otherwise the reconnect is posted 500 ms later on the same
                // background thread.
                if(appContext != null && CardVerifyScheduler.getInstance(appContext).cancelCheck() && ConnectionHeartbeatManager.getInstance(appContext).pause()) {
                    reconnectDeviceWifi();
                } else {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reconnectDeviceWifi();
                        }
                    }, 500);
                }
            } else if (msg.what == MSG_CLOSE_PLUGIN) {
                AppLogger.debugTag(logTag, "Processe background close plugin!");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.midr.cardvr.backto.app"));
                reconnectDeviceWifi();
            }
        }
    }

    private BackgroundCheckManager(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // activity.
        appContext = context.getApplicationContext();
        if (handler == null) {
            // Messages are handled on this thread's looper, not on the main thread.
            HandlerThread handlerThread = new HandlerThread("check-background");
            handlerThread.start();
            handler = new BackgroundHandler(handlerThread.getLooper());
        }
    }

    /**
     * Created on the first call and reused afterwards; later calls ignore their context argument.
     */
    public static BackgroundCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundCheckManager(context);
        }
        return instance;
    }

    private void onActivityChecked(CustomActivity activity, Boolean isChecked) throws Exception {
        if (isChecked) {
            this.scheduleChecks(activity);
        } else {
            this.cancelChecks();
        }
    }

    public void startMonitoring(String deviceId) {
        this.deviceId = deviceId;
        // The listener is registered only once; calling this again only replaces deviceId.
        if (activityListener == null) {
            // 监听界面状态 控制行车记录仪服务连接 状态 检测后切换到其他状态
            activityListener = (activity, isChecked) -> {
                this.onActivityChecked(activity, isChecked);
            };
            ActivityManager.getInstance().addVisibilityListener(activityListener);
        }
    }

    /**
     * Clears the device id and detaches the listener, so the next startMonitoring registers a new
     * one. Messages already queued stay queued until cancelChecks runs.
     */
    public void stopMonitoring() {
        deviceId = null;

        ActivityManager.getInstance().removeVisibilityListener(activityListener);
        activityListener = null;
    }

    public void scheduleChecks(CustomActivity activity) {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_POLL);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
        // The delay depends on the activity. For example, a MainActivity whose presenter is busy
        // waits 3 × 60 × 1000 = 180000 ms, a ready one waits 60000 ms, and any other activity
        // waits 10000 ms.
        if (activity instanceof MainActivity && ((MainActivity) activity).isPresenterBusy()) {
            // 如果Presenter忙碌中，则3分钟后返回主界面
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 3 * 60 * 1000);
        } else if (activity instanceof MainActivity && ((MainActivity) activity).isPresenterReady()) {
            // 如果准备完成，则1分钟后返回主界面
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 60 * 1000);
        } else {
            // 其他情况10秒后返回主界面
            handler.sendEmptyMessageDelayed(MSG_BACK_TO_MAIN, 10 * 1000);
        }
        // Close-plugin fires after 600000 ms (10 minutes), whatever the activity state.
        handler.sendEmptyMessageDelayed(MSG_CLOSE_PLUGIN, 10 * 60 * 1000);
        handler.sendEmptyMessageDelayed(MSG_POLL, 1000);
    }

    public void cancelChecks() {
        handler.removeMessages(MSG_BACK_TO_MAIN);
        handler.removeMessages(MSG_POLL);
        handler.removeMessages(MSG_CLOSE_PLUGIN);
    }

    private Handler getHandler() {
        return this.handler;
    }
}
