/*
 * Fetches stored statistics for one device and returns only their inner content. fetchStatistics
 * posts the deviceId with this object as callback, and parseResponse unwraps the reply.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.powerstation.model.DeviceStatistics;
import com.mibetro.powerstation.model.DeviceStatisticsResult;

import org.json.JSONObject;

public class GetOfflineDeviceStatistics extends ResponseCallback<DeviceStatistics> {

    public GetOfflineDeviceStatistics(Context context, ResponseCallback2<DeviceStatistics> responseCallback2) {
        super(context, responseCallback2);
    }

    public void fetchStatistics(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/getOfflineDeviceStatistics",
                requestBody.toString(), this);
    }

    @Override
    public DeviceStatistics parseResponse(JSONObject jsonObject) {
        // The reply is wrapped twice: resultBodyObject holds a DeviceStatisticsResult, and its
        // content is the DeviceStatistics returned.
        DeviceStatisticsResult result = JsonUtils.fromJson(jsonObject.optString("resultBodyObject"), DeviceStatisticsResult.class);
        // Guards the unwrap so a reply JsonUtils cannot map yields null instead of a
        // NullPointerException.
        if (result == null) {
            return null;
        }
        return result.getContent();
    }
}
