/*
 * Deletes one account car by id and reports the server's boolean answer. The request posts
 * accountCarId with this object as the response handler, and parseResponse reads resultBodyObject
 * as a boolean.
 */
package carservice;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeleteAccountCarService extends ResponseCallback<Boolean> {

    public DeleteAccountCarService(Context context, callback.ResponseCallback2<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject resultBody) {
        // optBoolean yields false when the key is absent or not a boolean, so such a reply reads
        // as a failed delete.
        return resultBody.optBoolean("resultBodyObject");
    }

    public void deleteAccountCar(long accountCarId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", accountCarId);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/deleteAccountCarByAccountCarId", requestBody.toString(), this);
    }
}
