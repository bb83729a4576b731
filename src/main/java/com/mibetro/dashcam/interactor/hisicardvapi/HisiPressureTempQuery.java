/*
 * fetchPressureTemp executes the request from AppConstants.getPressureTemp, and parseResult
 * converts the Result text into a PressureTempBattery with JsonUtils.fromString. An empty or
 * missing Result is delivered to the callback as a successful null, so callers must handle null.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.PressureTempBattery;
import com.mibetro.dashcam.utils.JsonUtils;

import callback.ResponseCallback2;

public class HisiPressureTempQuery extends HisiBaseTask<PressureTempBattery> {

    public HisiPressureTempQuery(Context context, ResponseCallback2<PressureTempBattery> callback) {
        super(context, callback);
    }

    @Override
    public PressureTempBattery parseResult(String result) {
        return TextUtils.isEmpty(result) ? null : JsonUtils.fromString(result, PressureTempBattery.class);
    }

    public void fetchPressureTemp() {
        execute(AppConstants.getPressureTemp(context));
    }
}
