/*
 * Asks the offline-device service to unbind a device from an account car. The device id and car id
 * are sent in a token-carrying body, and every parsed response is reported as TRUE.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DebindAccountCarRequest extends ResponseCallback<Boolean> {
    public DebindAccountCarRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The response body is ignored; a call to parse is reported as success.
     */
    @Override
    public Boolean parseResponse(JSONObject json) {
        return Boolean.TRUE;
    }

    public void debindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody body = new TokenRequestBody(this.context);
        body.addParam("deviceId", deviceId);
        body.addParam("accountCarId", accountCarId);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", body.toString(), this);
    }
}
