/*
 * Fetches a device's position from the getPosition endpoint, passing this object as the request's
 * callback, and maps resultBodyObject into a DevicePosition with fastjson.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DevicePositionService extends ResponseCallback<DevicePosition> {

    public DevicePositionService(Context context, callback.ResponseCallback2<DevicePosition> callback) {
        super(context, callback);
    }

    @Override
    public DevicePosition parseResponse(JSONObject resultBody) {
        // A missing resultBodyObject gives optString an empty string rather than null, and that
        // string is what fastjson parses.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), DevicePosition.class);
    }

    public void requestDevicePosition(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getPosition", requestBody.toString(), this);
    }
}
