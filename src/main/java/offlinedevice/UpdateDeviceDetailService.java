/*
 * Renames an offline device by sending its id and new nickname to the V3 update endpoint; any
 * successful reply yields TRUE.
 */
package offlinedevice;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UpdateDeviceDetailService extends ResponseCallback<Boolean> {
    public UpdateDeviceDetailService(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public Boolean parseResponse(JSONObject response) {
        // The reply body is not read.
        return Boolean.TRUE;
    }

    public void updateDeviceDetail(String deviceId, String deviceNickName) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        // The id goes under the offlineDeviceId key, not the deviceId key that the other device
        // requests use.
        requestBody.addParam("offlineDeviceId", deviceId);
        requestBody.addParam("deviceNickName", deviceNickName);
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V3/updateDeviceDetail", requestBody.toString(), this);
    }
}
