/*
 * Fetches the device's GPS file list and converts the JSON array reply into a HisiGpsFileNodeList
 * of HisiGpsFileNode items using fastjson.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;

import java.util.List;
import callback.ResponseCallback2;

public class GpsFileListRequest extends HisiBaseTask<HisiGpsFileNodeList> {

    public GpsFileListRequest(Context context, ResponseCallback2<HisiGpsFileNodeList> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * An empty body gives null, while a non-empty body that parses always gives a list object; if
     * parseArray returns null, setList is skipped. Malformed JSON throws from parseArray and is
     * not caught here.
     */
    @Override
    public HisiGpsFileNodeList parseResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<HisiGpsFileNode> list = JSON.parseArray(jsonStr, HisiGpsFileNode.class);
        HisiGpsFileNodeList nodeList = new HisiGpsFileNodeList();
        if (list != null) {
            nodeList.setList(list);
        }
        return nodeList;
    }

    public void sendQuery() {
        loadData(AppConstants.buildGpsFileListUrl(context));
    }
}
