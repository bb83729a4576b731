/*
 * Sends a password change for an email or phone account and, once a response is parsed, writes the
 * new password value onto the cached account user. changePassword derives the password value and a
 * signature from channel data, builds the JSON body and posts it to the changePwd endpoint with
 * this object as the callback. The derived value is kept in encryptedPwd so that parseResponse can
 * later store the same value through DataManager. changePassword must therefore run before the
 * response is handled.
 */
package app.account.request;

import android.content.Context;

import analytics.AppConstants;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.midrive.base.service.SecureManager;
import com.mibetro.midrive.base.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdRequest extends ResponseCallback<String> {

    private static final String TAG = "n0";

    /** 加密过的新密码*/
    private String encryptedPwd;

    public ChangePwdRequest(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResponse(JSONObject response) {
        // The cached user is only updated when one exists. The return value is the
        // resultBodyObject string, which optString gives as empty when that key is missing.
        if (DataManager.getInstance(context).getAccountUser() != null) {
            DataManager.getInstance(context).updateAccountUserPassword(encryptedPwd);
        }
        return response.optString("resultBodyObject");
    }

    /**
     * 修改密码(accountType 1:邮箱, 其他:手机)
     */
    public void changePassword(String emailOrPhone, int accountType, String pwd, String verifyCode) {
        // Computed once so that the signed input and the ts field carry the same number.
        // cloudTimeDelta shifts the device clock by an offset held in AppConstants.
        long currentTimers = System.currentTimeMillis() - AppConstants.cloudTimeDelta;

        encryptedPwd = new MibetroKeyUtils().b(BaseApplication.channel2001001, null, "dashcam" + pwd);
        String sig = new MibetroKeyUtils().b(MiDrive.getInstanceFrom(context).getChannelId(), currentTimers,
                MiDrive.getInstanceFrom(context).getChannelCategory() + (accountType == 1 ?
                        emailOrPhone + "null" : "null" + emailOrPhone) + encryptedPwd);

        JSONObject jsonObject = new JSONObject();
        try {
            // The token key is added only when a user token exists, so without one the body has no
            // token field.
            if (MiDrive.getInstanceFrom(context).getUserToken() != null) {
                jsonObject.put("token", MiDrive.getInstanceFrom(context).getUserToken().getToken());
            }
            jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            jsonObject.put("deviceType", MiDrive.getInstanceFrom(context).getChannelCategory());
            if (accountType == 1) {
                jsonObject.put("email", emailOrPhone);
            } else {
                jsonObject.put("mobile", emailOrPhone);
            }
            jsonObject.put("passWord", encryptedPwd);
            jsonObject.put("verifyCode", verifyCode);
            jsonObject.put("sig", sig);
            jsonObject.put("ts", currentTimers);
            jsonObject.put("uuid", SecureManager.getInstance(context).getAppUuid());
        } catch (JSONException e) {
            AppLogger.error(TAG, e);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/changePwd", jsonObject.toString(), this);
    }

}
