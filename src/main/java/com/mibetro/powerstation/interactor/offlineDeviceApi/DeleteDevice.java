/*
 * Deletes a bound device on the server with a signed request and reports success through the
 * callback. deleteDevice builds an AddUpdateDevice carrying the user token, the device, the
 * channel and a timestamp with its signature, serializes it with fastjson and posts it with this
 * object as the callback.
 */
package com.mibetro.powerstation.interactor.offlineDeviceApi;

import android.content.Context;

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.powerstation.model.AddUpdateDevice;
import com.mibetro.powerstation.model.DBDevice;

import analytics.AppConstants;

import org.json.JSONObject;

public class DeleteDevice extends ResponseCallback<Boolean> {
    public DeleteDevice(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonObject) {
        // Any reply that reaches parsing counts as success; the body is not read.
        return true;
    }

    public void deleteDevice(DBDevice device) {
        // ts is the current time minus AppConstants.cloudTimeDelta. The same value is both sent and
        // signed, so it must be computed only once.
        long ts = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        // Plain concatenation with no separator, e.g. device id "D1", user id "42" and bind time
        // 1000 give "D1421000"; this string feeds the sig call below.
        String bindToken = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();
        long channelId = BaseApplication.fromContext(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channelId);
        addUpdateDevice.setTs(String.valueOf(ts));
        // Request signature built from channel, timestamp and device/user/bind time
        addUpdateDevice.setSig(new MibetroKeyUtils().b(channelId, ts, bindToken));
        // The filter leaves out any property named localData, compared ignoring case, from the
        // JSON; every other property is kept.
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice",
                JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
                    @Override
                    public boolean apply(Object object, String name, Object value) {
                        if (name.equalsIgnoreCase("localData")) {
                            return false;
                        }
                        return true;
                    }
                }), this);
    }
}
