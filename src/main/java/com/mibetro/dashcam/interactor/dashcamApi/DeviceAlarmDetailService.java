/*
 * Fetches one alarm of a device from the dashcam API and turns the reply into a DeviceAlarm.
 * requestAlarm builds a TokenRequestBody with the device and alarm ids and passes this object as
 * the request's callback. parseResponse reads the alarm from resultBodyObject, parses its raw
 * attachment string into a list and applies DashCamUtils.fixAlarmTimestamps to the alarm.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class DeviceAlarmDetailService extends ResponseCallback<DeviceAlarm> {

    public DeviceAlarmDetailService(Context context, callback.ResponseCallback2<DeviceAlarm> callback) {
        super(context, callback);
    }

    public void requestAlarm(String deviceId, String alarmId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("alarmId", alarmId);
        // DashCamUtils.isGeneralDeviceType picks the path: true selects the V2 endpoint, false the
        // older one.
        getStorage().request(apiHost.getHost() + (DashCamUtils.isGeneralDeviceType() ? "/dashcamApi/V2/getDeviceAlarm" : "/dashcamApi/getDeviceAlarm"), requestBody.toString(), this);
    }

    @Override
    public DeviceAlarm parseResponse(JSONObject resultBody) {
        DeviceAlarm alarm = JSON.parseObject(resultBody.optString("resultBodyObject"), DeviceAlarm.class);
        // A null parse result is returned as is, skipping the attachment and timestamp steps.
        if (alarm == null) {
            return null;
        }
        List<DeviceAlarm.Attachment> attachments = null;
        if (alarm.getAttachment() != null) {
            try {
                attachments = JSON.parseArray(alarm.getAttachment(), DeviceAlarm.Attachment.class);
            } catch (JSONException e) {
                // attachment is not a valid list; leave it unparsed
            }
        }
        DashCamUtils.fixAlarmTimestamps(alarm);

        if (attachments != null) {
            alarm.setAttachmentList(attachments);
        }
        return alarm;
    }
}
