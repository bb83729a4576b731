/*
 * Fetches 4G status from the device. send() requests the URL that AppConstants builds, and
 * parseResult uses fastjson to map the JSON reply to Status4g.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.Status4g;

public class GetStatus4g extends HisiBaseTask<Status4g> {

    public GetStatus4g(Context context, final callback.ResponseCallback2<Status4g> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getStatus4gUrl(context));
    }

    @Override
    public Status4g parseResult(String responseString) {
        // A null or empty body returns null, not an empty Status4g.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, Status4g.class);
    }
}
