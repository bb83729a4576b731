/*
 * Fetches the full detail of one device from the offline-device service, sending the device id in
 * a token-carrying body. The JSON string under resultBodyObject is parsed into a
 * DeviceWholeDetail.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.tirepressure.model.DeviceWholeDetail;

import org.json.JSONObject;

public class GetDeviceDetailRequest extends ResponseCallback<DeviceWholeDetail> {
    public GetDeviceDetailRequest(Context context, callback.ResponseCallback2<DeviceWholeDetail> callback) {
        super(context, callback);
    }

    @Override
    public DeviceWholeDetail parseResponse(JSONObject json) {
        // When resultBodyObject is absent, optString passes an empty string to the parser.
        return JSON.parseObject(json.optString("resultBodyObject"),  DeviceWholeDetail.class);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("deviceId", deviceId);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail", body.toString(), this);
    }
}
