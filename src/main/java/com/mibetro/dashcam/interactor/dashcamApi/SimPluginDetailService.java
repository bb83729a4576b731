/*
 * Fetches the SIM plugin details of a device from getSimPluginDetail and maps resultBodyObject
 * into a SimPluginDetail with fastjson. Only the device id is sent, and this object is passed as
 * the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginDetailService extends ResponseCallback<SimPluginDetail> {

    public SimPluginDetailService(Context context, callback.ResponseCallback2<SimPluginDetail> callback) {
        super(context, callback);
    }

    @Override
    public SimPluginDetail parseResponse(JSONObject resultBody) {
        // A missing resultBodyObject reaches fastjson as an empty string from optString.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), SimPluginDetail.class);
    }

    public void requestSimPluginDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getSimPluginDetail", requestBody.toString(), this);
    }
}
