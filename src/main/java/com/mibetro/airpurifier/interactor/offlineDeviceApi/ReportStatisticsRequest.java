/*
 * Reports usage statistics for one device to the offline device API, posting the device id and a
 * content string in a TokenRequestBody with this object as the reply handler.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class ReportStatisticsRequest extends ResponseCallback<Boolean> {

    public ReportStatisticsRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonValue) {
        // The reply body is not read; any reply that reaches this method yields true.
        return true;
    }

    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody body = new TokenRequestBody(context);
        // Only the device id is sent, and device must not be null since its getter is called
        // directly.
        body.addParam("deviceId", device.getDeviceId());
        body.addParam("content", content);
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", body.toString(), this);
    }
}
