package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the screen standby mode. Sent as cmd=set with property {@link ApiUrls#PROP_LCD_STANDBY_MODE}; true when the reply starts with the
 * "0\nOK" status.
 */
public class ParamSettingRequest extends CardRequestBase<Boolean> {

    public ParamSettingRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void requestParamSetting(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_LCD_STANDBY_MODE, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
