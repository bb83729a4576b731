/*
 * Turns a device's lost mode on or off, or queries it: each of the three calls posts the same
 * deviceId body to its own dashcamApi endpoint, and every reply goes through the one
 * parseResponse, which turns resultBodyObject into a DeviceTrackStatus for the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceTrackStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class LostModeInteractor extends ResponseCallback<DeviceTrackStatus> {

    public LostModeInteractor(Context context, ResponseCallback2<DeviceTrackStatus> callback) {
        super(context, callback);
    }

    public void enableLostMode(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/lostOn", requestBody.toString(), this);
    }

    public void disableLostMode(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/lostOff", requestBody.toString(), this);
    }

    @Override
    public DeviceTrackStatus parseResponse(JSONObject response) {
        // Shared by the lostOn, lostOff and getLostStatus replies, so the callback gets a
        // DeviceTrackStatus with no sign of which request produced it; a missing key hands
        // fastjson an empty string.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceTrackStatus.class);
    }

    public void queryLostStatus(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/getLostStatus", requestBody.toString(), this);
    }
}
