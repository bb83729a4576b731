/*
 * Sends user feedback to the account feedback endpoint, either plain or tagged with a device's
 * channel, id, version and module. Both send paths build a TokenRequestBody and add the version
 * from getAppVersion, a fixed appType of 2 and an empty category. They then post with this object
 * as the callback, and parseResponse reduces the reply to a boolean.
 */
package app.account.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class AddFeedbackService extends ResponseCallback<Boolean> {

    public AddFeedbackService(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public Boolean parseResponse(JSONObject obj) {
        // Falls back to false when resultBodyObject is missing or cannot be read as a boolean, so
        // an odd reply counts as failure.
        return obj.optBoolean("resultBodyObject", false);
    }

    private String getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            // Keeps only the part of versionName before the first '+', e.g. "2.3.1+build7" becomes
            // "2.3.1". If the package lookup fails, the empty default set above is returned.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void addFeedback(String contact, String content) {
        TokenRequestBody request = new TokenRequestBody(context);
        // The plain path tags the request with the app's own channel id.
        request.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
        request.addParam("appType", 2);
        request.addParam("appVersion", getAppVersion());
        request.addParam("contact", contact);
        request.addParam("category", "");
        request.addParam("content", content);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V2/addAccountFeedBack", request.toString(), this);
    }

    public void addFeedbackWithDevice(String contact, String content, Long deviceChannel, String deviceId, String deviceVersion, Integer deviceModule) {
        TokenRequestBody request = new TokenRequestBody(context);
        // Device channels that are not above the threshold replace the request channel. Larger
        // ones go as a separate deviceChannel param, so the request keeps the channel
        // TokenRequestBody set.
        if (!AppUtils.isAboveThreshold(deviceChannel)) {
            request.setChannel(deviceChannel);
        } else {
            request.addParam("deviceChannel", deviceChannel);
        }
        request.addParam("deviceId", deviceId);
        request.addParam("deviceVersion", deviceVersion);
        request.addParam("deviceModule", deviceModule);
        request.addParam("appType", 2);
        request.addParam("appVersion", getAppVersion());
        request.addParam("contact", contact);
        request.addParam("category", "");
        request.addParam("content", content);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/V2/addAccountFeedBack", request.toString(), this);
    }
}
