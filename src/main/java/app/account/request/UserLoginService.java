/*
 * Logs in with a mobile number and verification code, optionally together with an extra access
 * token, and parses the reply into a UserToken. Both login methods build the same JSON body:
 * channel, category, mobile and code, plus the app UUID and push device token when available. Both
 * post to the userLogin endpoint, and they differ only in the xiaomiAccessToken field.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback2;

public class UserLoginService extends ResponseCallback<UserToken> {
    private final static String TAG = "h0";


    public UserLoginService(Context context, ResponseCallback2<UserToken> responseCallback2) {
        super(context, responseCallback2);
    }

    public void loginWithMobile(String mobile, String verifyCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            params.put("mobile", mobile);
            // The code goes under mobileVerifyCode, not verifyCode as in the authentication
            // services.
            params.put("mobileVerifyCode", verifyCode);
            // The UUID is included only when the application supports the "UUID-token" platform.
            if (BaseApplication.fromContext(context).isSupportedPlatform(
                    "UUID-token")) {
                params.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // Skipped when there is no pusher or its token is empty, so a login before push
            // registration still goes ahead without it.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                params.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // Logged only; the body is posted as far as it was filled.
            AppLogger.error(TAG, e);
        }

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V2/userLogin", params.toString(), this);
    }

    public void loginWithMobileAndXiaomi(String mobile, String verifyCode, String xiaomiToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            // The only field this variant adds over loginWithMobile.
            params.put("xiaomiAccessToken", xiaomiToken);
            params.put("mobile", mobile);
            params.put("mobileVerifyCode", verifyCode);
            if (BaseApplication.fromContext(context).isSupportedPlatform(
                    "UUID-token")) {
                params.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                params.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V2/userLogin", params.toString(), this);
    }

    @Override
    public UserToken parseResponse(JSONObject obj) {
        // Maps the nested resultBodyObject text to a UserToken with fastjson.
        return JSON.parseObject(obj.optString("resultBodyObject"), UserToken.class);
    }

}
