/*
 * Fetches a dashcam's status by device id from /dashcamApi/getDashcamStatus and converts
 * resultBodyObject into a DashcamStatus with fastjson.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DashcamStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DashcamStatusRequest extends ResponseCallback<DashcamStatus> {

    public DashcamStatusRequest(Context context, ResponseCallback2<DashcamStatus> callback) {
        super(context, callback);
    }

    @Override
    public DashcamStatus parseResponse(JSONObject resObj) {
        // resultBodyObject is read as a string, so a nested JSON object is turned back into text
        // by org.json before fastjson maps its fields.
        return JSON.parseObject(resObj.optString("resultBodyObject"), DashcamStatus.class);
    }

    public void getStatus(String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/getDashcamStatus", body.toString(), this);
    }
}
