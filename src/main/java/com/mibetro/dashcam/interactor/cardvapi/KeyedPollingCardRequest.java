/*
 * Polls the camera with a caller-given key until it answers "709\n", reported as false, or
 * "0\nOK\n", reported as true. startPolling saves the key and start time and posts the first poll;
 * within 30 seconds of that time every failure or other reply schedules another poll 200 ms later,
 * and after that the next failure reaches onError.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.DefaultRetryPolicy;
import com.mibetro.midrive.volley.RetryPolicy;

import java.net.URL;

import callback.ResponseCallback2;

public class KeyedPollingCardRequest extends CardRequestBase<Boolean> {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this request, so that
     * thread needs one and polls run on it.
     */
    private Handler handler = new Handler();
    private long lastPollTime;
    /**
     * In Volley's argument order this is a 10 * 1000 = 10000 ms timeout with 0 retries, so repeats
     * come only from the delayed polls in onFailure.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 0, 1f);
    private String netErrorMessage;
    private String key;

    public KeyedPollingCardRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
        try {
            // This message comes from the base library's resources and replaces an empty message
            // in onFailure.
            netErrorMessage = context.getString(R.string.net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean parse2(String JSON) {
        // Never called, because onResponse is overridden without it.
        return null;
    }

    private void poll() {
        URL url = ApiUrls.getKeyedPollingUrl(context, key);
        getService().requestAdvanced(url==null?"":url.toString(), this, false, false, false, retryPolicy);
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        if (isAborted()) {
            return;
        }
        // 30秒内每隔200毫秒重试
        if (System.currentTimeMillis() < lastPollTime + 30 * 1000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, 200);
            return;
        }
        if (callback != null) {
            callback.onError(code, TextUtils.isEmpty(errorMessage) ? netErrorMessage : errorMessage);
        }
    }

    @Override
    public void onResponse(String str) {
        if (isAborted()) {
            return;
        }
        AppLogger.debug(str);
        if (str != null) {
            if (str.startsWith("701\n")) {
                onFailure(-3, netErrorMessage);
                return;
            }
            if (str.startsWith("709\n")) {
                if (callback != null) {
                    callback.onResponse(false);
                }
                return;
            } else if (str.startsWith("0\nOK\n")) {
                if (callback != null) {
                    callback.onResponse(true);
                }
                return;
            }
        }
        // Null replies and any other prefix count as failures, so they are retried inside the
        // window.
        onFailure(-4, netErrorMessage);
    }

    public void startPolling(String key) {
        // The key must be set before the first poll runs; calling again restarts the 30-second
        // window with the new key.
        this.key = key;
        lastPollTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        });
    }
}
