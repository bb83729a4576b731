/*
 * Queries the current PTZ angle. sendQuery loads the angle URL through loadData, and parseResult
 * maps the JSON text onto a PTZAngle through JsonUtils, giving null for a null payload.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.PTZAngle;
import com.mibetro.dashcam.utils.JsonUtils;
import callback.ResponseCallback2;

public class CurrentPtzAngleRequest extends HisiBaseTask<PTZAngle> {

    public CurrentPtzAngleRequest(Context context, ResponseCallback2<PTZAngle> responseCallback2) {
        super(context, responseCallback2);
    }

    public void sendQuery() {
        // Uses loadData, whereas the setters in this package call execute.
        loadData(AppConstants.buildPtzAngleUrl(context));
    }

    @Override
    public PTZAngle parseResult(String payload) {
        // Only null is rejected here. An empty string is still handed to JsonUtils.
        if (payload != null) {
            return JsonUtils.fromString(payload, PTZAngle.class);
        }
        return null;
    }
}
