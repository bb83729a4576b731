/*
 * Fetches the device's Wi-Fi information. send() requests the URL that AppConstants builds, and
 * parseResult uses fastjson to bind the JSON reply to HisiWifiInfo.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;

public class GetHisiWifiInfo extends HisiBaseTask<HisiWifiInfo> {

    public GetHisiWifiInfo(Context context, final callback.ResponseCallback2<HisiWifiInfo> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getHisiWifiInfoUrl(context));
    }

    @Override
    public HisiWifiInfo parseResult(String responseString) {
        // A null or empty body returns null without calling the parser, so a null result means no
        // content came back.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, HisiWifiInfo.class);
    }
}
