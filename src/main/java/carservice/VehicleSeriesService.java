/*
 * Lists the vehicle series for a brand id and parses the reply array into VehicleSeries objects.
 * Like the displacement lookup, it picks a token body or a JSON object built from the header map
 * depending on "UUID-token" platform support, and posts either to getVehicleByBrandId with this
 * object as the response handler.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VehicleSeriesService extends ResponseCallback<List<VehicleSeries>> {

    public VehicleSeriesService(Context context, callback.ResponseCallback2<List<VehicleSeries>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public List<VehicleSeries> parseResponse(JSONObject resultBody) {
        List<VehicleSeries> list = JSON.parseArray(resultBody.optString("resultBodyObject"), VehicleSeries.class);
        // Null becomes an empty list and any other result is copied, so callers never receive
        // null.
        return list == null ? new ArrayList<VehicleSeries>() : new ArrayList<>(list);
    }

    public void getVehicleByBrandId(String brandId) {
        String requestBody;
        if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
            TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
            // Both branches send the brand under the key id, and a null brandId becomes the string
            // "null".
            tokenRequestBody.addParam("id", "" + brandId);
            requestBody = tokenRequestBody.toString();
        } else {
            Map<String, String> map = getHeaders();
            map.put("id", "" + brandId);
            requestBody = new JSONObject(map).toString();
        }
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/getVehicleByBrandId", requestBody, this);
    }
}
