/*
 * Queries the device's parking-monitor attributes and maps the JSON reply onto a
 * HisiParkingMonitorAttr with fastjson.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiParkingMonitorAttr;
import callback.ResponseCallback2;

public class ParkingMonitorAttrRequest extends HisiBaseTask<HisiParkingMonitorAttr> {

    public ParkingMonitorAttrRequest(Context context, ResponseCallback2<HisiParkingMonitorAttr> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * An empty body gives null; otherwise the result is whatever JSON.parseObject builds, and
     * malformed JSON throws out of this method instead of returning null.
     */
    @Override
    public HisiParkingMonitorAttr parseResult(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return JSON.parseObject(jsonStr, HisiParkingMonitorAttr.class);
    }

    public void sendQuery() {
        loadData(AppConstants.buildParkingMonitorAttrUrl(context));
    }
}
