/*
 * Fetches the full details of one offline device by id and parses them into a DeviceWholeDetail.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceWholeDetail;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceDetailService extends ResponseCallback<DeviceWholeDetail> {
    public DeviceDetailService(Context context, callback.ResponseCallback2<DeviceWholeDetail> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public DeviceWholeDetail parseResponse(JSONObject response) {
        // The details come from the resultBodyObject field of the reply.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceWholeDetail.class);
    }

    public void getDeviceDetail(String deviceId) {
        // The body carries the device id alongside whatever TokenRequestBody builds from the
        // context.
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        requestBody.addParam("deviceId", deviceId);
        // Posted to the V2 device detail path under the configured host.
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V2/getDeviceDetail", requestBody.toString(), this);
    }
}
