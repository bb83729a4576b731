/*
 * Registers a new car on the account and returns the id the server replies with. addAccountCar
 * always sends model, brand, layer, car id, name, type and logo, adds each optional field only
 * when it holds a value, and parseResponse reads resultBodyObject as a long.
 */
package carservice;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AddAccountCarService extends ResponseCallback<Long> {

    public AddAccountCarService(Context context, callback.ResponseCallback2<Long> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Long parseResponse(JSONObject resultBody) {
        // An absent key gives null, while a present value that cannot be read as a number gives -1
        // through optLong's fallback.
        if (resultBody.has("resultBodyObject")) {
            return resultBody.optLong("resultBodyObject", -1L);
        }
        return null;
    }

    public void addAccountCar(String carModel, String carBrand, int layer, String carId, String carName, String carType, String logoUrl, String capacity, String year, String licenseCode, long mile, Long shoppingTime) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("carModel", carModel);
        requestBody.addParam("carBrand", carBrand);
        requestBody.addParam("layer", layer);
        requestBody.addParam("carId", carId);
        requestBody.addParam("carName", carName);
        requestBody.addParam("carType", carType);
        requestBody.addParam("logoUrl", logoUrl);
        // Null or empty strings are left out of the body rather than sent as empty values.
        if (!TextUtils.isEmpty(capacity)) {
            requestBody.addParam("capacity", capacity);
        }
        if (!TextUtils.isEmpty(year)) {
            requestBody.addParam("year", year);
        }
        if (!TextUtils.isEmpty(licenseCode)) {
            // The license code is sent under the key carLicenseCode, the same key the update
            // service uses.
            requestBody.addParam("carLicenseCode", licenseCode);
        }
        // A negative mile is left out: -1 omits the field, while 0 is sent.
        if (mile >= 0) {
            requestBody.addParam("mile", mile);
        }
        // A null purchase time is omitted; any other value is sent as the boxed long.
        if (shoppingTime != null) {
            requestBody.addParam("shoppingTime", shoppingTime);
        }
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V3/addAccountCar", requestBody.toString(), this);
    }
}
