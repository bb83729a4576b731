package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes the speed unit of the watermark. Sent as setspeedunit.cgi?speed_unit=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class HisiSpeedUnitSetter extends HisiBaseTask<Boolean> {

    public HisiSpeedUnitSetter(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applySpeedUnit(String value) {
        execute(AppConstants.setValueUrl(context, "setspeedunit", "speed_unit", value));
    }
}
