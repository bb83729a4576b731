/*
 * Registers a subdevice with the server and, on a non-empty result, stores the returned SubDevice
 * in DeviceDatabase with the content list that was sent. addSubdevice must run before the response
 * arrives, because parseResponse reads the contents field it sets.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class AddSubdeviceRequest extends ResponseCallback<SubDevice> {
    /**
     * Shared between the call and its response; a second addSubdevice on the same instance
     * replaces it before an earlier reply is parsed.
     */
    private ArrayList<SubDevice.ContentBean> contents;

    public AddSubdeviceRequest(Context context, ResponseCallback2<SubDevice> callback) {
        super(context, callback);
    }

    public void addSubdevice(Integer subdeviceType, String offlineDeviceId, ArrayList<SubDevice.ContentBean> content) {
        this.contents = content;
        TokenRequestBody body = new TokenRequestBody(context);
        body.addParam("subdeviceType", subdeviceType);
        body.addParam("offlineDeviceId", offlineDeviceId);
        body.addParam("content", content);
        getStorage().postBody(apiHost.getBaseUrl() + "/dashcamApi/addSubdevice", body.toString(), this);
    }

    @Override
    public SubDevice parseResponse(JSONObject resObj) {
        String resultBodyStr = resObj.optString("resultBodyObject");
        // optString yields an empty string when resultBodyObject is absent, which returns null and
        // saves nothing.
        if (!TextUtils.isEmpty(resultBodyStr)) {
            SubDevice subDevice = JsonUtils.fromString(resultBodyStr, SubDevice.class);
            // The content comes from the request, not from the reply.
            subDevice.setContent(contents);
            AppLogger.errorTag("888","parseResult:绑定存入数据库 " + JsonUtils.toJson(subDevice));
            DeviceDatabase.getInstance(context).saveSubDevice(subDevice);
            return subDevice;
        } else {
            return null;
        }
    }
}
