/*
 * Asks the server to create a new account data download by posting a token request body. The
 * reply's resultBodyObject is parsed into the same AccountDataDownload model that
 * AccountDataDownloadService returns.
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

public class CreateAccountDataDownloadService extends ResponseCallback<AccountDataDownload> {

    public CreateAccountDataDownloadService(Context context, ResponseCallback2<AccountDataDownload> callback) {
        super(context, callback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject response) {
        // The parse matches the one in AccountDataDownloadService, so both calls hand callers the
        // same model type.
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDataDownload.class);
    }

    public void requestCreateDataDownload() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // Only what TokenRequestBody builds from the context is sent; no parameters are added.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/createAccountDataDownload", tokenRequestBody.toString(), this);
    }

}
