/*
 * Fetches the path of a wakeup video: requestWakeupVideoPath goes through subscribeRequest with
 * its own retry policy, and parseResult maps the body to a WakeupVideo with fastjson and keeps
 * only its file path.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.WakeupVideo;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

public class WakeupVideoPathRequest extends HisiBaseTask<String> {

    public WakeupVideoPathRequest(Context context,
            callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResult(String result) {
        // Null or empty replies yield null instead of a path.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        WakeupVideo wakeupVideo = JSON.parseObject(result, WakeupVideo.class);

        return wakeupVideo.getFilepath();
    }

    public void requestWakeupVideoPath() {
        // By Volley's DefaultRetryPolicy convention, this allows a 10000 ms timeout, no retries
        // and a backoff multiplier of 1.
        subscribeRequest(AppConstants.getWakeupVideoPathUrl(context), new DefaultRetryPolicy(10000, 0, 1f));
    }
}
