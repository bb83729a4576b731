/*
 * Requests a PTZAngle from the device: requestPtzAngle passes h and v, in that order, to the
 * AppConstants URL builder and execute, and parseResult maps the reply into a PTZAngle.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.utils.JsonUtils;

public class PtzAngleRequest extends HisiBaseTask<PTZAngle> {

    public PtzAngleRequest(Context context,
            callback.ResponseCallback2<PTZAngle> callback) {
        super(context, callback);
    }

    @Override
    public PTZAngle parseResult(String result) {
        // Only null is short-circuited here; an empty string still goes to JsonUtils.fromString,
        // unlike the TextUtils.isEmpty guard in sibling parsers.
        if (result != null) {
            return JsonUtils.fromString(result, PTZAngle.class);
        }
        return null;
    }

    public void requestPtzAngle(String h, String v) {
        execute(AppConstants.getPtzAngleUrl(context, h, v));
    }
}
