/*
 * Fetches the device attribute record: requestDeviceAttr passes the AppConstants URL to the
 * inherited execute, and parseResult maps the reply into a HisiDeviceAttr.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;

public class DeviceAttrRequest extends HisiBaseTask<HisiDeviceAttr> {

    public DeviceAttrRequest(Context context,
            callback.ResponseCallback2<HisiDeviceAttr> callback) {
        super(context, callback);
    }

    @Override
    public HisiDeviceAttr parseResult(String result) {
        // Unlike several sibling requests, no empty-body check runs before fastjson maps the text.
        return JSON.parseObject(result, HisiDeviceAttr.class);
    }

    public void requestDeviceAttr() {
        execute(AppConstants.getDeviceAttrUrl(context));
    }
}
