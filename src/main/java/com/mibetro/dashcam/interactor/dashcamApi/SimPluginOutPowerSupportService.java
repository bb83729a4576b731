/*
 * Sends a SIM plugin device id to the V3 simPluginSupportOutPower endpoint with this object as the
 * callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SimPluginOutPowerSupportService extends ResponseCallback<Boolean> {

    public SimPluginOutPowerSupportService(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // The reply body is never read; the value handed on is always true.
        return true;
    }

    public void requestSimPluginOutPowerSupport(String simPluginDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The id goes under simPluginDeviceId, while SimPluginOutPowerSupportStatusService sends
        // deviceId to the same path.
        requestBody.addParam("simPluginDeviceId", simPluginDeviceId);
        getStorage().request(apiHost.getHost() + "/offlineDeviceApi/V3/simPluginSupportOutPower", requestBody.toString(), this);
    }
}
