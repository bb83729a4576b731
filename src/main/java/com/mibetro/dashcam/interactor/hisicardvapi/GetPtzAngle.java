/*
 * Queries a PTZ angle for a given version and id, and parses the reply into a PTZAngle with
 * JsonUtils.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

public class GetPtzAngle extends HisiBaseTask<PTZAngle> {

    public GetPtzAngle(Context context, final callback.ResponseCallback2<PTZAngle> callback) {
        super(context, callback);
    }

    public void queryAngle(int ptzVersion, String id) {
        // This call goes through subscribeRequest with its own retry policy instead of execute().
        // In Volley's argument order, the policy sets a 30000 ms timeout, zero retries and a 1.0
        // backoff multiplier. The int version becomes a string for the URL builder.
        subscribeRequest(AppConstants.getPtzAngleUrl(context, String.valueOf(ptzVersion), id), new DefaultRetryPolicy(30000, 0, 1.0f));
    }

    @Override
    public PTZAngle parseResult(String responseString) {
        // Only null is screened out here, so an empty string still reaches JsonUtils.fromString.
        if (responseString != null) {
            return JsonUtils.fromString(responseString, PTZAngle.class);
        } else {
            return null;
        }
    }
}
