/*
 * Fetches the full account profile, saves it through DataManager and passes the saved result on.
 * fetchAllUserInfo posts a bare token request, and parseResponse does the parse-and-save.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

import callback.ResponseCallback2;

public class AllUserInfoService extends ResponseCallback<AllUserInfo> {

    public AllUserInfoService(Context context,
                              ResponseCallback2<AllUserInfo> responseCallback2) {
        super(context, responseCallback2);
    }

    @Override
    public AllUserInfo parseResponse(JSONObject obj) {
        AllUserInfo data = JSON.parseObject(obj.optString("resultBodyObject"), AllUserInfo.class);
        // Callers receive whatever saveAllUserInfo returns, so storage happens before the result
        // is delivered.
        return DataManager.getInstance(context).saveAllUserInfo(data);
    }

    public void fetchAllUserInfo() {
        TokenRequestBody request = new TokenRequestBody(context);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi"
                + "/getAllUserInfo", request.toString(), this);
    }
}
