/*
 * Asks the offline-device service to delete a device. It builds the same signed payload as the
 * add-or-update request: the user token, the channel, an optional UUID, a timestamp shifted by
 * cloudTimeDelta and a signature over the channel, the timestamp and the joined device id, user id
 * and bind time. Only the endpoint differs, and a parsed response is reported as TRUE.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.tirepressure.model.AddUpdateDevice;
import com.mibetro.tirepressure.model.DBDevice;

import analytics.AppConstants;

import org.json.JSONObject;

/**
 * 删除设备
 */

public class DeleteDeviceRequest extends ResponseCallback<Boolean> {
    public DeleteDeviceRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return Boolean.TRUE;
    }

    public void deleteDevice(DBDevice device) {
         long curTime = System.currentTimeMillis();
        long delta = AppConstants.cloudTimeDelta;
        // For example a current time of 500000 and a delta of -100 give 500100; this value is both
        // sent as ts and signed.
        long realtime = curTime - delta;
        // No separator is used between the parts; a null part appears as the text "null" in the
        // signed string.
        String bindStr = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() +  device.getBindTime();

        long channelId = BaseApplication.fromContext(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The UUID field is filled only when the UUID-token platform is supported.
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
            addUpdateDevice.setUuid(SecureManager.getInstance(context).getAppUuid());
        }

        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channelId);
        addUpdateDevice.setTs(String.valueOf(realtime));
        MibetroKeyUtils utils = new MibetroKeyUtils();
        addUpdateDevice.setSig(utils.sign(channelId, realtime, bindStr));
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice",
                JSON.toJSONString(addUpdateDevice,new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        // A property named localData is skipped in any letter case, so it never
                        // reaches the server.
                        if (name.equalsIgnoreCase("localData")) {
                            return false;
                        }
                        return true;
                    }
                })
                , this);
    }
}
