/*
 * Asks the server to cancel an account closure by posting a token request body. The reply's
 * content is ignored, and the callback receives true.
 */
package account.service;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class CloseAccountCancelService extends ResponseCallback<Boolean> {

    public CloseAccountCancelService(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // The reply is never inspected, so true only means parsing was reached, not any value the
        // server sent.
        return true;
    }

    public void requestCloseAccountCancel() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/closeAccountCancel", tokenRequestBody.toString(), this);
    }

}
