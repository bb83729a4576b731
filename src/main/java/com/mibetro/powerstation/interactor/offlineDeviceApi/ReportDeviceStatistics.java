/*
 * Uploads a device's statistics, given as one prepared string, to the server. reportStatistics
 * posts deviceId and content, and parseResponse returns true for any reply without reading it.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class ReportDeviceStatistics extends ResponseCallback<Boolean> {

    public ReportDeviceStatistics(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonObject) {
        return true;
    }

    public void reportStatistics(String deviceId, String statistics) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        // statistics is sent as given, so the caller must already have serialized it.
        requestBody.addParam("content", statistics);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics",
                requestBody.toString(), this);
    }
}
