/*
 * Requests the devices tied to one account car and parses the reply's resultBodyObject into an
 * AccountDeviceDataPage. Both request methods post to the same endpoint with this object as the
 * response handler and differ only in whether bindType is added to the body.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class AccountDeviceService extends ResponseCallback<AccountDeviceDataPage> {

    public AccountDeviceService(Context context, callback.ResponseCallback2<AccountDeviceDataPage> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject resultBody) {
        // Unlike the list services, the parse result is returned without an empty fallback.
        return JSON.parseObject(resultBody.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public void getDeviceByAccountCarId(long id) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", id);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId", requestBody.toString(), this);
    }

    /**
     * Same request as getDeviceByAccountCarId plus a bindType field, e.g. id 7 and bindType 2 send
     * accountCarId=7 and bindType=2.
     */
    public void getDeviceByAccountCarIdAndBindType(long id, int bindType) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", id);
        requestBody.addParam("bindType", bindType);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getDeviceByAccountCarId", requestBody.toString(), this);
    }
}
