/*
 * Fetches one page of the account's cars from the car-service host and turns the reply into a
 * list. getAccountCarList builds a token-bearing body, posts it with this object as the response
 * handler, and parseResponse reads the array held under resultBodyObject.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountCarListService extends ResponseCallback<List<DBCarserviceAccountcar>> {

    /**
     * Sent as count on every list request, so each page asks for at most 30 cars.
     */
    public static final int PAGE_SIZE = 30;

    public AccountCarListService(Context context, callback.ResponseCallback2<List<DBCarserviceAccountcar>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public List<DBCarserviceAccountcar> parseResponse(JSONObject resultBody) {
        List<DBCarserviceAccountcar> list = JSON.parseArray(resultBody.optString("resultBodyObject"), DBCarserviceAccountcar.class);
        // A null parse result becomes an empty list and any other result is copied into a new
        // ArrayList, so callers never receive null here.
        return list == null ? new ArrayList<DBCarserviceAccountcar>() : new ArrayList<>(list);
    }

    public void getAccountCarList(Long lastId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // Without lastId the body carries only count=30; with lastId 120 it carries lastId=120 and
        // count=30.
        if (lastId != null) {
            requestBody.addParam("lastId", lastId);
        }
        requestBody.addParam("count", PAGE_SIZE);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getAccountCarListV2", requestBody.toString(), this);
    }
}
