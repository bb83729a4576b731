/*
 * fetchSatelliteLocate executes the request from AppConstants.getSatelliteLocate, and parseResult
 * maps the Result text to a SatelliteLocate with fastjson. An empty or missing Result reaches the
 * callback through onResponse, not onError, as null, so callers need a null check.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.SatelliteLocate;

import callback.ResponseCallback2;

public class HisiSatelliteLocateQuery extends HisiBaseTask<SatelliteLocate> {

    public HisiSatelliteLocateQuery(Context context, ResponseCallback2<SatelliteLocate> callback) {
        super(context, callback);
    }

    @Override
    public SatelliteLocate parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, SatelliteLocate.class);
    }

    public void fetchSatelliteLocate() {
        execute(AppConstants.getSatelliteLocate(context));
    }
}
