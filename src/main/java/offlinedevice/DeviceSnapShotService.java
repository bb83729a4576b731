/*
 * Requests a dashcam's detail by device id from the dashcam API, not the offline device API, and
 * parses the reply into a DeviceSnapShot.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.DeviceSnapShot;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceSnapShotService extends ResponseCallback<DeviceSnapShot> {
    public DeviceSnapShotService(Context context, callback.ResponseCallback2<DeviceSnapShot> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public DeviceSnapShot parseResponse(JSONObject response) {
        // The snapshot is read from the resultBodyObject field.
        return JSON.parseObject(response.optString("resultBodyObject"), DeviceSnapShot.class);
    }

    public void getDashcamDetail(String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        requestBody.addParam("deviceId", deviceId);
        // This path has no version segment, unlike the offline device endpoints.
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/dashcamApi/getDashcamDetail", requestBody.toString(), this);
    }
}
