/*
 * Binds a tire-pressure entry on the device from four strings and parses the JSON reply into a
 * TirePressureBind with JsonUtils.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.TirePressureBind;
import com.mibetro.dashcam.utils.JsonUtils;
import callback.ResponseCallback2;

public class TirePressureBindRequest extends HisiBaseTask<TirePressureBind> {

    public TirePressureBindRequest(Context context, ResponseCallback2<TirePressureBind> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * did, num, name and car go to the URL builder in this order, with no checks here.
     */
    public void sendBind(String did, String num, String name, String car) {
        loadData(AppConstants.buildTirePressureBindUrl(context, did, num, name, car));
    }

    /**
     * An empty payload gives null without calling JsonUtils.
     */
    @Override
    public TirePressureBind parseResult(String payload) {
        return TextUtils.isEmpty(payload) ? null : JsonUtils.fromString(payload, TirePressureBind.class);
    }
}
