/*
 * Fetches the slot devices of one account car and parses the reply into a list of AccountCarAblity
 * entries. getSlotDeviceByAccountCarId posts the id with this object as the response handler, and
 * parseResponse reads the array under resultBodyObject.
 */
package carservice;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountCarAblity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SlotDeviceService extends ResponseCallback<List<AccountCarAblity>> {

    public SlotDeviceService(Context context, callback.ResponseCallback2<List<AccountCarAblity>> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public List<AccountCarAblity> parseResponse(JSONObject resultBody) {
        List<AccountCarAblity> list = JSON.parseArray(resultBody.optString("resultBodyObject"), AccountCarAblity.class);
        // Null becomes an empty list and any other result is copied, so the caller gets a fresh
        // list it may change.
        return list == null ? new ArrayList<AccountCarAblity>() : new ArrayList<>(list);
    }

    public void getSlotDeviceByAccountCarId(long id) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        requestBody.addParam("accountCarId", id);
        getStorage().request(AppConfigManager.getInstance().getHost() + "/carserviceApi/V2/getSlotDeviceByAccountCarId", requestBody.toString(), this);
    }
}
