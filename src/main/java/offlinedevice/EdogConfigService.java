/*
 * Fetches the edog configuration list and parses it into EdogStatus items.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EdogConfigService extends ResponseCallback<List<EdogStatus>> {
    public EdogConfigService(Context context, callback.ResponseCallback2<List<EdogStatus>> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public List<EdogStatus> parseResponse(JSONObject response) {
        try {
            // getJSONObject throws if resultBodyObject is absent or not an object, and that case
            // returns an empty list rather than an error.
            JSONObject jo = response.getJSONObject("resultBodyObject");
            // The list itself is the configList field, parsed as a JSON array string.
            return JSON.parseArray(jo.optString("configList"), EdogStatus.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void getEdogConfig() {
        // The body has no parameters beyond what TokenRequestBody builds from the context.
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/getEdogConfig", requestBody.toString(), this);
    }
}
