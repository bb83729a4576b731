/*
 * Asks the server whether a dashcam is activated, posting the plugin and device ids to
 * /dashcamApi/activateCheck and reporting resultBodyObject as a Boolean.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class ActivateCheckRequest extends ResponseCallback<Boolean> {

    public ActivateCheckRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resObj) {
        // optBoolean gives false when resultBodyObject is missing or not a boolean, so false does
        // not tell these cases apart from a negative answer.
        return resObj.optBoolean("resultBodyObject");
    }

    public void checkActivation(String pluginDeviceId, String deviceId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("pluginDeviceId", pluginDeviceId);
        body.addParam("deviceId", deviceId);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/activateCheck", body.toString(), this);
    }
}
