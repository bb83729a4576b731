/*
 * Registers an account from an OAuth registration token and returns the UserToken that fastjson
 * parses from resultBodyObject. oauthRegister optionally derives a password value and signs the
 * app UUID joined with the channel id. It then posts channel, uuid, registration type, password,
 * token, signature and timestamp to oauthRegist.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import analytics.AppConstants;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthRegisterRequest extends ResponseCallback<UserToken> {

    private static final String TAG = "m0";

    public OauthRegisterRequest(Context context, callback.ResponseCallback2<UserToken> callback) {
        super(context, callback);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        UserToken token = JSON.parseObject(response.optString("resultBodyObject"), UserToken.class);
        if (token != null) {
            TextUtils.isEmpty(token.getConfFileUrl());
        }
        return token;
    }

    public void oauthRegister(String loginToken, int loginType, String pwd) {
        // Computed once so that the signature and the ts field use the same value.
        long currentTimers = System.currentTimeMillis() - AppConstants.cloudTimeDelta;

        // A null or empty pwd skips derivation and is put as it is. Putting null into an org.json
        // object leaves the password key out, while an empty string is sent as "".
        if(!TextUtils.isEmpty(pwd)){
            pwd = new MibetroKeyUtils().b(BaseApplication.channel2001001, null, "dashcam" + pwd);
        }

        // The signed text is the uuid followed by the channel id; for example, uuid U and channel
        // C give "UC". Unlike the login requests, it has no account or password part.
        String siguuid = SecureManager.getInstance(context).getAppUuid() + MiDrive.getInstanceFrom(context).getChannelId();
        String sig = new MibetroKeyUtils().b(MiDrive.getInstanceFrom(context).getChannelId(), currentTimers, siguuid+"");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("uuid",SecureManager.getInstance(context).getAppUuid());
            // loginType is sent under the oauthRegistType key.
            jsonObject.put("oauthRegistType",loginType);
            jsonObject.put("password", pwd);
            jsonObject.put("registToken", loginToken);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", currentTimers);
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/channel/oauthRegist", jsonObject.toString(), this);
    }
}
