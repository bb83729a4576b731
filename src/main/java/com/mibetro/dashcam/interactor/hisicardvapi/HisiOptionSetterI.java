/*
 * applyOptionJ executes the request AppConstants.buildOptionJ builds from its string; the Result
 * body is ignored, so ResultCode "0" yields TRUE and any other reply an error.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiOptionSetterI extends HisiBaseTask<Boolean> {

    public HisiOptionSetterI(Context context, ResponseCallback2 callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applyOptionJ(String s) {
        execute(AppConstants.buildOptionJ(context, s));
    }
}
