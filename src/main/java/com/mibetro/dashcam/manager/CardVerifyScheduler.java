/*
 * Polls a dash camera's connection through several request types and keeps a coarse connection
 * state, using one main-looper handler as its timer. checkPluginStatus starts the cycle: a state
 * query sets the state to connected or retrying, then schedules a card check, a plugin retry or
 * another status query. runCardCheck and retryPluginCheck then reschedule themselves until their
 * failure limits are passed. Each request first clears pending messages, retryCount is shared by
 * both self-repeating loops, and cancelCheck or reset put the state back to idle.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.dashcam.interactor.cardvapi.ApiBooleanNoArg;
import com.mibetro.dashcam.interactor.cardvapi.ExactOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.HeartBeatRequest;
import com.mibetro.dashcam.interactor.cardvapi.StateRequest;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.lang.ref.WeakReference;

import callback.ResponseCallback2;

import callback.Consumer2;
import callback.ResultCallback;

/**
 * 定时检查记录仪连接状态的调度器
 */
public class CardVerifyScheduler {

    /**
     * Lazily created by getInstance; it holds the application context, so it outlives any activity
     * passed in.
     */
    private static CardVerifyScheduler instance;

    private static final int MSG_PLUGIN_RETRY = 0x01;
    private static final int MSG_STATUS_CHECK = 0x02;
    private static final int MSG_CARD_CHECK = 0x03;
    private static final int MSG_STATUS_CHECK_LONG = 0x04;

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_RETRYING = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_FAILED = 4;

    /**
     * Consecutive failure count shared by the heartbeat loop, which gives up above 3, and the
     * plugin retry loop, which falls back above 2; a successful reply in either loop sets it back
     * to 0.
     */
    private int retryCount;
    /**
     * One of the STATE_ values. runCardCheck does nothing while IDLE and retryPluginCheck runs
     * only while CONNECTED, so changing it also gates messages that are already queued.
     */
    private int state = STATE_IDLE;

    private Handler handler;
    private Context context;
    /**
     * Latest context given to getInstance, held weakly for the heartbeat request; get() may return
     * null once that context has been collected.
     */
    private WeakReference<Context> contextRef;

    private CardVerifyScheduler(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new ScheduleHandler(Looper.getMainLooper());
    }

    /**
     * Creates the singleton on the first call, then rebinds the weak context on every call, so
     * heartbeats use the most recent caller's context.
     */
    public static CardVerifyScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new CardVerifyScheduler(context);
        }
        instance.bindContext(context);
        return instance;
    }

    private void bindContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Runs on the main looper, and each message code maps to one check, so the delayed sends
     * elsewhere act as timers.
     */
    public class ScheduleHandler extends Handler {

        public ScheduleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLUGIN_RETRY) {

                retryPluginCheck();

            } else if (msg.what == MSG_STATUS_CHECK) {
                checkPluginStatus(null, false);
            } else if (msg.what == MSG_STATUS_CHECK_LONG) {
                checkPluginStatus(null, true);
            } else if (msg.what == MSG_CARD_CHECK) {
                runCardCheck();
            }
        }
    }

    /**
     * Sends one heartbeat and schedules the next: 5 s after a reply, 7.5 s after an error.
     * Starting from 0, four consecutive failures are retried and raise retryCount to 4. The fifth
     * failure stops the loop without changing the state.
     */
    private void runCardCheck() {
        if (state == STATE_IDLE) {
            return;
        }

        DashCamUtils.logWifiRssi(context);

        // Drops any queued check so that this heartbeat's reply schedules the only follow-up.
        cancelMessages();
        new HeartBeatRequest(context, contextRef.get(), new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean regSucc) {
                if (regSucc) {
                    retryCount = 0;
                } else {
                    if (retryCount > 3) {
                        return;
                    }
                    retryCount++;
                }

                handler.sendEmptyMessageDelayed(MSG_CARD_CHECK, 5 * 1000);
            }

            @Override
            public void onError(int rc, String msg) {

                if (retryCount > 3) {
                    return;
                }
                retryCount++;

                // 2500 * 3 is 7500 ms, a longer wait after a transport error than the 5 s used
                // after a negative reply.
                handler.sendEmptyMessageDelayed(MSG_CARD_CHECK, 2500 * 3);
            }
        }).requestHeartbeatOn();
    }

    /**
     * With repeat, the cycle continues into heartbeats after 15 s or retries this query every 7.5
     * s. Without repeat, it continues into plugin retries after 10 s or retries every 5 s. The
     * callback gets TRUE whenever any reply arrives, even a negative one, and FALSE only on error.
     */
    public void checkPluginStatus(final Consumer2<Boolean> callback, final boolean repeat) {
        cancelMessages();

        new StateRequest(this.context, new ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean isSucc) {
                if (repeat) {
                    if (isSucc) {
                        state = STATE_CONNECTED;
                        handler.sendEmptyMessageDelayed(MSG_CARD_CHECK, 15 * 1000);
                    } else {
                        state = STATE_RETRYING;
                        handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK_LONG, 2500 * 3);
                    }
                } else {
                    if (isSucc) {
                        state = STATE_CONNECTED;
                        handler.sendEmptyMessageDelayed(MSG_PLUGIN_RETRY, 10 * 1000);
                    } else {
                        state = STATE_RETRYING;
                        handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK, 5000);
                    }
                }

                if (callback != null) {
                    try {
                        callback.accept(Boolean.TRUE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int rc, String msg) {
                state = STATE_RETRYING;
                if (repeat) {
                    handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK_LONG, 2500 * 3);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK, 5000);
                }

                if (callback != null) {
                    try {
                        callback.accept(Boolean.FALSE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).fetchState();
    }

    /**
     * Sends the exact-ok request once and moves to WAITING on a reply or FAILED on an error. With
     * repeat, a reply also schedules a card check in 15 s (2500 * 6 ms). A reply is reported at
     * once with code 0; an error is reported with the device's code.
     */
    public void queryCardStatus(final ResultCallback<Boolean, Integer> callback, final boolean repeat) {
        cancelMessages();

        final long startTime = System.currentTimeMillis();

        new ExactOkRequest(this.context, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean resp) {
                state = STATE_WAITING;

                if (repeat) {
                    handler.sendEmptyMessageDelayed(MSG_CARD_CHECK, 2500 * 6);
                }

                if (callback != null) {
                    try {
                        callback.onResult(Boolean.TRUE, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final int rc, String msg) {
                state = STATE_FAILED;

                // For example, a failure after 120 ms waits another 180 ms, while one after 450 ms
                // is reported with zero delay.
                long timeLen = System.currentTimeMillis() - startTime;
                // 失败回调至少延迟到请求开始后 300ms
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onResult(Boolean.FALSE, rc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, timeLen < 300 ? (300 - timeLen) : 0);
            }
        }).requestExactOk();
    }

    /**
     * Sends the no-arg boolean request every 10 s while CONNECTED. Starting from 0, the fourth
     * consecutive failure finds retryCount above 2, sets RETRYING and hands control back to
     * checkPluginStatus in 5 s.
     */
    private void retryPluginCheck() {
        if (state != STATE_CONNECTED) {
            return;
        }

        DashCamUtils.logWifiRssi(context);

        cancelMessages();
        new ApiBooleanNoArg(context, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int rc, String msg) {
                if (retryCount > 2) {
                    state = STATE_RETRYING;
                    handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK, 5000);
                    return;
                }
                retryCount++;
                handler.sendEmptyMessageDelayed(MSG_PLUGIN_RETRY, 10 * 1000);
            }

            @Override
            public void onResponse(Boolean regSucc) {
                if (regSucc) {
                    retryCount = 0;
                } else {
                    if (retryCount > 2) {
                        state = STATE_RETRYING;
                        handler.sendEmptyMessageDelayed(MSG_STATUS_CHECK, 5000);
                        return;
                    }
                    retryCount++;
                }
                handler.sendEmptyMessageDelayed(MSG_PLUGIN_RETRY, 10 * 1000);
            }

        }).request();
    }

    /**
     * @return 未发送请求时为 true
     */
    public boolean cancelCheck() {
        // Clears pending checks first. If the device was connected, it also fires an exact-ok
        // request whose result is ignored and returns false; otherwise it only sets IDLE and
        // returns true.
        cancelMessages();
        if (state == STATE_CONNECTED) {
            state = STATE_IDLE;
            new ExactOkRequest(context, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int rc, String msg) {
                }

                @Override
                public void onResponse(Boolean resp) {
                }
            }).requestExactOk();
            return false;
        }
        state = STATE_IDLE;
        return true;
    }

    /**
     * Clears all four message codes. It does not stop a request already in flight, and that
     * request's callback can still queue a new message.
     */
    public void cancelMessages() {
        handler.removeMessages(MSG_CARD_CHECK);
        handler.removeMessages(MSG_PLUGIN_RETRY);
        handler.removeMessages(MSG_STATUS_CHECK);
        handler.removeMessages(MSG_STATUS_CHECK_LONG);
    }

    /**
     * Like cancelCheck, but never sends a request.
     */
    public void reset() {
        cancelMessages();
        state = STATE_IDLE;
    }

}
