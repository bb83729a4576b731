/*
 * Uploads a batch of status-track records for one device. Each record becomes an object holding
 * its start timestamp and its raw bytes written as JSON array text. The device id comes from the
 * first record only, and the event type is fixed at 1. An empty batch, or one whose first entry is
 * null, ends at once through the callback with TRUE and sends nothing.
 */
package com.mibetro.tirepressure.interactor.offlineDeviceApi;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ResponseCallback;
import com.mibetro.tirepressure.model.DBDeviceHistory;

import org.json.JSONObject;

public class UploadDeviceTrackRequest extends ResponseCallback<Boolean> {
    public UploadDeviceTrackRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return null;
    }

    public void uploadDeviceTrack(DBDeviceHistory... histories) {
        // With no histories, or a null first entry, there is nothing to upload, so success is
        // reported directly and the callback fires without any network call.
        if (histories.length <= 0 || histories[0] == null) {
            this.callback.onResponse(Boolean.TRUE);
            return;
        }
        TokenRequestBody body = new TokenRequestBody(this.context);
        // Only the first record's device id is sent, so every record in the batch is filed under
        // that device.
        body.addParam("deviceId", histories[0].getDeviceId());
        body.addParam("eventType", 1);
        JSONArray jsonArray = new JSONArray();
        for (DBDeviceHistory deviceHistory : histories) {
            if (deviceHistory == null) {
                // Collection stops at the first null entry; for example with entries A, null, C
                // only A is uploaded.
                break;
            }
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("startTs", deviceHistory.getStartTs());
            JSONArray contentArray = new JSONArray();
            if (deviceHistory.getData() != null && deviceHistory.getData().length > 0) {
                for (byte b : deviceHistory.getData()) {
                    // Each byte is added as a signed Java value; for example the bytes 0x01 and
                    // 0xFF become 1 and -1.
                    contentArray.add(b);
                }
            }
            // content is stored as the array's JSON text, such as "[1,-1]", not as a nested array;
            // empty or null data gives "[]".
            obj.put("content", contentArray.toString());
            jsonArray.add(obj);
        }
        body.addParam("trackList", jsonArray);
        getStorage().post(configProvider.getBaseUrl() + "/offlineDeviceApi/V2/uploadDeviceStatusTrackBatch", body.toString(), this);
    }
}
