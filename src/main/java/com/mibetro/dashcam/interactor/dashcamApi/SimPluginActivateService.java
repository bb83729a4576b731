/*
 * Sends a device id and a plugin device id to the simPluginActivate endpoint, passing this object
 * as the callback; the reply body is not read.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginActivateService extends ResponseCallback<Boolean> {

    public SimPluginActivateService(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // Ignores the body and always returns true, so the value handed on carries nothing from
        // the server.
        return true;
    }

    public void activateSimPlugin(String deviceId, String pluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/simPluginActivate", requestBody.toString(), this);
    }
}
