/*
 * Fetches the device menu. send() requests the URL from AppConstants, and parseResult uses
 * fastjson to bind the JSON reply to a HisiMenu.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiMenu;

public class GetHisiMenu extends HisiBaseTask<HisiMenu> {
    public GetHisiMenu(Context context, final callback.ResponseCallback2<HisiMenu> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getHisiMenuUrl(context));
    }

    @Override
    public HisiMenu parseResult(String responseString) {
        // A null or empty body returns null before the parser runs, so callers must allow for a
        // null menu.
        return TextUtils.isEmpty(responseString)?null:JSON.parseObject(responseString,HisiMenu.class);
    }
}
