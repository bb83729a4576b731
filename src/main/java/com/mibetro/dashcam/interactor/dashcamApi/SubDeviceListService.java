/*
 * Fetches the sub-devices of an offline device, merges each one with locally stored content, and
 * saves it to DeviceDatabase before returning the list. requestSubDeviceList sends the offline
 * device id with this object as the callback, and parseResponse does both the parsing and the
 * database work.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class SubDeviceListService extends ResponseCallback<List<SubDevice>> {

    public SubDeviceListService(Context context, callback.ResponseCallback2<List<SubDevice>> callback) {
        super(context, callback);
    }

    public void requestSubDeviceList(String offlineDeviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("offlineDeviceId", offlineDeviceId);
        getStorage().request(apiHost.getHost() + "/dashcamApi/getSubdeviceList", requestBody.toString(), this);
    }

    @Override
    public List<SubDevice> parseResponse(JSONObject resultBody) {
        String content = resultBody.optString("resultBodyObject");
        // An empty or missing resultBodyObject returns null instead of an empty list.
        if (!TextUtils.isEmpty(content)) {
            List<SubDevice> subdevices = JSON.parseArray(content, SubDevice.class);
            if (subdevices != null && !subdevices.isEmpty()) {
                for (SubDevice subdevice : subdevices) {
                    long subdeviceId = subdevice.getId();
                    String offlineDeviceId = subdevice.getOfflineDeviceId();
                    // The database key is the MD5 hex of offlineDeviceId followed by the numeric
                    // id, so "abc" and 12 hash "abc12"; a null offlineDeviceId becomes "null" in
                    // the concatenation.
                    String dbId = CryptoUtils.md5Hex(offlineDeviceId + subdeviceId);
                    DBSubDeviceInfo subDeviceInfo = DeviceDatabase.getInstance(context).getSubDeviceInfo(dbId);
                    if (subDeviceInfo != null) {
                        String json = subDeviceInfo.getContent();
                        if (json != null) {
                            // Stored content replaces the server's content for this sub-device;
                            // the Gson TypeToken keeps ContentBean as the list's element type.
                            subdevice.setContent((List<SubDevice.ContentBean>) JsonUtils.fromJson(json, new TypeToken<List<SubDevice.ContentBean>>() {
                            }.getType()));
                        }
                    }
                    // Each parsed sub-device is saved, whether or not a stored record was found.
                    DeviceDatabase.getInstance(context).saveSubDevice(subdevice);
                }
            }
            return subdevices;
        } else {
            return null;
        }
    }
}
