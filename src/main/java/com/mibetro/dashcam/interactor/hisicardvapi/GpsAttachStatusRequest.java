/*
 * Queries the device for its GPS attach state and reduces the JSON reply to a Boolean read from
 * the gpsattach field.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;
import callback.ResponseCallback2;

public class GpsAttachStatusRequest extends HisiBaseTask<Boolean> {

    public GpsAttachStatusRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * Only a gpsattach value of "1" gives true; an empty body, invalid JSON (logged) or a missing
     * key, which optString turns into "", all give false, e.g. {"gpsattach":"0"} gives false.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject result = new JSONObject(jsonStr);
                String resultCode = result.optString("gpsattach");
                return "1".equals(resultCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void sendQuery() {
        loadData(AppConstants.buildGpsAttachStatusUrl(context));
    }
}
