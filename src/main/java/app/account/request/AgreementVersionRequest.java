/*
 * Reads the user's agreement version from the server as an Integer; the request body carries only
 * what TokenRequestBody builds from the context.
 */
package app.account.request;

import android.content.Context;

import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AgreementVersionRequest extends ResponseCallback<Integer> {

    public AgreementVersionRequest(Context context, callback.ResponseCallback2<Integer> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Integer parseResponse(JSONObject response) {
        // Starts at 0, and optInt also gives 0 when the value is missing or not numeric, so a
        // reply without a usable version reads as version 0.
        int agreementVersion = 0;
        try {
            agreementVersion = response.optInt("resultBodyObject");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return agreementVersion;
    }

    public void requestAgreementVersion() {
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getUserAgreementVersion", new TokenRequestBody(context).toString(),
                this);
    }
}
