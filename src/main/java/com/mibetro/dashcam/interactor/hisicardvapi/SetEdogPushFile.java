/*
 * Sends update details to the device in one URL: sn plus the update project name, version, package
 * name and zip. parseResult uses fastjson to turn the JSON reply into HisiEdogPushFile.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.hisi.HisiEdogPushFile;

public class SetEdogPushFile extends HisiBaseTask<HisiEdogPushFile> {
    public SetEdogPushFile(Context context, final callback.ResponseCallback2<HisiEdogPushFile> callback) {
        super(context, callback);
    }

    public void send(String sn, String updateProjectName, String updateVersion, String updatePackageName, String updateZip) {
        execute(AppConstants.setEdogPushFileUrl(context, sn, updateProjectName, updateVersion, updatePackageName, updateZip));

    }

    @Override
    public HisiEdogPushFile parseResult(String responseString) {
        // A null or empty reply returns null instead of reaching fastjson, so callers must handle
        // null.
        return TextUtils.isEmpty(responseString) ? null : JSON.parseObject(responseString, HisiEdogPushFile.class);
    }
}
