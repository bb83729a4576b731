/*
 * Asks the dashcam API for one device's alarm counts grouped by creation time and parses
 * resultBodyObject into a list of OutPowerCount with fastjson. The request passes this object as
 * its callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.OutPowerCount;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class OutPowerCountService extends ResponseCallback<List<OutPowerCount>> {

    public OutPowerCountService(Context context, callback.ResponseCallback2<List<OutPowerCount>> callback) {
        super(context, callback);
    }

    @Override
    public List<OutPowerCount> parseResponse(JSONObject resultBody) {
        // Unlike the alarm services, no JSONException is caught here, so a malformed array escapes
        // parseResponse.
        return JSON.parseArray(resultBody.optString("resultBodyObject"), OutPowerCount.class);
    }

    public void requestOutPowerCount(String deviceId, Long beginTime, Long endTime, int alarmType) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("deviceId", deviceId);
        tokenRequestBody.addParam("beginTime", beginTime);
        tokenRequestBody.addParam("endTime", System.currentTimeMillis());
        tokenRequestBody.addParam("alarmType", alarmType);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getSumCountGroupByCreateTime", tokenRequestBody.toString(), this);
    }
}
