/*
 * Posts a device id and a plugin device id to the activateCheckV2 endpoint and parses
 * resultBodyObject into a SimPluginStatus with fastjson. The request passes this object as its
 * callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SimPluginStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginActivateCheckService extends ResponseCallback<SimPluginStatus> {

    public SimPluginActivateCheckService(Context context, callback.ResponseCallback2<SimPluginStatus> callback) {
        super(context, callback);
    }

    @Override
    public SimPluginStatus parseResponse(JSONObject resultBody) {
        // A missing resultBodyObject reaches fastjson as an empty string from optString.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), SimPluginStatus.class);
    }

    public void checkSimPluginActivation(String deviceId, String pluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // Both ids travel in the same body; the plugin id goes under pluginDeviceId.
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/activateCheckV2", requestBody.toString(), this);
    }
}
