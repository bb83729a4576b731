/*
 * Sends a bind command for an id and resends it every 200 ms until the device answers with a
 * recognized ResultCode or 30 s have passed since load(). load() stores the id and start time and
 * posts the first attempt; failures and unrecognized replies go to onError, which schedules the
 * next attempt, so the callback hears only a final result.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.volley.DefaultRetryPolicy;
import com.mibetro.midrive.volley.RetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;
import callback.ResponseCallback2;

public class RetryingBindRequest extends HisiBaseTask<Boolean> {
    /**
     * Read at send time, so a newer load() changes what already-scheduled retries send.
     */
    private String requestParam;
    /**
     * A no-argument Handler uses the Looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();
    private long lastRequestTime;
    private String networkErrorMessage;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 0, 1f);
    public RetryingBindRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
        try {
            networkErrorMessage = context.getString(R.string.net_error);
        } catch (Exception ignored) {
        }
    }

    static void retryRequest(RetryingBindRequest obj) {
        obj.sendRequest();
    }

    /**
     * Builds a new policy object for every attempt and sends that one request through
     * requestAdvanced.
     */
    private void sendRequest() {
        retryPolicy = new DefaultRetryPolicy(10 * 1000, 0, 1f);
        getRequestQueue().requestAdvanced(AppConstants.buildRetryBindUrl(context, requestParam), this, false, false, false, retryPolicy);
    }

    /**
     * Unused by the onResponse override below, which reads ResultCode itself.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return null;
    }

    public void load(String fileid) {
        requestParam = fileid;
        lastRequestTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                retryRequest(RetryingBindRequest.this);
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        if (isActivityGone()) {
            return;
        }
        // keep retrying every 200 ms for up to 30 s after load()
        if (System.currentTimeMillis() < lastRequestTime + (30 * 1000)) {
            // Example: load() at t=0 and an error at t=29 900 ms schedule one more try near t=30
            // 100; that try's error lands outside the window and reaches the callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryRequest(RetryingBindRequest.this);
                }
            }, 200);
        } else {
            if (callback != null) {
                if (TextUtils.isEmpty(msg)) {
                    msg = networkErrorMessage;
                }
                callback.onError(code, msg);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        if (isActivityGone()) {
            return;
        }
        AppLogger.debug(response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String resultCode = jsonObject.optString("ResultCode");
                if ("0".equals(resultCode)) {
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                    return;
                } else if ("-6675".equals(resultCode)) {
                    if (callback != null) {
                        callback.onResponse(false);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any other ResultCode or an unparseable body is treated as an error, so it is retried
        // while the window is open.
        onError(-4, networkErrorMessage);
    }
}
