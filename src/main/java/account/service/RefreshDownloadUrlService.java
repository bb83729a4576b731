/*
 * Requests a new download URL for the account data download by posting a token request body. It
 * returns an updated AccountDataDownload parsed from the reply's resultBodyObject.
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

public class RefreshDownloadUrlService extends ResponseCallback<AccountDataDownload> {

    public RefreshDownloadUrlService(Context context, ResponseCallback2<AccountDataDownload> callback) {
        super(context, callback);
    }

    @Override
    public AccountDataDownload parseResponse(JSONObject response) {
        // The whole record is parsed again rather than just a URL field, so callers receive a full
        // AccountDataDownload.
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDataDownload.class);
    }

    public void requestRefreshDownloadUrl() {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        // No parameters are added beyond the token request body itself.
        getStorage().post(AppConfigManager.getInstance().getHost() + "/userDataSecurityApi/refreshDownloadUrl", tokenRequestBody.toString(), this);
    }

}
