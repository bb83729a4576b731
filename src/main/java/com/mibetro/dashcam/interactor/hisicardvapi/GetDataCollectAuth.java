/*
 * Reads the data-collect authorization value from the device. query() requests the URL that
 * AppConstants builds, and parseResult returns the string stored under "data_collect_auth" in the
 * JSON reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataCollectAuth extends HisiBaseTask<String> {
    public GetDataCollectAuth(Context context, final callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    public void query() {
        execute(AppConstants.getDataCollectAuthUrl(context));
    }

    @Override
    public String parseResult(String responseString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseString);
            // optString returns an empty string when the key is absent, so a valid reply without
            // the field gives "" rather than null.
            return jsonObject.optString("data_collect_auth");
        } catch (JSONException e) {
            // Malformed JSON falls through to the null return, so null marks an unparsable reply.
            e.printStackTrace();
        }
        return null;
    }
}
