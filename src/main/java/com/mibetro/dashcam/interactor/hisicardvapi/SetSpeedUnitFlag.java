/*
 * Sends a speed unit together with a send time to the device.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

public class SetSpeedUnitFlag extends HisiBaseTask<Boolean> {
    public SetSpeedUnitFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String speedUnit, String sendTime) {
        execute(AppConstants.setSpeedUnitFlagUrl(context, speedUnit, sendTime));
    }

    @Override
    public Boolean parseResult(String responseString) {
        // Unlike most of these setters, a null or empty body returns null instead of true, so
        // callers can tell an empty reply from a non-empty one.
        return TextUtils.isEmpty(responseString) ? null : true;
    }
}
