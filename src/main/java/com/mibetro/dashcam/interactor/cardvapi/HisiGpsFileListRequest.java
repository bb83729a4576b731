/*
 * Fetches the camera's GPS file list as JSON and turns the array in its "Result" field into a
 * HisiGpsFileNodeList with fastjson.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResponseCallback2;

public class HisiGpsFileListRequest extends CardRequestBase<HisiGpsFileNodeList> {

    public HisiGpsFileListRequest(Context context, ResponseCallback2<HisiGpsFileNodeList> callback) {
        super(context, callback);
    }

    @Override
    public HisiGpsFileNodeList parse2(String str) {
        // An empty reply gives null instead of a parse error.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            // If parseArray gives null, setList is skipped and a HisiGpsFileNodeList without a set
            // list is still returned, unlike the null returned when the text is not a JSON object.
            List<HisiGpsFileNode> list = JSON.parseArray(jsonObject.optString("Result", null), HisiGpsFileNode.class);
            HisiGpsFileNodeList hisiGpsFileNodeList = new HisiGpsFileNodeList();
            if (list != null) {
                hisiGpsFileNodeList.setList(list);
            }
            return hisiGpsFileNodeList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void request() {
        URL url = ApiUrls.getGpsFileListUrl(context);
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
