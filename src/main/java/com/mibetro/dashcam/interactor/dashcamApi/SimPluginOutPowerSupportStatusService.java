/*
 * Sends a device id to the V3 simPluginSupportOutPower endpoint and returns the boolean in
 * resultBodyObject of the reply.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginOutPowerSupportStatusService extends ResponseCallback<Boolean> {

    public SimPluginOutPowerSupportStatusService(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // optBoolean yields false when resultBodyObject is absent or unreadable as a boolean, so a
        // missing value reads the same as false.
        return resultBody.optBoolean("resultBodyObject");
    }

    public void checkSimPluginOutPowerSupport(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().request(apiHost.getHost() + "/offlineDeviceApi/V3/simPluginSupportOutPower", requestBody.toString(), this);
    }
}
