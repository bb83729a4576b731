/*
 * Asks the server whether an IMSI belongs to an official SIM card and reduces the reply to a
 * Boolean. checkSimCard posts the token request body to the configured host and registers this
 * task as the response handler; its parseResponse supplies the value.
 */
package app.sim;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class SimCardCheckTask extends ResponseCallback<Boolean> {

    public SimCardCheckTask(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        // Yields false when the key is absent or not a boolean.
        return json.optBoolean("resultBodyObject");
    }

    public void checkSimCard(String imsi) {
        TokenRequestBody params = new TokenRequestBody(context);
        params.addParam("imsi", imsi);
        String url = AppConfigManager.getInstance().getHost() + "/mobiledataApi/V3/checkSimCardOfficialForApp";
        getStorage().post(url, params.toString(), this);
    }
}
