/*
 * Queries the dashcam file count and stores the Camera.DBFileNum value, still as text, in a
 * FileNumModel's numCount2. A null or empty reply, or one without the "0\nOK\n" prefix, gives
 * null.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.FileNumModel;

import java.net.URL;

public class GetFileNum extends CardRequestBase<FileNumModel> {

    public GetFileNum(Context context, callback.ResponseCallback2<FileNumModel> callback) {
        super(context, callback);
    }

    @Override
    public FileNumModel parse2(String response) {
        if (!TextUtils.isEmpty(response) && response.startsWith("0\nOK\n")) {
            FileNumModel markinfo = new FileNumModel();
            // For "0\nOK\nCamera.DBFileNum=12\n" this yields "12". With no such key, index [1]
            // throws and nothing in parse2 catches it.
            String numcount = response.split("Camera.DBFileNum=")[1].split(System.getProperty("line.separator"))[0];
            markinfo.numCount2 = numcount;
            return markinfo;
        }
        return null;
    }

    public void request() {
        URL url = ApiUrls.buildFileNumUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
