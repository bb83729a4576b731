/*
 * Completes an email-based registration or login. authenticateEmail builds a signed JSON body by
 * hand rather than through TokenRequestBody and posts it. parseResponse then maps the reply to a
 * ThirdPartyUserToken. The signature and the ts field share one timestamp corrected by
 * AppConstants.cloudTimeDelta, so both must come from the same value.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppConstants;
import callback.ResponseCallback2;
import android.text.TextUtils;

public class EmailAuthenticationService extends ResponseCallback<ThirdPartyUserToken> {
    private static final String TAG = "b0";

    public EmailAuthenticationService(Context context, ResponseCallback2<ThirdPartyUserToken> responseCallback2) {
        super(context, responseCallback2);
    }

    public void authenticateEmail(String email, String registerToken, String chain, boolean isOpenEmailSubscribe) {
        // Local clock minus the stored cloud offset, e.g. a local 1000500 ms with a delta of 500
        // gives 1000000.
        long time = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        JSONObject params = new JSONObject();
        try {
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("registToken", registerToken);
            params.put("email",email);
            params.put("verifyCode",chain);
            params.put("uuid", SecureManager.getInstance(context).getAppUuid());
            MibetroKeyUtils keyUtils = new MibetroKeyUtils();
            // Signed over the channel id, the timestamp above, and the app UUID followed by the
            // channel id, in that order.
            params.put("sig", keyUtils.b(MiDrive.getInstanceFrom(context).getChannelId(),
                    time,
                    SecureManager.getInstance(context).getAppUuid() + MiDrive.getInstanceFrom(context).getChannelId()));
            params.put("ts", time);
            JSONArray mailSubscribeLists = new JSONArray();
            mailSubscribeLists.put(1);
            //如果邮箱订阅不选中，传空
            params.put("mailSubscribeListOptIn", isOpenEmailSubscribe ? mailSubscribeLists : null);
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still posted with whatever fields were
            // set before it.
            AppLogger.error(TAG, e);
        }

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/channel/emailAuthentication", params.toString(), this);

    }

    @Override
    public ThirdPartyUserToken parseResponse(JSONObject obj) {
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
