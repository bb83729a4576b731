/*
 * Requests a mobile verification code from the userGetVerifyCode endpoint with a signed JSON body,
 * and returns the resultBodyObject text.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONObject;

import analytics.AppConstants;
import callback.ResponseCallback2;

public class VerifyCodeService extends ResponseCallback<String> {
    private static final String TAG = "f0";

    public VerifyCodeService(Context context, ResponseCallback2<String> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public String parseResponse(JSONObject obj) {
        return obj.optString("resultBodyObject");
    }

    public void requestVerifyCode(String mobile) {
        // Clock corrected by AppConstants.cloudTimeDelta; the same value goes into ts, timestamp
        // and the signature.
        long time = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        JSONObject params = new JSONObject();
        try {
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("ts", time);
            params.put("uuid", SecureManager.getInstance(context).getAppUuid());
            params.put("mobile", mobile);
            params.put("type", "1");
            // The timestamp is sent twice: as a number in ts and as text in timestamp, e.g.
            // 1000000 and "1000000".
            params.put("timestamp", String.valueOf(time));
            MibetroKeyUtils keyUtils = new MibetroKeyUtils();
            // Signed with 0 as the first argument, where the other services pass the channel id,
            // and over the mobile number alone.
            params.put("sign", keyUtils.b(0L, time, mobile));
        } catch (Exception e) {
            // The catch takes any Exception, so a failure while signing is logged and the request
            // is still posted.
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V2/userGetVerifyCode", params.toString(), this);
    }


}
