/*
 * Sends a value-added service type to isActiveValueAddedService and maps resultBodyObject into a
 * ValueAddedServiceStatus with fastjson. Of the params added here, only the type is sent, under
 * valueAddedService, with no device id, and this object is passed as the callback.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.ValueAddedServiceStatus;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class ValueAddedServiceStatusService extends ResponseCallback<ValueAddedServiceStatus> {

    public ValueAddedServiceStatusService(Context context, callback.ResponseCallback2<ValueAddedServiceStatus> callback) {
        super(context, callback);
    }

    @Override
    public ValueAddedServiceStatus parseResponse(JSONObject resultBody) {
        // An absent resultBodyObject reaches fastjson as an empty string from optString.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), ValueAddedServiceStatus.class);
    }

    public void requestValueAddedServiceStatus(int valueAddedServiceType) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("valueAddedService", valueAddedServiceType);
        getStorage().request(apiHost.getHost() + "/dashcamApi/isActiveValueAddedService", requestBody.toString(), this);
    }
}
