/*
 * Deletes a device through the offline device API's deleteDevice endpoint. It builds the same
 * signed AddUpdateDevice body as the add/update request, with token, optional UUID, channel,
 * timestamp and signature. It then posts that body with this object as the reply handler.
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

public class DeleteDeviceRequest extends ResponseCallback<Boolean> {

    public DeleteDeviceRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject jsonValue) {
        // The reply body is not read; any reply that reaches this method yields true.
        return true;
    }

    public void deleteDevice(DBDevice device) {
        // One time value feeds both ts and the signature, so they agree; it is the local clock
        // shifted by AppConstants.cloudTimeDelta.
        long time = System.currentTimeMillis() - analytics.AppConstants.cloudTimeDelta;
        // Signed text is device id, user ID and bind time joined with no separator, e.g. "d1", 42
        // and 1000 give "d1421000".
        String sigData = device.getDeviceId() + BaseApplication.fromContext(context).getUserToken().getUserID() + device.getBindTime();
        long channel = BaseApplication.fromContext(context).getChannelId();
        AddUpdateDevice addUpdateDevice = new AddUpdateDevice();
        // The UUID is set only when the "UUID-token" platform is supported.
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token"))
            addUpdateDevice.setUuid(SecureManager.getInstance(context).getAppUuid());
        addUpdateDevice.setToken(BaseApplication.fromContext(context).getUserToken().getToken());
        addUpdateDevice.setDevice(device);
        addUpdateDevice.setChannel(channel);
        addUpdateDevice.setTs(String.valueOf(time));
        addUpdateDevice.setSig(new MibetroKeyUtils().sign(channel, time, sigData));
        // localData is left out of the request body
        getStorage().postJson(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/deleteDevice", JSON.toJSONString(addUpdateDevice, new PropertyFilter() {
            @Override
            public boolean apply(Object object, String name, Object value) {
                // The name match ignores case, so LocalData is dropped as well.
                return !name.equalsIgnoreCase("localData");
            }
        }), this);
    }
}
