package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetGridFlag extends HisiBaseTask<Boolean> {

    public SetGridFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchCheck) {
        execute(AppConstants.setGridFlagUrl(context, switchCheck));
    }

    /**
     * Success is assumed for any body; the mute value is not confirmed from the reply.
     */
    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
