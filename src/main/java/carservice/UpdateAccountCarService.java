/*
 * Changes one field of an account car per request and reports the server's boolean answer. Each of
 * the four update methods posts to the same updateAccountCar endpoint with accountCarId plus
 * exactly one field (name, mile, license code or shoppingTime), so changing two fields takes two
 * requests. parseResponse reads resultBodyObject as a boolean, false when absent.
 */
package carservice;

import android.content.Context;

import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UpdateAccountCarService extends ResponseCallback<Boolean> {

    public UpdateAccountCarService(Context context, callback.ResponseCallback2<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        return resultBody.optBoolean("resultBodyObject");
    }

    public void updateAccountCarName(long accountCarId, String carName) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        requestBody.addParam("carName", carName);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar", requestBody.toString(), this);
    }

    /**
     * The mile is sent as given with no check for negatives, whereas addAccountCar leaves out
     * negative values.
     */
    public void updateAccountCarMile(long accountCarId, long mile) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        requestBody.addParam("mile", mile);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar", requestBody.toString(), this);

    }

    /**
     * Sent under carLicenseCode, the key addAccountCar also uses for the license.
     */
    public void updateAccountCarLicense(long accountCarId, String carLicenseCode) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        requestBody.addParam("carLicenseCode", carLicenseCode);
        AppConfigs.Interfaces interfaces = AppConfigManager.getInstance().getAppConfigs().interfaces;
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar", requestBody.toString(), this);
    }

    /**
     * shoppingTime is a primitive long here, so it is always sent; addAccountCar omits it only
     * when null.
     */
    public void updateAccountCarShoppingTime(long accountCarId, long shoppingTime) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        requestBody.addParam("shoppingTime", shoppingTime);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/updateAccountCar", requestBody.toString(), this);
    }
}
