/*
 * Sends a device's challenge answer to the offline device auth endpoint and turns the reply into
 * an AuthChallengeResponse. challengeAuth posts the request with this object as its own callback,
 * so the base class later hands the reply to parseResponse.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.powerstation.model.AuthChallengeResponse;
import com.mibetro.powerstation.protobuf.nano.PowerStationProto;

import org.json.JSONObject;

public class ChallengeAuth2 extends ResponseCallback<AuthChallengeResponse> {
    public ChallengeAuth2(Context context, ResponseCallback2<AuthChallengeResponse> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public AuthChallengeResponse parseResponse(JSONObject jsonObject) {
        // The payload sits as a JSON string under resultBodyObject; optString yields an empty
        // string when that key is missing.
        return JSON.parseObject(jsonObject.optString("resultBodyObject"), AuthChallengeResponse.class);
    }

    public void challengeAuth(String btMac, String deviceId, String challengeResponse, PowerStationProto.AuthInfo authRsp) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("btMac", btMac);
        requestBody.addParam("challengeBody", challengeResponse);
        // The body is posted as the string toString produces from the token body and its three
        // params.
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V3/challengeAuth",
                requestBody.toString(), this);
    }
}
