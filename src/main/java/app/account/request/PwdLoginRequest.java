/*
 * Logs in with an email or phone and a password, and returns a UserToken parsed with Gson from
 * resultBodyObject. loginByPassword derives the password value and signature in the same layout as
 * ChangePwdRequest and RegisterRequest. It adds uuid when the UUID-token platform is supported,
 * and the push device token when one is available, then posts to userLoginPwd.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import analytics.AppConstants;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdLoginRequest extends ResponseCallback<UserToken> {

    private static final String TAG = "i0";

    public PwdLoginRequest(Context context, callback.ResponseCallback2<UserToken> callback) {
        super(context, callback);
    }

    /**
     * 使用用户密码进行登录
     */
    public void loginByPassword(String emailOrPhone, int accountType, String pwd) {
        // Taken once so that ts and the signed value agree. cloudTimeDelta shifts the device clock
        // by an offset.
        long currentTimers = System.currentTimeMillis() - AppConstants.cloudTimeDelta;

        // The "dashcam" prefix and the channel2001001 and null arguments to b are the same as in
        // the register and change-password requests.
        String newPwd = new MibetroKeyUtils().b(BaseApplication.channel2001001, null, "dashcam" + pwd);
        String sig = new MibetroKeyUtils().b(MiDrive.getInstanceFrom(context).getChannelId(), currentTimers,
                MiDrive.getInstanceFrom(context).getChannelCategory() + (accountType == 1 ? emailOrPhone + "null" : "null" + emailOrPhone) + newPwd);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            if (accountType == 1) {
                jsonObject.put("email", emailOrPhone);
            } else {
                jsonObject.put("mobile", emailOrPhone);
            }
            jsonObject.put("passWord", newPwd);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", currentTimers);
            // uuid is sent only when the application reports support for the UUID-token platform.
            if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
                jsonObject.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // With no pusher, or with an empty device token, the deviceToken key is left out.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                jsonObject.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLoginPwd", jsonObject.toString(), this);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        String data = response.optString("resultBodyObject");
        UserToken token = new Gson().fromJson(data, UserToken.class);
        if (token != null) {
            TextUtils.isEmpty(token.getConfFileUrl());
        }
        return token;
    }
}
