/*
 * Logs in with a Xiaomi access token and returns a ThirdPartyUserToken parsed by fastjson from
 * resultBodyObject. loginWithXiaomi sends the device type, the channel and the access token. It
 * adds uuid when the UUID-token platform is supported and the push device token when one exists,
 * then posts to xiaomiUserLogin. Unlike the password requests, it computes no timestamp or
 * signature.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiLoginRequest extends ResponseCallback<ThirdPartyUserToken> {
    private static final String TAG = "o0";

    public XiaomiLoginRequest(Context context, callback.ResponseCallback2<ThirdPartyUserToken> callback) {
        super(context, callback);
    }

    public void loginWithXiaomi(String xiaomiAccessToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("xiaomiAccessToken", xiaomiAccessToken);
            // The uuid and deviceToken keys are optional and are simply absent when their
            // condition fails.
            if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
                jsonObject.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                jsonObject.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        // The post comes after the try block, so it still happens if a put threw. In that case the
        // body holds only the fields added before the failure.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/xiaomiUserLogin", jsonObject.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject response) {
        ThirdPartyUserToken token = JSON.parseObject(response.optString("resultBodyObject"), ThirdPartyUserToken.class);
        if (token != null) {
            TextUtils.isEmpty(token.getConfFileUrl());
        }
        return token;
    }
}
