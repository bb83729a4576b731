/*
 * Loads a single account car by its id and parses the reply's resultBodyObject into one
 * DBCarserviceAccountcar. The request carries only the id in a token body and names this object as
 * the response handler.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class GetAccountCarService extends ResponseCallback<DBCarserviceAccountcar> {

    public GetAccountCarService(Context context, callback.ResponseCallback2<DBCarserviceAccountcar> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public DBCarserviceAccountcar parseResponse(JSONObject resultBody) {
        return JSON.parseObject(resultBody.optString("resultBodyObject"), DBCarserviceAccountcar.class);
    }

    public void getAccountCarById(long accountCarId) {
        TokenRequestBody tokenRequestBody = new TokenRequestBody(context);
        tokenRequestBody.addParam("accountCarId", accountCarId);
        // This path has no V2 segment, unlike the list, delete and update calls on the same model.
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/getAccountCarByID", tokenRequestBody.toString(), this);
    }
}
