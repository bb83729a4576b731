/*
 * Posts the token body to the userLogOut endpoint. parseResponse ignores the response content and
 * always yields true, so any response that reaches it counts as success.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class LogOutRequest extends ResponseCallback<Boolean> {


    public LogOutRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void logOut() {
        // The body holds only what TokenRequestBody builds from the context; no extra parameters
        // are added.
        TokenRequestBody requestBody = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V3/userLogOut",
                requestBody.toString(), this);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        return true;
    }
}
