/*
 * Logs in with a Facebook access token. loginWithFacebook assembles a JSON body with the channel
 * category and id, the token, and, when available, the app UUID and push device token. It posts
 * this with the object as the callback, and parseResponse maps the reply to a ThirdPartyUserToken.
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

import callback.ResponseCallback2;

public class FacebookLoginService extends ResponseCallback<ThirdPartyUserToken> {
    private final static String TAG = "f";

    public FacebookLoginService(Context context, ResponseCallback2<ThirdPartyUserToken> responseCallback2) {
        super(context, responseCallback2);
    }

    public void loginWithFacebook(String accessToken){
        JSONObject params = new JSONObject();
        try {
            params.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("accessToken", accessToken);
            // The UUID is sent only when the application reports support for the "UUID-token"
            // platform.
            if (BaseApplication.fromContext(context).isSupportedPlatform(
                    "UUID-token")) {
                params.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            IPusher pusher = MiDrive.getInstanceFrom(context).getPusher();
            // The device token is added only when a pusher exists and already holds a non-empty
            // token, so a login before push registration simply omits the field.
            if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                params.put("deviceToken", pusher.getDeviceToken());
            }
        } catch (JSONException e) {
            // A JSON error is logged, and the partly filled body is still posted.
            AppLogger.error(TAG, e);
        }

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/channel/facebookLogin", params.toString(), this);
    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject obj) {
        // The body under resultBodyObject is nested JSON text, re-read and mapped by fastjson, and
        // the result is returned as is.
        ThirdPartyUserToken data = JSON.parseObject(obj.optString("resultBodyObject"),
                ThirdPartyUserToken.class);
        if (data != null) {
            String url = data.getConfFileUrl();
            if (!TextUtils.isEmpty(url)) {

            }
        }
        return data;
    }

}
