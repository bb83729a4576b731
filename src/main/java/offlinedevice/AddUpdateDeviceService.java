/*
 * Sends a signed add-or-update request for one device and parses the device returned by the
 * server. The signature covers the channel id, a server-adjusted timestamp and a string joined
 * from device id, user id and bind time. The server can therefore check the request against the
 * same values it carries.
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

public class AddUpdateDeviceService extends ResponseCallback<DBDevice> {
    public AddUpdateDeviceService(Context context, callback.ResponseCallback2<DBDevice> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public DBDevice parseResponse(JSONObject response) {
        // The device is read from the resultBodyObject field, which holds a JSON string.
        return JSON.parseObject(response.optString("resultBodyObject"), DBDevice.class);
    }

    public void addUpdateDevice(DBDevice device) {
        // Current millis minus cloudTimeDelta; the same string feeds both the ts field and the
        // signature, so the two always agree.
        String tsStr = String.valueOf(System.currentTimeMillis() - AppConstants.cloudTimeDelta);
        // This string is used only for signing and is never sent; for example, device "D1", user
        // 42 and bind time 1000 give "D1421000".
        String token = device.getDeviceId() + BaseApplication.fromContext(this.context).getUserToken().getUserID() + device.getBindTime();
        long channelId = BaseApplication.fromContext(this.context).getChannelId();
        UpdateDeviceRequest request = new UpdateDeviceRequest();
        request.setToken(BaseApplication.fromContext(this.context).getUserToken().getToken());
        request.setDevice(CameraNamesKt.copyDevice(device));
        request.setChannel(channelId);
        request.setTs(tsStr);
        request.setSig(new MibetroKeyUtils().sign(channelId, Long.valueOf(tsStr).longValue(), token));
        // The app UUID is attached only when the platform reports UUID-token support.
        if (BaseApplication.fromContext(this.context).isSupportedPlatform("UUID-token")) {
            request.setUuid(SecureManager.getInstance(this.context).getAppUuid());
        }
        // This object is passed as the callback that receives the response.
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/addUpdateDevice", JSON.toJSONString(request), this);
    }
}
