/*
 * Fetches the account's devices as an AccountDeviceDataPage, parsed with fastjson from
 * resultBodyObject. Both public methods post a TokenRequestBody to the same getAllDeviceForUser
 * endpoint. getDevicesByBindType adds a one-element bindCarTypes array, while getAllDevices omits
 * it. Online and offline lists are requested separately; each side takes an optional bind time,
 * sent only when not null, and a count that is always sent.
 */
package app.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import org.json.JSONObject;

public class DeviceListRequest extends ResponseCallback<AccountDeviceDataPage> {

    public DeviceListRequest(Context context, callback.ResponseCallback2<AccountDeviceDataPage> callback) {
        super(context, callback);
    }

    @Override
    public AccountDeviceDataPage parseResponse(JSONObject response) {
        return JSON.parseObject(response.optString("resultBodyObject"), AccountDeviceDataPage.class);
    }

    public void getDevicesByBindType(int bindType, Long onlineBindTime, int onlineCount,
                                     Long offlineBindTime, int offlineCount) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        // bindCarTypes is sent as an array even though only one type is given; for example,
        // bindType 2 sends [2].
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(bindType);
        requestBody.addParam("bindCarTypes", jsonArray);

        // A null time leaves the key out entirely rather than sending null, so callers pass null
        // to send only the count.
        if (onlineBindTime != null) {
            requestBody.addParam("onlineBindTime", onlineBindTime);
        }
        requestBody.addParam("onlineCount", onlineCount);

        if (offlineBindTime != null) {
            requestBody.addParam("offlineBindTime", offlineBindTime);
        }
        requestBody.addParam("offlineCount", offlineCount);
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser",
                requestBody.toString(), this);
    }

    /**
     * Builds the same body as getDevicesByBindType but without bindCarTypes, and posts it to the
     * same endpoint.
     */
    public void getAllDevices(Long onlineBindTime, int onlineCount,
                              Long offlineBindTime, int offlineCount) {
        TokenRequestBody requestBody = new TokenRequestBody(context);

        if (onlineBindTime != null) {
            requestBody.addParam("onlineBindTime", onlineBindTime);
        }
        requestBody.addParam("onlineCount", onlineCount);

        if (offlineBindTime != null) {
            requestBody.addParam("offlineBindTime", offlineBindTime);
        }
        requestBody.addParam("offlineCount", offlineCount);

        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/V2/getAllDeviceForUser",
                requestBody.toString(), this);
    }

}
