/*
 * Submits a device challenge, together with its Bluetooth MAC, Wi-Fi MAC, SSID and device id, to
 * the V3 challenge endpoint and parses the server's AuthChallengeResponse.
 */
package offlinedevice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.model.AuthChallengeResponse;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class ChallengeAuthService extends ResponseCallback<AuthChallengeResponse> {
    public ChallengeAuthService(Context context, callback.ResponseCallback2<AuthChallengeResponse> responseCallback) {
        super(context, responseCallback);
    }

    @Override // com.mibetro.midrive.base.service.ResponseCallback
    public AuthChallengeResponse parseResponse(JSONObject response) {
        // The response object is taken from the resultBodyObject field.
        return JSON.parseObject(response.optString("resultBodyObject"), AuthChallengeResponse.class);
    }

    /**
     * No argument other than the switch request is checked before it is added to the body.
     */
    public void challengeAuth(String btMac, String wifiMac, String ssid, String deviceId, String challengeBody, DeviceSwitch deviceSwitchRequest) {
        TokenRequestBody requestBody = new TokenRequestBody(this.context);
        requestBody.addParam("deviceId", deviceId);
        requestBody.addParam("btMac", btMac);
        requestBody.addParam("wifiMac", wifiMac);
        requestBody.addParam("ssid", ssid);
        requestBody.addParam("challengeBody", challengeBody);
        // A null switch request leaves the deviceSwitchRequestDTO key out of the body entirely.
        if (deviceSwitchRequest != null) {
            requestBody.addParam("deviceSwitchRequestDTO", deviceSwitchRequest);
        }
        getHttpClient().postJson(AppConfigManager.getInstance().getHost() + "/offlineDeviceApi/V3/challengeAuth", requestBody.toString(), this);
    }
}
