/*
 * Writes a device's switch settings to the deviceSwitchApi endpoint and returns the boolean in
 * resultBodyObject of the reply.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class DeviceSwitchUpdateService extends ResponseCallback<Boolean> {

    public DeviceSwitchUpdateService(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // optBoolean gives false when resultBodyObject is missing or cannot be read as a boolean.
        return resultBody.optBoolean("resultBodyObject");
    }

    public void updateDeviceSwitch(String deviceId, boolean monitorVedioUpload, List<DeviceSwitch.SwitchDetail> details) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // The settings go into a fastjson object handed to addParams, beside the deviceId that is
        // added directly.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("monitorVedioUpload", monitorVedioUpload);
        // A null or empty details list is left out, so only monitorVedioUpload is sent.
        if (details != null && !details.isEmpty()) {
            params.put("details", details);
        }
        requestBody.addParams(params);
        getStorage().request(apiHost.getHost() + "/deviceSwitchApi/setDeviceSwitch", requestBody.toString(), this);
    }
}
