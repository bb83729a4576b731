/*
 * Loads the full vehicle brand list and keeps only entries that have a brand. getAllVehicleBrand
 * posts a token body with no extra fields, and parseResponse refills one list held by the instance
 * and returns that same list.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VehicleBrandListService extends ResponseCallback<List<VehicleBrand>> {

    /**
     * Reused across parses: it is cleared and refilled each time, so a list returned earlier
     * changes when the next reply is parsed.
     */
    private List<VehicleBrand> vehicleBrands = new ArrayList<>();

    public VehicleBrandListService(Context context, callback.ResponseCallback2<List<VehicleBrand>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public List<VehicleBrand> parseResponse(JSONObject resultBody) {
        if (vehicleBrands != null) {
            vehicleBrands.clear();
        }
        List<VehicleBrand> list = JSON.parseArray(resultBody.optString("resultBodyObject"), VehicleBrand.class);
        // Null entries and entries with a null brand are dropped, e.g. three parsed items with one
        // missing brand leave two.
        for (VehicleBrand b : list) {
            if (b != null && b.getBrand() != null) {
                vehicleBrands.add(b);
            }
        }
        return vehicleBrands;
    }

    public void getAllVehicleBrand() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/getAllVehicleBrand", tokenRequestBody.toString(), this);
    }
}
