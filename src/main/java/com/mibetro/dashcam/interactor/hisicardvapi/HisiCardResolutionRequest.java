/*
 * Asks the device for its resolution using the command from AppConstants.getResolution, and
 * reduces the JSON reply to the string stored under its "resolution" key.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

import org.json.JSONException;
import org.json.JSONObject;

public class HisiCardResolutionRequest extends HisiBaseTask<String> {

    public HisiCardResolutionRequest(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResult(String response) {
        try {
            JSONObject object = new JSONObject(response);
            return object.optString("resolution");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendCommand() {
        execute(AppConstants.getResolution(context));
    }
}
