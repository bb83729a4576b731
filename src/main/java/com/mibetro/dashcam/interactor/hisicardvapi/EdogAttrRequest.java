/*
 * Retrieves the edog attribute record from the device: requestEdogAttr hands the URL built by
 * AppConstants to the inherited execute, and parseResult converts the response text into a
 * HisiEdogAttr with fastjson.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;

public class EdogAttrRequest extends HisiBaseTask<com.mibetro.dashcam.model.hisi.HisiEdogAttr> {

    public EdogAttrRequest(Context context,
            callback.ResponseCallback2<com.mibetro.dashcam.model.hisi.HisiEdogAttr> callback) {
        super(context, callback);
    }

    @Override
    public com.mibetro.dashcam.model.hisi.HisiEdogAttr parseResult(String result) {
        // A null or empty body short-circuits to null, so fastjson never receives blank input.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        com.mibetro.dashcam.model.hisi.HisiEdogAttr edogAttr = JSON.parseObject(result,
                com.mibetro.dashcam.model.hisi.HisiEdogAttr.class);
        return edogAttr;
    }

    public void requestEdogAttr() {
        execute(AppConstants.getEdogAttrUrl(context));
    }
}
