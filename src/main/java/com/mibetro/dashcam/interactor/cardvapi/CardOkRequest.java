/*
 * Sends the fixed OK command with no arguments and turns the camera's text reply into true only
 * when it begins with "0\nOK\n".
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * 返回结果为OK的请求
 */
public class CardOkRequest extends CardRequestBase<Boolean> {

    public CardOkRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String str) {
        return str != null && str.startsWith("0\nOK\n");
    }

    public void request() {
        // A null URL becomes an empty string, so the request is still handed to the service.
        URL url = ApiUrls.getOkCommandUrl(context);
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
