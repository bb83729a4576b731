/*
 * Reads or saves tire-pressure and temperature thresholds on the device; both requests share one
 * parser that turns the reply into a PressureTempThreshold via JsonUtils.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.PressureTempThreshold;
import com.mibetro.dashcam.utils.JsonUtils;
import callback.ResponseCallback2;

/**
 * 胎压 和 温度 的阈值
 */

public class PressureTempThresholdRequest extends HisiBaseTask<PressureTempThreshold> {


    public PressureTempThresholdRequest(Context context, ResponseCallback2<PressureTempThreshold> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * An empty payload gives null; otherwise the value from JsonUtils.fromString is passed on as
     * is.
     */
    @Override
    public PressureTempThreshold parseResult(String payload) {
        return TextUtils.isEmpty(payload) ? null : JsonUtils.fromString(payload, PressureTempThreshold.class);
    }

    public void sendQuery() {
        loadData(AppConstants.buildPressureTempQueryUrl(context));
    }

    /**
     * Only context reaches the save URL builder, so this method passes no threshold values of its
     * own.
     */
    public void sendSave() {
        loadData(AppConstants.buildPressureTempSaveUrl(context));
    }
}
