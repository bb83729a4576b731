/*
 * Keeps a dashcam network stream alive by re-sending the enable-stream-over-network command on a
 * repeating Handler message while the connection is active. connect() or resume() start the cycle:
 * a successful enable sets state to STATE_ACTIVE and schedules the first heartbeat 4 s later. Each
 * heartbeat re-enables the stream and reschedules itself, 4 s after a success or 2 s after an
 * error, and the callbacks stop rescheduling once state leaves STATE_ACTIVE or paused is set.
 * pause() halts the cycle and disables the stream if it was active, while stop() only cancels the
 * pending message and marks the state idle.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiActionTriggerB;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStreamControl;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ActivityManager;

import callback.ResponseCallback2;

import callback.Consumer2;
import callback.ResultCallback;

public class ConnectionHeartbeatManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    private Context appContext;
    private int state = STATE_IDLE;
    private Handler handler;
    private static ConnectionHeartbeatManager instance;
    private static final int MSG_HEARTBEAT = 1;

    /**
     * Lazily creates one shared instance; the first caller's context is reduced to its application
     * context and later contexts are ignored.
     */
    public static ConnectionHeartbeatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionHeartbeatManager(context);
        }
        return instance;
    }

    private ConnectionHeartbeatManager(Context context) {
        appContext = context.getApplicationContext();
        // Bound to the main looper, so heartbeat handling and the Runnable posted by connect() run
        // on the main thread.
        handler = new HeartbeatHandler(Looper.getMainLooper());
    }

    public class HeartbeatHandler extends Handler {
        public HeartbeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    if (paused) {
                        return;
                    }
                    // While the app is in the background no command is sent, but the message is
                    // re-queued every 4 s whatever the state, so heartbeats go out again once the
                    // app returns to the foreground.
                    if (ActivityManager.getInstance().isInBackground()) {
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 4000);
                    } else {
                        sendHeartbeat();
                    }
                    break;
            }
        }
    }

    /**
     * Set by pause() and cleared by connect() and resume(); stop() leaves it unchanged. Read both
     * by the handler and by request callbacks still in flight.
     */
    private volatile boolean paused = false;

    private void sendHeartbeat() {
        if (state != STATE_ACTIVE || paused) {
            return;
        }
        DashCamUtils.logWifiRssi(appContext);
        // Clears any other queued heartbeat so the reschedule from the callback does not leave a
        // second one pending alongside it.
        handler.removeMessages(MSG_HEARTBEAT);
        //发送心跳
        new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                // Rechecked because pause() or stop() may run while the request is in flight;
                // returning without rescheduling ends the heartbeat chain.
                if (state != STATE_ACTIVE || paused) {
                    return;
                }
                // A failed heartbeat retries sooner, after 2 s instead of the 4 s used after a
                // success.
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 2000);
            }

            @Override
            public void onResponse(Boolean obj) {
                if (state != STATE_ACTIVE || paused) {
                    return;
                }
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 4000);
            }
        }).enableStreamOverNetwork();
    }

    /**
     * Sends triggerActionB and ignores both its result and any error.
     */
    public void disconnect() {
        new HisiActionTriggerB(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onResponse(Boolean obj) {
            }
        }).triggerActionB();
    }

    /**
     * Reports reachability via enableRecording: the callback receives true on any response,
     * whatever its Boolean value, and false on error. Exceptions thrown by the callback are
     * printed and swallowed.
     */
    public void probe(Consumer2<Boolean> callback) {
        new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    try {
                        callback.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Boolean obj) {
                if (callback != null) {
                    try {
                        callback.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).enableRecording();
    }

    public void connect(final ResultCallback<Boolean, Integer> callback) {
        // Cancels any running heartbeat and clears paused before the new attempt, so an earlier
        // pause() does not block the heartbeat that a success schedules.
        handler.removeMessages(MSG_HEARTBEAT);
        paused = false;
        final long startTime = System.currentTimeMillis();
        new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(final int errorCode, String message) {
                final long time = System.currentTimeMillis() - startTime;
                // Failure is reported no sooner than 300 ms after connect() started. An error
                // after 120 ms is posted with a 300 − 120 = 180 ms delay, while one after 450 ms
                // is posted at once. State is left unchanged on this path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onResult(false, errorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 0 + (time < 300 ? 300 - time : 0));
            }

            @Override
            public void onResponse(Boolean obj) {
                // Marked active before the heartbeat is scheduled, because sendHeartbeat() returns
                // early unless state is STATE_ACTIVE.
                state = STATE_ACTIVE;
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 4000);
                if (callback != null) {
                    try {
                        callback.onResult(true, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After reporting success, also fires triggerActionB through disconnect(); its
                // outcome is not awaited.
                disconnect();
            }
        }).enableStreamOverNetwork();
    }

    /**
     * Restarts streaming after pause(). An error is ignored and leaves state and the heartbeat
     * untouched, so nothing is rescheduled.
     */
    public void resume() {
        paused = false;
        handler.removeMessages(MSG_HEARTBEAT);
        new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onResponse(Boolean obj) {
                state = STATE_ACTIVE;
                handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 4000);
            }
        }).enableStreamOverNetwork();
    }

    /**
     * Same reporting as probe(), but sends disableRecording instead.
     */
    public void probeQuietly(Consumer2<Boolean> callback) {
        new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    try {
                        callback.accept(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Boolean obj) {
                if (callback != null) {
                    try {
                        callback.accept(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).disableRecording();
    }

    /**
     * @return false if the stream was active and is now being shut down, true otherwise
     */
    public boolean pause() {
        paused = true;
        handler.removeMessages(MSG_HEARTBEAT);
        //停止发送心跳
        if (state == STATE_ACTIVE) {
            // State is cleared before the disable command goes out, so heartbeat callbacks still
            // in flight see it idle and stop.
            state = STATE_IDLE;
            new HisiStreamControl(appContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onResponse(Boolean obj) {

                }
            }).disableStreamOverNetwork();
            return false;
        }
        state = STATE_IDLE;
        return true;
    }



    /**
     * Unlike pause(), this sends no command to the camera and does not set paused. connect() or
     * resume() restarts the heartbeat.
     */
    public void stop() {
        handler.removeMessages(MSG_HEARTBEAT);
        state = STATE_IDLE;
    }
}
