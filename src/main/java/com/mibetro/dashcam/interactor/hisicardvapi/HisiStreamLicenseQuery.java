/*
 * fetchStreamLicense executes the request from AppConstants.getStreamLicense, and parseResult maps
 * the Result text to a StreamLicensed with fastjson. An empty or missing Result arrives at the
 * callback as a successful null rather than as an error.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.StreamLicensed;

import callback.ResponseCallback2;

public class HisiStreamLicenseQuery extends HisiBaseTask<StreamLicensed> {

    public HisiStreamLicenseQuery(Context context, ResponseCallback2<StreamLicensed> callback) {
        super(context, callback);
    }

    @Override
    public StreamLicensed parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, StreamLicensed.class);
    }

    public void fetchStreamLicense() {
        execute(AppConstants.getStreamLicense(context));
    }

}
