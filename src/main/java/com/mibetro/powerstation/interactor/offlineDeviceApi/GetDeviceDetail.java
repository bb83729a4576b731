/*
 * Fetches the full detail of one device by id and maps the reply into DeviceWholeDetail.
 * fetchDetail posts a token body with deviceId and this object as the callback, so the base class
 * hands the reply to parseResponse.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.powerstation.model.DeviceWholeDetail;

import org.json.JSONObject;

public class GetDeviceDetail extends ResponseCallback<DeviceWholeDetail> {
    public GetDeviceDetail(Context context, ResponseCallback2<DeviceWholeDetail> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public DeviceWholeDetail parseResponse(JSONObject jsonObject) {
        // Reads the JSON string under resultBodyObject; a missing key gives JsonUtils an empty
        // string.
        return JsonUtils.fromJson(jsonObject.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void fetchDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getDeviceDetail",
                requestBody.toString(), this);
    }
}
