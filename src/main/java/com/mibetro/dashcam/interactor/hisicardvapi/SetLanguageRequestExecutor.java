package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes the voice-control language. Sent as setvoicecontrollanguage.cgi?voicecontrollanguage_default=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetLanguageRequestExecutor extends HisiBaseTask<Boolean> {

    public SetLanguageRequestExecutor(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applyOptionPlaceholder(String value) {
        execute(AppConstants.setValueUrl(context, "setvoicecontrollanguage", "voicecontrollanguage_default", value));
    }
}
