/*
 * Sends usage statistics text for one device to the offline-device service. The request carries
 * the device id and the content in a token-carrying body, and a parsed response is reported as
 * TRUE.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.tirepressure.model.DBDevice;

import org.json.JSONObject;

public class ReportStatisticsRequest extends ResponseCallback<Boolean> {
    public ReportStatisticsRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return Boolean.TRUE;
    }

    /**
     * device must be non-null, because its id is read at once; content is passed through
     * unchanged.
     */
    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("deviceId", device.getDeviceId());
        body.addParam("content", content);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", body.toString(), this);
    }
}
