/*
 * Fetches one sub-device by its id and offline device id, parses it with the dashcam JsonUtils,
 * and saves it to DeviceDatabase before returning it. The request passes this object as its
 * callback, so parsing and saving both happen in parseResponse.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class SubDeviceService extends ResponseCallback<SubDevice> {

    public SubDeviceService(Context context, callback.ResponseCallback2<SubDevice> callback) {
        super(context, callback);
    }

    public void requestSubDevice(Integer subdeviceId, String offlineDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("subdeviceId", subdeviceId);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getSubdevice", requestBody.toString(), this);
    }

    @Override
    public SubDevice parseResponse(JSONObject resultBody) {
        String content = resultBody.optString("resultBodyObject");
        if (!TextUtils.isEmpty(content)) {
            SubDevice subdevice = JsonUtils.fromString(content, SubDevice.class);
            // Unlike the list service, no stored content is looked up, so the saved record holds
            // only what was parsed from the reply.
            DeviceDatabase.getInstance(context).saveSubDevice(subdevice);
            return subdevice;
        } else {
            return null;
        }
    }
}
