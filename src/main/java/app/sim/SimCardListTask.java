/*
 * Looks up the SIM cards linked to a device id and turns the reply into a list of SimCardInfo.
 * searchSimCards posts the token request body to the configured host with this task as handler,
 * and parseResponse converts the resultBodyObject JSON text with fastjson.
 */
package app.sim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.SimCardInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class SimCardListTask extends ResponseCallback<List<SimCardInfo>> {

    public SimCardListTask(Context context, ResponseCallback2<List<SimCardInfo>> callback) {
        super(context, callback);
    }

    @Override
    public List<SimCardInfo> parseResponse(JSONObject json) {
        String resultBodyObject = json.optString("resultBodyObject");
        List<SimCardInfo> list = JSON.parseArray(resultBodyObject, SimCardInfo.class);
        // A null parse result becomes an empty list, so the result is never null; otherwise the
        // entries are copied into a new ArrayList.
        return list == null ? new ArrayList<SimCardInfo>() : new ArrayList<>(list);
    }

    public void searchSimCards(String deviceId) {
        TokenRequestBody params = new TokenRequestBody(context);
        params.addParam("deviceId", deviceId);
        String url = AppConfigManager.getInstance().getHost() + "/mobiledataApi/V3/simHomestreamSearch";
        getStorage().post(url, params.toString(), this);
    }
}
