package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetPlateFlag extends HisiBaseTask<Boolean> {

    public SetPlateFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The volume level goes to the URL builder unchanged here; this class does no trimming or
     * validation.
     */
    public void send(String plate) {
        execute(AppConstants.setPlateFlagUrl(context, plate));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
