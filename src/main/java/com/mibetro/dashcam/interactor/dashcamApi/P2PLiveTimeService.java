/*
 * Sends a device id and a time value to the dashcam living endpoint, passing this object as the
 * callback, and parses resultBodyObject into a P2PLiveTime with fastjson.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.P2PLiveTime;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class P2PLiveTimeService extends ResponseCallback<P2PLiveTime> {

    public P2PLiveTimeService(Context context, callback.ResponseCallback2<P2PLiveTime> callback) {
        super(context, callback);
    }

    @Override
    public P2PLiveTime parseResponse(JSONObject resultBody) {
        return JSON.parseObject(resultBody.optString("resultBodyObject"), P2PLiveTime.class);
    }

    public void requestLiveTime(String deviceId, long time) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // time is sent as the caller gives it, with no conversion here.
        requestBody.addParam("time", time);
        getStorage().request(apiHost.getHost() + "/dashcamApi/living", requestBody.toString(), this);
    }
}
