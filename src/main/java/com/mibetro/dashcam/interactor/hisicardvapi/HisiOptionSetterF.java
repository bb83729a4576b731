/*
 * Sends one camera option: applyOptionG passes its string to AppConstants.buildOptionG and
 * executes the request; parseResult ignores the Result body, so success always reports TRUE.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiOptionSetterF extends HisiBaseTask<Boolean> {

    public HisiOptionSetterF(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applyOptionG(String s) {
        execute(AppConstants.buildOptionG(context, s));
    }
}
