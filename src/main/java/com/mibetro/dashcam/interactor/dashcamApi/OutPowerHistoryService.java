/*
 * Fetches one day of a device's status history from the offline-device V3 API and parses
 * resultBodyObject into OutPowerEntry items. The body carries the date, a fixed smartType, either
 * one keyIndex or a fixed list of three, and the phone's current zone and DST offsets. Whether a
 * keyIndex was given also picks the endpoint.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.OutPowerEntry;
import com.mibetro.midrive.base.model.DataTimeOffset;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class OutPowerHistoryService extends ResponseCallback<List<OutPowerEntry>> {

    public OutPowerHistoryService(Context context, callback.ResponseCallback2<List<OutPowerEntry>> callback) {
        super(context, callback);
    }

    @Override
    public List<OutPowerEntry> parseResponse(JSONObject resultBody) {
        return JSON.parseArray(resultBody.optString("resultBodyObject"), OutPowerEntry.class);
    }

    public void requestOutPowerHistory(String deviceId, int year, int month, int day, String keyIndex) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("year", year);
        tokenRequestBody.addParam("month", month);
        tokenRequestBody.addParam("day", day);
        tokenRequestBody.addParam("smartType", 51);
        // TextUtils.isEmpty treats null and the empty string alike, so either one selects the list
        // request and its endpoint.
        boolean requestAll = TextUtils.isEmpty(keyIndex);
        if (requestAll) {
            List<String> keyIndexes = new ArrayList<>();
            keyIndexes.add("1.2");
            keyIndexes.add("1.3");
            keyIndexes.add("1.4");
            tokenRequestBody.addParam("keyIndexList", keyIndexes);
        } else {
            tokenRequestBody.addParam("keyIndex", keyIndex);
        }
        Calendar instance = Calendar.getInstance();
        // Offsets go from milliseconds to 15-minute units by integer division, DST first and then
        // zone; for UTC+5:30, 19,800,000 / 1000 / 60 / 15 gives 22, and no DST gives 0.
        tokenRequestBody.addParam("timeOffset", new DataTimeOffset(instance.get(Calendar.DST_OFFSET) / 1000 / 60 / 15, instance.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 15));


        getStorage().request(apiHost.getHost() + (
                        requestAll ?
                                "/offlineDeviceApi/V3/getDeviceStatusHistoryDailyInKeyList" :
                                "/offlineDeviceApi/V3/getDeviceStatusHistoryDaily"),
                tokenRequestBody.toString(), this);
    }
}
