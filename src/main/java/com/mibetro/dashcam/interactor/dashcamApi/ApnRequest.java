package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.ApnResponse;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

/**
 * Asks the cloud for the 4G network settings of the device's SIM: the APN entries of a carrier
 * (getApns) and the server host with its DNS host lists (execute, no carrier given).
 */
public class ApnRequest extends ResponseCallback<ApnResponse> {

    public ApnRequest(Context context, ResponseCallback2<ApnResponse> callback) {
        super(context, callback);
    }

    @Override
    public ApnResponse parseResponse(JSONObject resObj) {
        return JSON.parseObject(resObj.optString("resultBodyObject"), ApnResponse.class);
    }

    public void getApns(String carrier, String mcc, String mnc) {
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("carrier", carrier);
        body.addParam("mcc", mcc);
        body.addParam("mnc", mnc);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/getApnConfig", body.toString(), this);
    }

    public void execute() {
        TokenRequestBody body = new TokenRequestBody(context);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/getApnConfig", body.toString(), this);
    }
}
