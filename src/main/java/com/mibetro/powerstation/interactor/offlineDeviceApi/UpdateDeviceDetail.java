/*
 * Sends a device's new nickname to the server and reports the server's boolean result.
 * updateDetail takes only the id and nickname from the DBDevice; no other field is sent.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.powerstation.model.DBDevice;

import org.json.JSONObject;

public class UpdateDeviceDetail extends ResponseCallback<Boolean> {
    public UpdateDeviceDetail(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonObject) {
        // Unlike the offline device calls that return true outright, the result here is the
        // Boolean parsed from resultBodyObject.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), Boolean.class);
    }

    public void updateDetail(DBDevice deviceDetail) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The param is named offlineDeviceId here, not deviceId as in the other requests.
        requestBody.addParam("offlineDeviceId", deviceDetail.getDeviceId());
        requestBody.addParam("deviceNickName", deviceDetail.getNickName());
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/updateDeviceDetail",
                requestBody.toString(), this);
    }
}
