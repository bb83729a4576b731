/*
 * fetchSpeedUnit executes the request from AppConstants.getSpeedUnit, and parseResult takes only
 * the speed_unit field from the Result object. An empty Result, or one that is not a JSON object,
 * gives null, and a Result without that key gives an empty string; both arrive as successes.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback2;

public class HisiSpeedUnitQuery extends HisiBaseTask<String> {

    public HisiSpeedUnitQuery(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    public void fetchSpeedUnit() {
        execute(AppConstants.getSpeedUnit(context));
    }

    @Override
    public String parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject ro = new JSONObject(result);
            return ro.optString("speed_unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
