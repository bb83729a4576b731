/*
 * Reports a statistics string for one device; the server's reply body is ignored and success is
 * reported as TRUE.
 */
package offlinedevice;

import android.content.Context;

import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceStatisticsService extends ResponseCallback<Boolean> {
    public DeviceStatisticsService(Context ctx, callback.ResponseCallback2<Boolean> responseCallback) {
        super(ctx, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public Boolean parseResponse(JSONObject response) {
        return Boolean.TRUE;
    }

    public void reportStatistics(DBDevice device, String content) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        // Only the device id is taken from the device, so device must not be null.
        requestBody.addParam("deviceId", device.getDeviceId());
        // The content is sent as a single string field, exactly as passed in.
        requestBody.addParam("content", content);
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/reportOfflineDeviceStatistics", requestBody.toString(), this);
    }
}
