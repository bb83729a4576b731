/*
 * Sends a device id and a plugin device id to the simPluginDebind endpoint, passing this object as
 * the callback; the reply body is not read.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginDebindService extends ResponseCallback<Boolean> {

    public SimPluginDebindService(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // Any reply that reaches this method yields true, whatever its body holds.
        return true;
    }

    public void debindSimPlugin(String deviceId, String pluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("pluginDeviceId", pluginDeviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/simPluginDebind", requestBody.toString(), this);
    }
}
