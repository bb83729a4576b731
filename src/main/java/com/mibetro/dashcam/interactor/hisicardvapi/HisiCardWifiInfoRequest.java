/*
 * Fetches the device's Wi-Fi details using the command from AppConstants.getWifiInfo, and maps the
 * JSON reply onto HisiWifiInfo with fastjson.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;

import callback.ResponseCallback2;

public class HisiCardWifiInfoRequest extends HisiBaseTask<HisiWifiInfo> {

    public HisiCardWifiInfoRequest(Context context, ResponseCallback2<HisiWifiInfo> callback) {
        super(context, callback);
    }

    @Override
    public HisiWifiInfo parseResult(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, HisiWifiInfo.class);
    }

    public void sendCommand() {
        execute(AppConstants.getWifiInfo(context));
    }
}
