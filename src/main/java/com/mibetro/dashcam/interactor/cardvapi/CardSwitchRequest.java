/*
 * Switches the camera to a given mode and reports true only when the reply begins with "0\nOK\n".
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * 返回结果为OK的请求
 */
public class CardSwitchRequest extends CardRequestBase<Boolean> {

    public CardSwitchRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String str) {
        return str != null && str.startsWith("0\nOK\n");
    }

    /**
     * Uses the default switch URL; requestVariant(mode, true) picks ApiUrls.getSwitchUrlVariant
     * instead.
     */
    public void request(String mode) {
        requestVariant(mode, false);
    }

    public void requestVariant(String mode, boolean forceHttp) {
        URL url;
        if (forceHttp) {
            url = ApiUrls.getSwitchUrlVariant(context, mode);
        }else {
            url = ApiUrls.getSwitchUrl(context, mode);
        }
        // A null URL is passed on as an empty string.
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
