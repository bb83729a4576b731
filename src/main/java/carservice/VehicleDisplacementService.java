/*
 * Looks up displacement data for a vehicle id and parses the reply into a VehicleDisplacement. The
 * body takes one of two forms depending on whether the application supports the "UUID-token"
 * platform: a token body, or the base class's header map with the id added and turned into JSON.
 * Either form goes to the same endpoint with this object as the response handler.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.Map;

import org.json.JSONObject;

public class VehicleDisplacementService extends ResponseCallback<VehicleDisplacement> {

    public VehicleDisplacementService(Context context, callback.ResponseCallback2<VehicleDisplacement> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public VehicleDisplacement parseResponse(JSONObject resultBody) {
        return JSON.parseObject(resultBody.optString("resultBodyObject"), VehicleDisplacement.class);
    }

    public void getVehiclePailiangByVehicleId(String vehicleId) {
        String requestBody;
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            // The concatenation always yields a string, so a null vehicleId is sent as "null".
            tokenRequestBody.addParam("id", "" + vehicleId);
            requestBody = tokenRequestBody.toString();
        } else {
            // In this form the header entries and the id travel together as flat string fields of
            // one JSON object.
            Map<String, String> map = getHeaders();
            map.put("id", "" + vehicleId);
            requestBody = new JSONObject(map).toString();
        }
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehiclePailiangByVehicleId", requestBody, this);
    }
}
