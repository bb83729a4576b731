/*
 * Asks the server to send a verification code to an email address or a mobile number.
 * sendVerifyCode signs the channel category and the address, adds the locale and a timestamp, and
 * posts a JSON body. onResponse then splits the replies: error 5002020 goes to the unsubscribed
 * callback with its timestamp, and all others go through the inherited handling and parseResponse.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppConstants;
import callback.ResponseCallback2;
import callback.Consumer2;

public class SendVerifyCodeService extends ResponseCallback<String> {
    private static final String TAG = "g0";
    /**
     * Receives the timestamp from a 5002020 reply; if it is null, such a reply is only logged.
     */
    private Consumer2<Long> unsubscribedCallback;

    public SendVerifyCodeService(Context context,
                                       ResponseCallback2<String> responseCallback2, Consumer2<Long> unsubscribedCallback) {
        super(context, responseCallback2);
        this.unsubscribedCallback = unsubscribedCallback;
    }

    /**
     * Error 5002020 bypasses the base handler. Its resultBodyObject timestamp goes to unsubscribedCallback,
     * and the regular callback is not invoked. A null response goes to the base handler.
     */
    @Override
    public void onResponse(JSONObject response) {
        // When isContextInvalid reports true, the response is dropped before either path runs.
        if (isContextInvalid()) {
            return;
        }
        if (response == null ||
                response.optInt("errorCode", 0) != 5002020) {
            super.onResponse(response);
        } else {
            AppLogger.debug(response.toString());
            // Defaults to 0 when resultBodyObject is missing or not a number.
            long timestamp = response.optLong("resultBodyObject", 0);
            if (unsubscribedCallback != null) {
                try {
                    // Exceptions from the consumer are caught here, so they do not leave
                    // onResponse.
                    unsubscribedCallback.accept(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String parseResponse(JSONObject obj) {
        // Not used for a 5002020 reply, which onResponse handles without calling the base class.
        return obj.optString("resultBodyObject");
    }

    /**
     *
     * @param username 手机号或邮箱
     * @param type 1：使用邮箱   其他：使用手机号
     * @param verifyCodeType 发送的验证码类型
     */
    public void sendVerifyCode(String username, int type, int verifyCodeType) {
        long time = System.currentTimeMillis() - AppConstants.cloudTimeDelta;
        MibetroKeyUtils keyUtils = new MibetroKeyUtils();
        StringBuilder builder = new StringBuilder();
        builder.append(MiDrive.getInstanceFrom(context).getChannelCategory());
        // The signed text is the channel category, then the email and the literal "null" for type
        // 1, or "null" and the mobile otherwise. For example, category 3 and mobile 555 give
        // "3null555".
        if (type == 1) {
            builder.append(username).append("null");
        } else {
            builder.append("null").append(username);
        }
        String sig = keyUtils.b(MiDrive.getInstanceFrom(context).getChannelId(),
                        time,
                        builder.toString());
        Locale locale = LanguageManager.INSTANCE.getCurrentLocale();
        StringBuilder lang = new StringBuilder();
        lang.append(locale.getLanguage());
        // Language plus country when there is one, e.g. en_US, or just en when the locale has no
        // country.
        if (!TextUtils.isEmpty(locale.getCountry())) {
            lang.append("_").append(locale.getCountry());
        }

        JSONObject params = new JSONObject();
        try {
            params.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            params.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            params.put("type", verifyCodeType);
            // The same type test picks the field name, so email and mobile are never both sent.
            if (type == 1) {
                params.put("email", username);
            } else {
                params.put("mobile", username);
            }
            params.put("lang", lang.toString());
            params.put("sig", sig);
            params.put("ts", time);
            params.put("uuid", SecureManager.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V3/sendUserVerifyCode", params.toString(), this);
    }

}
