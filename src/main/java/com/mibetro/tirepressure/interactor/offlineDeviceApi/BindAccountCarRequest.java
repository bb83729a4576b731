/*
 * Asks the offline-device service to bind a device to an account car with a given bind type. The
 * fields are sent in a token-carrying request body, and every parsed response is reported as TRUE.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class BindAccountCarRequest extends ResponseCallback<Boolean> {
    public BindAccountCarRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The response body is not read; reaching this parse step counts as success.
     */
    @Override
    public Boolean parseResponse(JSONObject json) {
        return Boolean.TRUE;
    }

    /**
     * accountCarId and bindType are added as numbers, and all three parameters go into a body
     * built from the context's token data.
     */
    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        body.addParam("bindType", bindType);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", body.toString(), this);
    }
}
