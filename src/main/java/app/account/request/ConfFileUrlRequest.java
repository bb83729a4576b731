/*
 * Asks the server for a configuration file URL and returns the resultBodyObject string. With a
 * user token present, the body is a TokenRequestBody carrying the channel. Without one, it is a
 * plain JSON object holding only the channel.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfFileUrlRequest extends ResponseCallback<String> {

    public ConfFileUrlRequest(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parseResponse(JSONObject response) {
        return response.optString("resultBodyObject");
    }

    public void getConfFileUrl() {
        String param;
        // The token check chooses the body shape, and it reads the token from LoginManager2 rather
        // than from MiDrive.
        if (LoginManager2.getInstance().getUserToken() != null) {
            TokenRequestBody requestBody = new TokenRequestBody(context);
            requestBody.setChannel(MiDrive.getInstanceFrom(context).getChannelId());
            param = requestBody.toString();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", MiDrive.getInstanceFrom(context).getChannelId());
            } catch (JSONException e) {
                // On a JSON error the stack trace is printed, and the request still posts the
                // object as built so far.
                e.printStackTrace();
            }
            param = jsonObject.toString();
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getConfFileUrl",
                param, this);
    }
}
