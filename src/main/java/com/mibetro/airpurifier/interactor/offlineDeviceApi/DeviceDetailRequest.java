/*
 * Fetches the full detail of one device from the offline device API, posting its deviceId in a
 * TokenRequestBody, and maps the reply's resultBodyObject into a DeviceWholeDetail.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.airpurifier.model.DeviceWholeDetail;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceDetailRequest extends ResponseCallback<DeviceWholeDetail> {

    public DeviceDetailRequest(Context context, callback.ResponseCallback2<DeviceWholeDetail> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public DeviceWholeDetail parseResponse(JSONObject jsonValue) {
        // Converts the resultBodyObject string of the reply into a DeviceWholeDetail with
        // fastjson.
        return JSON.parseObject(jsonValue.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void getDeviceDetail(String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail", body.toString(), this);
    }
}
