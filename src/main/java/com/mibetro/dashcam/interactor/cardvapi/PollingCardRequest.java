/*
 * Repeatedly queries the camera's polling URL for up to 30 seconds until it gives a definite
 * answer. startPolling records the start time and posts the first poll; each failure, null reply
 * or unknown reply inside that window schedules another poll 200 ms later, while "709\n" reports
 * false and "0\nOK\n" reports true. Once 30 seconds have passed, the next failure goes to onError
 * instead.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.DefaultRetryPolicy;
import com.mibetro.midrive.volley.RetryPolicy;

import java.net.URL;

import callback.ResponseCallback2;

public class PollingCardRequest extends CardRequestBase<Boolean> {
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this request, so that
     * thread needs one and polls run on it.
     */
    private Handler handler = new Handler();
    private long lastPollTime;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 0, 1f);
    private String netErrorMessage;

    public PollingCardRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
        try {
            netErrorMessage = context.getString(R.string.dc_net_error);
        } catch (Exception e) {
        }
    }

    @Override
    public Boolean parse2(String JSON) {
        return null;
    }

    private void poll() {
        URL url = ApiUrls.getPollingUrl(context, "30");
        getService().requestAdvanced(url==null?"":url.toString(), this, false, false, false, retryPolicy);
    }

    @Override
    public void onFailure(int code, String errorMessage) {
        if (isAborted()) {
            return;
        }
        // 30秒内每隔200毫秒重试
        if (System.currentTimeMillis() < lastPollTime + 30 * 1000) {
            // Example: started at t = 0 ms, a failure at 29900 ms retries at 30100 ms; if that
            // fails too, 30100 is not below 0 + 30000, so onError fires.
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
                // A "701\n" reply passes through onFailure, so it is retried inside the window
                // like a network error.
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
        onFailure(-4, netErrorMessage);
    }

    public void startPolling() {
        lastPollTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        });
    }
}
