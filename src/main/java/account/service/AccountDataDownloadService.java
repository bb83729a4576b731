/*
 * Fetches the account data download record by posting a token request body to the
 * accountDataDownload endpoint. The reply's resultBodyObject field is parsed into an
 * AccountDataDownload for the callback given to the constructor.
 */
package account.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDataDownload;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class AccountDataDownloadService extends ResponseCallback<AccountDataDownload> {

    public AccountDataDownloadService(Context context, ResponseCallback2<AccountDataDownload> callback) {
        super(context, callback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject response) {
        // Only resultBodyObject is read, and fastjson maps its JSON text onto AccountDataDownload;
        // other fields of the reply are not used here.
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDataDownload.class);
    }

    public void requestAccountDataDownload() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Passing this object as the handler is how the reply reaches parseResponse above.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/accountDataDownload", tokenRequestBody.toString(), this);
    }

}
