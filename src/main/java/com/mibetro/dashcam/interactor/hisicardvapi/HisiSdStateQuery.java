/*
 * fetchSdState executes the request from AppConstants.getSdState, and parseResult maps the Result
 * text to a HisiSDState with fastjson. An empty or missing Result arrives at the callback as a
 * successful null rather than as an error.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiSDState;

import callback.ResponseCallback2;

public class HisiSdStateQuery extends HisiBaseTask<HisiSDState> {

    public HisiSdStateQuery(Context context, ResponseCallback2<HisiSDState> callback) {
        super(context, callback);
    }

    @Override
    public HisiSDState parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiSDState.class);
    }

    public void fetchSdState() {
        execute(AppConstants.getSdState(context));
    }
}
