/*
 * Requests account notifications from getAccountNotify, PAGE_SIZE per call, optionally filtered by
 * time, status and device. parseResponse reads a NotifyPage from resultBodyObject, runs each
 * message through NotifyMsgConverter in place, and returns the page's list. A page that fails to
 * parse yields null.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.model.NotifyPage;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.NotifyMsgConverter;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

public class NotifyListRequest extends ResponseCallback<List<NotifyMsg>> {
    public static final int PAGE_SIZE = 10;

    public NotifyListRequest(Context context, callback.ResponseCallback2<List<NotifyMsg>> callback) {
        super(context, callback);
    }

    @Override
    public List<NotifyMsg> parseResponse(JSONObject response) {
        NotifyPage notifyPage = JSON.parseObject(response.optString("resultBodyObject"), NotifyPage.class);
        // A page that parsed but has a null list returns that null. Otherwise each listed message
        // is converted in place before the same list is returned.
        if (notifyPage != null) {
            List<NotifyMsg> list = notifyPage.getNotifyMsgList();
            if (list != null) {
                for (NotifyMsg msg : list) {
                    NotifyMsgConverter.getInstance(context).convertMessage(msg);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * This overload passes no lastTime, so the body carries no lastTime key.
     */
    public void getNotifications(Integer status, String deviceId) {
        getNotifications(null, status, deviceId);
    }

    public void getNotifications(Long lastTime, Integer status, String deviceId) {
        TokenRequestBody requestBody = new TokenRequestBody(context);
        if (lastTime != null) {
            requestBody.addParam("lastTime", lastTime);
        }
        // Only a positive status is sent; null, 0 or a negative value leaves the status key out.
        // For example, status 0 sends no status.
        if (status != null && status > 0) {
            requestBody.addParam("status", status);
        }
        requestBody.addParam("count", PAGE_SIZE);
        // A null or empty deviceId is left out of the body.
        if (!TextUtils.isEmpty(deviceId)) {
            requestBody.addParam("deviceId", deviceId);
        }
        getStorage().post(AppConfigManager.getInstance().getHost() + "/accountApi/getAccountNotify",
                requestBody.toString(), this);
    }

}
