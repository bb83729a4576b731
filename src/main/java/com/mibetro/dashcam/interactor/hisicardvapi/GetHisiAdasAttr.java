/*
 * Fetches the ADAS attributes from the device. send() requests the URL that AppConstants builds,
 * and parseResult uses fastjson to map the JSON reply onto HisiAdasAttr.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;

public class GetHisiAdasAttr extends HisiBaseTask<HisiAdasAttr> {

    public GetHisiAdasAttr(Context context, final callback.ResponseCallback2<HisiAdasAttr> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getHisiAdasAttrUrl(context));
    }

    @Override
    public HisiAdasAttr parseResult(String responseString) {
        // A null or empty body returns null without calling the parser, so callers must handle a
        // null result.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, HisiAdasAttr.class);
    }
}
