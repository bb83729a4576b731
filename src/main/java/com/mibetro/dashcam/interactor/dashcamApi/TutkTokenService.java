/*
 * Fetches a TutkToken for a device from getTutkToken and maps resultBodyObject into it with
 * fastjson. The request carries only the device id and passes this object as the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.TutkToken;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class TutkTokenService extends ResponseCallback<TutkToken> {

    public TutkTokenService(Context context, callback.ResponseCallback2<TutkToken> callback) {
        super(context, callback);
    }

    @Override
    public TutkToken parseResponse(JSONObject resultBody) {
        // An absent resultBodyObject reaches fastjson as an empty string.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), TutkToken.class);
    }

    public void requestTutkToken(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getTutkToken", requestBody.toString(), this);
    }
}
