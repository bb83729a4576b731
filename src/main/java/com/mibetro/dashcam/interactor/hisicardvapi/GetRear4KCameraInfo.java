/*
 * Fetches rear 4K camera information. send() requests the URL that AppConstants builds, and
 * parseResult uses fastjson to bind the JSON reply to Rear4KCameraInfo.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.Rear4KCameraInfo;

public class GetRear4KCameraInfo extends HisiBaseTask<Rear4KCameraInfo> {

    public GetRear4KCameraInfo(Context context, final callback.ResponseCallback2<Rear4KCameraInfo> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getRear4KCameraInfoUrl(context));
    }

    @Override
    public Rear4KCameraInfo parseResult(String responseString) {
        // A null or empty body returns null and skips the parser.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, Rear4KCameraInfo.class);
    }
}
