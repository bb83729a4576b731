/*
 * Asks the offline device API to unbind a device from an account car, posting deviceId and
 * accountCarId in a TokenRequestBody with this object as the reply handler.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DebindAccountCarRequest extends ResponseCallback<Boolean> {

    public DebindAccountCarRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonValue) {
        // The reply body is not read; any reply that reaches this method yields true.
        return true;
    }

    public void debindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", body.toString(), this);
    }
}
