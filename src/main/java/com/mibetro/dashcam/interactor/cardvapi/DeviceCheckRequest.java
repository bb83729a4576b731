package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Deletes one file on the camera's SD card, named by its device path. True when the reply starts with the "0\nOK" status.
 */
public class DeviceCheckRequest extends CardRequestBase<Boolean> {

    public DeviceCheckRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void checkDevice(String fileName) {
        URL url = ApiUrls.getFileActionUrl(context, fileName);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
