/*
 * Fetches a server timestamp. requestTs posts an empty body to the getTs endpoint with this object
 * as the callback, and parseResponse then reads the long value from resultBodyObject.
 */
package app.services;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class TimestampService extends ResponseCallback<Long> {
    public TimestampService(Context context, ResponseCallback2<Long> callback) {
        super(context, callback);
    }

    @Override
    public Long parseResponse(JSONObject responseValue) {
        Long result = -1L;
        try {
            // optLong returns -1 when the key is missing or not numeric, so -1 marks a failed read
            // in both cases.
            result = responseValue.optLong("resultBodyObject", -1);
        } catch (Exception e) {
            // keep the -1 fallback
        }
        return result;
    }

    public void requestTs() {
        getHttpClient().post(AppConfigManager.getInstance().getHost() + "/baseServiceApi/V2/getTs", "", this);
    }
}
