/*
 * Asks the device for its recording state and turns the plain-text reply into a Boolean.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

public class GetRecordingStateFlag extends HisiBaseTask<Boolean> {
    public GetRecordingStateFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void query() {
        execute(AppConstants.getRecordingStateUrl(context));
    }

    @Override
    public Boolean parseResult(String responseString) {
        if(!TextUtils.isEmpty(responseString)) {
            // The whole body must equal "1" exactly, so "0", " 1" and a JSON object all give
            // false. An empty body also gives false.
            return "1".equals(responseString);
        }
        return false;
    }
}
