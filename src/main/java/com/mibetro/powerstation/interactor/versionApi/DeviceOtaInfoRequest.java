/*
 * Checks with the server for newer firmware for one device and caches the answer per device
 * through DeviceDbManager. requestNewRomCheck first looks up the stored result and, if it was
 * queried less than 5000 ms ago, passes it straight to the callback. Otherwise it posts a
 * token-bearing request with this object as the response handler. parseResponse then turns the
 * reply into a DBDeviceOtaInfo, tags it with the remembered deviceId and saves it. The deviceId
 * field is shared between those two steps, so one instance should serve one check at a time.
 */
package com.mibetro.powerstation.interactor.versionApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import org.json.JSONObject;

import callback.ResponseCallback2;

/**
 * Asks the server whether newer firmware exists for a power station. The result is stored with
 * the device, and a stored result younger than five seconds is returned without a request.
 */
public class DeviceOtaInfoRequest extends ResponseCallback<DBDeviceOtaInfo> {

    private String deviceId;
    private DeviceDbManager deviceDbManager;

    public DeviceOtaInfoRequest(Context context, ResponseCallback2<DBDeviceOtaInfo> callback) {
        super(context, callback);
        deviceDbManager = DeviceDbManager.getInstance(context);
    }

    public void requestNewRomCheck(Long channel, Integer deviceType, Integer deviceModule, String deviceId,
                                   String baseVersion, String baseSubversion) {
        // Kept for parseResponse, which sets this ID on the parsed reply before saving it.
        this.deviceId = deviceId;
        DBDeviceOtaInfo dbDeviceOtaInfo = deviceDbManager.getDeviceOtaInfo(deviceId);
        // Example: with queryTime 3000 ms ago the stored result is returned and no request is
        // sent; at 6000 ms ago a request is made. A null queryTime always forces a request.
        if (dbDeviceOtaInfo != null && dbDeviceOtaInfo.getQueryTime() != null
                && System.currentTimeMillis() - dbDeviceOtaInfo.getQueryTime() < 5000) {
            callback.onResponse(dbDeviceOtaInfo);
            return;
        }
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // channel, deviceType and deviceModule are sent only when deviceType is non-null;
        // deviceModule may still be null then.
        if (deviceType != null) {
            requestBody.setChannel(channel);
            requestBody.addParam("deviceType", deviceType);
            requestBody.addParam("deviceModule", deviceModule);
        }
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("baseVersion", baseVersion);
        requestBody.addParam("baseSubversion", baseSubversion);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/versionApi/V2/checkNewRomFromApp", requestBody.toString(), this);
    }

    @Override
    public DBDeviceOtaInfo parseResponse(JSONObject response) {
        // The payload sits under resultBodyObject. The device ID is set locally, and the object
        // returned by saveDeviceOtaInfo, rather than the parsed one, is what reaches the callback.
        DBDeviceOtaInfo otaInfo = JSON.parseObject(response.optString("resultBodyObject"), DBDeviceOtaInfo.class);
        if (otaInfo != null) {
            otaInfo.setDeviceId(deviceId);
            otaInfo = deviceDbManager.saveDeviceOtaInfo(otaInfo);
        }
        return otaInfo;
    }
}
