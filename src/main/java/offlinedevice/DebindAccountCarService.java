/*
 * Asks the server to remove the binding between an offline device and an account car; the reply
 * body is ignored and success is reported as TRUE.
 */
package offlinedevice;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DebindAccountCarService extends ResponseCallback<Boolean> {
    public DebindAccountCarService(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public Boolean parseResponse(JSONObject response) {
        return Boolean.TRUE;
    }

    public void debindAccountCar(String deviceId, long accountCarId) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        requestBody.addParam("deviceId", deviceId);
        // The car id is boxed as a Long so it is written as a JSON number.
        requestBody.addParam("accountCarId", Long.valueOf(accountCarId));
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar", requestBody.toString(), this);
    }
}
