/*
 * Updates an existing subdevice on the server and, when the reply carries a result body, saves the
 * returned SubDevice to DeviceDatabase with the content list from the request.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class SubDeviceUpdateRequest extends ResponseCallback<SubDevice> {
    /**
     * Set by updateSubdevice and read in parseResponse, so the call must come before the reply,
     * and a reused instance attaches the latest content.
     */
    private ArrayList<SubDevice.ContentBean> contents;

    public SubDeviceUpdateRequest(Context context, ResponseCallback2<SubDevice> callback) {
        super(context, callback);
    }

    @Override
    public SubDevice parseResponse(JSONObject resObj) {
        String resultBodyStr = resObj.optString("resultBodyObject");
        // An absent resultBodyObject reads as an empty string, so nothing is saved and null is
        // returned.
        if (!TextUtils.isEmpty(resultBodyStr)) {
            SubDevice subDevice = JsonUtils.fromString(resultBodyStr, SubDevice.class);
            subDevice.setContent(contents);
            DeviceDatabase.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        } else {
            return null;
        }
    }

    public void updateSubdevice(Long subdeviceId, Integer subdeviceType, String offlineDeviceId, ArrayList<SubDevice.ContentBean> content) {
        this.contents = content;
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("subdeviceId", subdeviceId);
        body.addParam("subdeviceType", subdeviceType);
        body.addParam("offlineDeviceId", offlineDeviceId);
        // The same list is also kept in contents for parseResponse.
        body.addParam("content", content);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/updateSubdevice", body.toString(), this);
    }
}
