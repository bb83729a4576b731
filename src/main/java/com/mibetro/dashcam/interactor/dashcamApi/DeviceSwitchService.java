/*
 * Reads a device's switch settings from the deviceSwitchApi endpoint and maps resultBodyObject
 * into a DeviceSwitch with fastjson. requestDeviceSwitch sends only the device id and passes this
 * object as the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceSwitchService extends ResponseCallback<DeviceSwitch> {

    public DeviceSwitchService(Context context, callback.ResponseCallback2<DeviceSwitch> callback) {
        super(context, callback);
    }

    @Override
    public DeviceSwitch parseResponse(JSONObject resultBody) {
        // No null check is made; whatever fastjson yields is returned directly.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), DeviceSwitch.class);
    }

    public void requestDeviceSwitch(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().request(apiHost.getHost() + "/deviceSwitchApi/getDeviceSwitch", requestBody.toString(), this);
    }
}
