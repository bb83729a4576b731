/*
 * Deletes an alarm for a given device, sending both the alarm id and the device id, and reports
 * resultBodyObject as a Boolean.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DeleteAlarmV2Request extends ResponseCallback<Boolean> {

    public DeleteAlarmV2Request(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * 按 deviceId 删除告警。
     *
     * @param alarmId  告警 ID
     * @param deviceId 设备 ID
     */
    public void deleteAlarmForDevice(String alarmId, String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("alarmId", alarmId);
        body.addParam("deviceId", deviceId);
        // General device types use the V2 path; others use /dashcamApi/deleteDeviceAlarm, which
        // DeleteAlarmRequest also calls, but here with alarmId and deviceId instead of id.
        getStorage().postBody(apiHost.getBaseUrl()
                + (DashCamUtils.isGeneralDeviceType()
                ? "/dashcamApi/V2/deleteDeviceAlarm"
                : "/dashcamApi/deleteDeviceAlarm"), body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject resObj) {
        // A missing field also reads as false.
        return resObj.optBoolean("resultBodyObject");
    }
}
