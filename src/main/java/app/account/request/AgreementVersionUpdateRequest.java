/*
 * Sends a new agreement version number to the server under the agreementVersion parameter and
 * reports completion as a Boolean.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AgreementVersionUpdateRequest extends ResponseCallback<Boolean> {

    public AgreementVersionUpdateRequest(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parseResponse(JSONObject response) {
        // The reply body is not read: every response handled here yields true, whatever
        // resultBodyObject holds.
        return true;
    }

    public void updateAgreementVersion(int version) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // The version goes out as a JSON number, so 3 is sent as 3, not "3".
        requestBody.addParam("agreementVersion", version);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/updateUserAgreementVersion", requestBody.toString(), this);
    }

}
