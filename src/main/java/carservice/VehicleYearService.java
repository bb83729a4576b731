/*
 * Fetches model-year data for a vehicle and displacement pair and parses the reply into a
 * VehicleYear. The body is chosen by "UUID-token" platform support, either a token body or the
 * header map turned into JSON, and each form carries vehicleId and paiLiang.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.Map;

import org.json.JSONObject;

public class VehicleYearService extends ResponseCallback<VehicleYear> {

    public VehicleYearService(Context context, callback.ResponseCallback2<VehicleYear> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public VehicleYear parseResponse(JSONObject resultBody) {
        return JSON.parseObject(resultBody.optString("resultBodyObject"), VehicleYear.class);
    }

    public void getVehicleYearByPaiLiang(String vehicleId, String paiLiang) {
        String requestBody;
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            tokenRequestBody.addParam("vehicleId", "" + vehicleId);
            tokenRequestBody.addParam("paiLiang", paiLiang);
            requestBody = tokenRequestBody.toString();
        } else {
            Map<String, String> map = getHeaders();
            // vehicleId is forced to a string, so null becomes "null", while paiLiang is put in
            // unchanged.
            map.put("vehicleId", "" + vehicleId);
            map.put("paiLiang", paiLiang);
            requestBody = new JSONObject(map).toString();
        }
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("vehicleId", "" + vehicleId);
        tokenRequestBody.addParam("paiLiang", paiLiang);
        // Posts the body picked by the platform check above to getVehicleYearByPaiLiang.
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleYearByPaiLiang", requestBody, this);
    }
}
