/*
 * Sends a device record to the offline-device service's add-or-update endpoint and returns the
 * device that the server sends back. The request carries the user token, the channel, an optional
 * app UUID, a timestamp adjusted by cloudTimeDelta and a signature. The signature covers the
 * channel, that same timestamp and a string joined from the device id, the user id and the bind
 * time. The payload is serialized with fastjson, and any property named localData is left out.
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
 * 新增更新设备
 */

public class AddUpdateDeviceRequest extends ResponseCallback<DBDevice> {
    public AddUpdateDeviceRequest(Context context, callback.ResponseCallback2<DBDevice> callback) {
        super(context, callback);
    }

    /**
     * The device JSON sits as a string under resultBodyObject; optString yields an empty string
     * when that key is missing.
     */
    @Override
    public DBDevice parseResponse(JSONObject json) {
        return JSON.parseObject(json.optString("resultBodyObject"), DBDevice.class);
    }

    public void addUpdateDevice(DBDevice device) {
        long curTime = System.currentTimeMillis();
        long delta = AppConstants.cloudTimeDelta;
        // The local clock is shifted by the stored delta; for example a current time of 1000000
        // and a delta of 250 give 999750. The same value is sent as ts and fed to the signature,
        // so the two must stay equal.
        long realtime = curTime - delta;
        // Plain string concatenation with no separator; a null id or bind time becomes the text
        // "null" inside the signed string.
        String bindStr = device.getDeviceId()  + BaseApplication.fromContext(context).getUserToken().getUserID() +  device.getBindTime();

        long channelId = BaseApplication.fromContext(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The UUID is included only when the platform reports UUID-token support; otherwise it is
        // left unset.
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
            addUpdateDevice.setUuid(SecureManager.getInstance(context).getAppUuid());
        }

        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channelId);
        addUpdateDevice.setTs(String.valueOf(realtime));
        MibetroKeyUtils utils = new MibetroKeyUtils();
        // The signature uses the same channelId and realtime values that are placed in the body,
        // so the payload and signature must be built from identical inputs.
        addUpdateDevice.setSig(utils.sign(channelId, realtime, bindStr));
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/addUpdateDevice"
                ,JSON.toJSONString(addUpdateDevice,new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        // The match ignores case, so a property named LocalData or LOCALDATA is
                        // also left out of the request.
                        if (name.equalsIgnoreCase("localData")) {
                            return false;
                        }
                        return true;
                    }
                })
                , this);
    }
}
