/*
 * Posts a token request body to the closeAccount endpoint and reports the outcome as a Boolean
 * that does not come from the reply.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class CloseAccountService extends ResponseCallback<Boolean> {

    public CloseAccountService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // Always true, because the reply body is not read; any other outcome has to be judged
        // outside this method.
        return true;
    }

    public void requestCloseAccount() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccount", tokenRequestBody.toString(), this);
    }

}
