/*
 * Sends a signed deletion request for one device, built the same way as the add-or-update request
 * but posted to the delete endpoint; any successful reply yields TRUE.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.UpdateDeviceRequest;
import com.mibetro.dashcam.utils.CameraNamesKt;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;

import analytics.AppConstants;

import org.json.JSONObject;

public class DeleteDeviceService extends ResponseCallback<Boolean> {
    public DeleteDeviceService(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public Boolean parseResponse(JSONObject response) {
        return Boolean.TRUE;
    }

    public void deleteDevice(DBDevice device) {
        // Server-adjusted current millis, parsed back below so that the signed value equals the ts
        // that is sent.
        String tsStr = String.valueOf(System.currentTimeMillis() - AppConstants.cloudTimeDelta);
        // Used only as signing input: the device id, user id and bind time concatenated as text.
        String token = device.getDeviceId() + BaseApplication.fromContext(this.context).getUserToken().getUserID() + device.getBindTime();
        long channelId = BaseApplication.fromContext(this.context).getChannelId();
        UpdateDeviceRequest request = new UpdateDeviceRequest();
        request.setToken(BaseApplication.fromContext(this.context).getUserToken().getToken());
        request.setDevice(CameraNamesKt.copyDevice(device));
        request.setChannel(channelId);
        request.setTs(tsStr);
        // The channel id and timestamp passed here are the ones set on the request, so the
        // signature is computed over the values the request carries.
        request.setSig(new MibetroKeyUtils().sign(channelId, Long.parseLong(tsStr), token));
        // The app UUID is added only when the platform supports UUID-token.
        if (BaseApplication.fromContext(this.context).isSupportedPlatform("UUID-token")) {
            request.setUuid(SecureManager.getInstance(this.context).getAppUuid());
        }
        // The whole request object is serialized with fastjson.
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/deleteDevice", JSON.toJSONString(request), this);
    }
}
