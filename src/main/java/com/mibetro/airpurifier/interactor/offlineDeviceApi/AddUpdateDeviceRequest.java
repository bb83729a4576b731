/*
 * Sends a device to the offline device API's addUpdateDevice endpoint as a signed JSON body and
 * maps the reply's resultBodyObject back into a DBDevice. addUpdateDevice wraps the device in an
 * AddUpdateDevice with token, optional UUID, channel, timestamp and signature, then posts it with
 * this object as the reply handler.
 */
package com.mibetro.airpurifier.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.airpurifier.model.AddUpdateDevice;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;

import org.json.JSONObject;

public class AddUpdateDeviceRequest extends ResponseCallback<DBDevice> {

    public AddUpdateDeviceRequest(Context context, callback.ResponseCallback2<DBDevice> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public DBDevice parseResponse(JSONObject jsonValue) {
        // Converts the resultBodyObject string of the reply into a DBDevice with fastjson.
        return JSON.parseObject(jsonValue.optString("resultBodyObject"), DBDevice.class);
    }

    public void addUpdateDevice(DBDevice device) {
        // One time value feeds both ts and the signature, so they stay consistent; it is the local
        // clock shifted by AppConstants.cloudTimeDelta.
        long time = System.currentTimeMillis() - analytics.AppConstants.cloudTimeDelta;
        // Signed text is device id, user ID and bind time joined with no separator, e.g. "d1", 42
        // and 1000 give "d1421000".
        String sigData = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();
        long channel = BaseApplication.fromContext(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The UUID is set only when the "UUID-token" platform is supported; otherwise that field
        // stays unset.
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token"))
            addUpdateDevice.setUuid(SecureManager.getInstance(context).getAppUuid());
        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channel);
        addUpdateDevice.setTs(String.valueOf(time));
        addUpdateDevice.setSig(new MibetroKeyUtils().sign(channel, time, sigData));
        // localData is left out of the request body
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/addUpdateDevice", JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
            @Override
            public boolean apply(Object object, String name, Object value) {
                // The name match ignores case, so a property spelled LocalData is dropped too.
                return !name.equalsIgnoreCase("localData");
            }
        }), this);
    }
}
