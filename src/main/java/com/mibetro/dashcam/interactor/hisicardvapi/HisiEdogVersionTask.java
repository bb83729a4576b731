/*
 * Fetches a HisiEdogVersion: fetchVersion hands the URL from AppConstants.edogVersionUrl to the
 * inherited execute, and the parseResult override turns the response text into the model with
 * fastjson.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;

public class HisiEdogVersionTask extends HisiBaseTask<HisiEdogVersion> {

    public HisiEdogVersionTask(Context context, callback.ResponseCallback2<HisiEdogVersion> taskCallback) {
        super(context, taskCallback);
    }


    public void fetchVersion() {
        execute(AppConstants.edogVersionUrl(context));
    }

    @Override
    public HisiEdogVersion parseResult(String result) {
        // An empty or null body yields null instead of a parse attempt, so the callback can
        // receive a null version.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiEdogVersion.class);
    }
}
