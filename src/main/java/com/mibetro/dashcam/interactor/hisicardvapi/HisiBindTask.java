/*
 * Binds the camera to a user: bindDevice sends the request from AppConstants.buildBindRequest
 * straight to getWithOptions, skipping subscribeRequest, so nothing is added to disposables.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiBindResult;

import callback.ResponseCallback2;

public class HisiBindTask extends HisiBaseTask<HisiBindResult> {

    public HisiBindTask(Context context, ResponseCallback2<HisiBindResult> callback) {
        super(context, callback);
    }

    @Override
    public HisiBindResult parseResult(String result) {
        // An empty or missing Result reaches the callback as a successful null, not as an error.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiBindResult.class);
    }

    public void bindDevice(String userId) {
        getRequestQueue().getWithOptions(AppConstants.buildBindRequest(context, userId), this, false, false, false);
    }
}
