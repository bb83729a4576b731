/*
 * Deletes one alarm by id through /dashcamApi/deleteDeviceAlarm and reports the server's
 * resultBodyObject as a Boolean.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class DeleteAlarmRequest extends ResponseCallback<Boolean> {

    public DeleteAlarmRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void deleteAlarm(String id) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("id", id);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/deleteDeviceAlarm", body.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject resObj) {
        // A missing or non-boolean resultBodyObject reads as false, the same as a refused delete.
        return resObj.optBoolean("resultBodyObject");
    }
}
