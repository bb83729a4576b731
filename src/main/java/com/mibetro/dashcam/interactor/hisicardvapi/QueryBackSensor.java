/*
 * Queries the back-sensor state and reads the "backsensor" field of the JSON reply as a Boolean.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBackSensor extends HisiBaseTask<Boolean> {
    public QueryBackSensor(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void query() {
        execute(AppConstants.queryBackSensorUrl(context));
    }

    @Override
    public Boolean parseResult(String responseString) {
        if (!TextUtils.isEmpty(responseString)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseString);
                // Only the string "1" counts as true. A missing key gives "" from optString, and
                // therefore false.
                return "1".equals(jsonObject.optString("backsensor"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty body or malformed JSON reaches this line and returns true, so those cases read
        // the same as a "1" reply.
        return true;
    }
}
