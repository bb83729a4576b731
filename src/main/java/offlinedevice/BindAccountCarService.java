/*
 * Asks the server to bind an offline device to an account car with a given bind type, and reports
 * success as TRUE.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class BindAccountCarService extends ResponseCallback<Boolean> {
    public BindAccountCarService(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
        // ARouter injection runs on this instance once the base constructor has finished.
        ARouter.getInstance().inject(this);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public Boolean parseResponse(JSONObject response) {
        // The body is ignored; reaching parsing at all is what counts as success.
        return Boolean.TRUE;
    }

    public void bindAccountCar(String deviceId, long accountCarId, int bindType) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        requestBody.addParam("deviceId", deviceId);
        // The car id and bind type are boxed so that they go into the JSON body as numbers.
        requestBody.addParam("accountCarId", Long.valueOf(accountCarId));
        requestBody.addParam("bindType", Integer.valueOf(bindType));
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/offlineDeviceBindAccountCar", requestBody.toString(), this);
    }
}
