/*
 * Asks the offline device API to bind a device to an account car, posting deviceId, accountCarId
 * and bindType in a TokenRequestBody with this object as the reply handler.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class BindAccountCarRequest extends ResponseCallback<Boolean> {

    public BindAccountCarRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonValue) {
        // The reply body is not read; any reply that reaches this method yields true.
        return true;
    }

    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        body.addParam("bindType", bindType);
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", body.toString(), this);
    }
}
