/*
 * Lists the account's devices that are not bound to a car. It posts to
 * getAllDeviceNotBindCarForUser and parses resultBodyObject into an AccountDeviceDataPage with
 * fastjson. The body has the same shape as DeviceListRequest.getAllDevices: separate online and
 * offline counts, each with an optional bind time.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class UnboundDeviceListRequest extends ResponseCallback<AccountDeviceDataPage> {

    public UnboundDeviceListRequest(Context context, callback.ResponseCallback2<AccountDeviceDataPage> callback) {
        super(context, callback);
    }

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public void getNotBindCarDevices(Long onlineBindTime, int onlineCount,
                              Long offlineBindTime, int offlineCount) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // Null bind times are left out of the body, but both counts are always sent. For example,
        // the arguments null, 20, 1700, 20 send onlineCount 20, offlineBindTime 1700 and
        // offlineCount 20.
        if (onlineBindTime != null) {
            requestBody.addParam("onlineBindTime", onlineBindTime);
        }
        requestBody.addParam("onlineCount", onlineCount);

        if (offlineBindTime != null) {
            requestBody.addParam("offlineBindTime", offlineBindTime);
        }
        requestBody.addParam("offlineCount", offlineCount);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceNotBindCarForUser",
                requestBody.toString(), this);
    }

}
