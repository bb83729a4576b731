/*
 * Creates an email or phone account and returns the UserToken parsed with Gson from
 * resultBodyObject. register signs the category, identifier slots and derived password. It then
 * sends channel, device type, the identifier under email or mobile, an optional uuid, the
 * password, the verification code, the signature, the timestamp, the mail subscription choice and
 * a language tag to userRegist.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import analytics.AppConstants;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.LanguageManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends ResponseCallback<UserToken> {

    private static final String TAG = "l0";

    public RegisterRequest(Context context, callback.ResponseCallback2<UserToken> callback) {
        super(context, callback);
    }

    @Override
    public UserToken parseResponse(JSONObject response) {
        return new Gson().fromJson(response.optString("resultBodyObject"), UserToken.class);
    }

    /**
     * @param emailOrPhone     : 邮箱 / 手机号
     * @param accountType      : 账户类型，传 1说明是邮箱，否则是手机号
     * @param pwd              : 密码
     * @param verifyCode       : 验证码
     * @param mailSubscribeOpt : 邮件订阅
     */
    public void register(String emailOrPhone, int accountType, String pwd, String verifyCode, boolean mailSubscribeOpt) {
        // A single timestamp feeds both the signature and the ts field, so the two always match.
        long currentTimers = System.currentTimeMillis() - AppConstants.cloudTimeDelta;

        String newPwd = new MibetroKeyUtils().b(BaseApplication.channel2001001, null, "dashcam" + pwd);
        // The signature layout is the same as for login: with accountType 1 the email comes before
        // "null", otherwise "null" comes before the phone number.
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
            // uuid is added only where the UUID-token platform is supported; the other fields do
            // not depend on this check.
            if (BaseApplication.fromContext(context).isSupportedPlatform("UUID-token")) {
                jsonObject.put("uuid", SecureManager.getInstance(context).getAppUuid());
            }
            jsonObject.put("passWord", newPwd);
            jsonObject.put("verifyCode", verifyCode);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", currentTimers);
            // Opting in sends [1]. Opting out passes null, which org.json put treats as removing
            // the key, so mailSubscribeListOptIn is absent rather than an empty array.
            JSONArray jsonArray = mailSubscribeOpt ? new JSONArray().put(1) : null;
            jsonObject.put("mailSubscribeListOptIn", jsonArray);
            // 语言_国家，如无国家则只有语言
            Locale locale = LanguageManager.INSTANCE.getCurrentLocale();
            // For example, a zh-CN locale gives "zh_CN", and a plain en locale gives "en".
            StringBuilder lang = new StringBuilder();
            lang.append(locale.getLanguage());
            if (!TextUtils.isEmpty(locale.getCountry())) {
                lang.append("_");
                lang.append(locale.getCountry());
            }
            jsonObject.put("lang", lang.toString());
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userRegist", jsonObject.toString(), this);
    }
}
