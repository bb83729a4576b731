/*
 * Posts a signed, timestamped request naming an email address or mobile number to the account
 * service's recovery-mail endpoint. The JSON body is built by hand rather than through
 * TokenRequestBody. sendRecoverMail builds the signature first, then the locale tag, then the
 * body, and the boolean reply is read from resultBodyObject.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.Locale;

import analytics.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRecoverMailRequest extends ResponseCallback<Boolean> {

    private static final String TAG = "v";

    public SendRecoverMailRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return response.optBoolean("resultBodyObject");
    }

    public void sendRecoverMail(String username, int accountType, int type) {

        // The same stamp feeds both the signature and the ts field, so the two must stay one
        // value.
        long stamp = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        StringBuilder signature = new StringBuilder();
        signature.append(MiDrive.getInstanceFrom(context).getChannelCategory());
        if (accountType == 1) {
            signature.append(username).append("null");
        } else {
            signature.append("null").append(username);
        }
        String sig = new MibetroKeyUtils().sign(MiDrive.getInstanceFrom(context).getChannelId(), stamp, signature.toString());

        Locale locale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder sb = new StringBuilder();
        sb.append(locale.getLanguage());
        // Yields e.g. "en_US", or just "en" when the locale has no country.
        if (!TextUtils.isEmpty(locale.getCountry())) {
            sb.append("_").append(locale.getCountry());
        }

        JSONObject body = new JSONObject();
        try {
            body.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            body.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            body.put("type", type);
            if (accountType == 1) {
                body.put("email", username);
            } else {
                body.put("mobile", username);
            }
            body.put("lang", sb.toString());
            body.put("sig", sig);
            body.put("ts", stamp);
            body.put("uuid", SecureManager.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/sendMailToRecoverUnsubscribe", body.toString(), this);
    }

}
