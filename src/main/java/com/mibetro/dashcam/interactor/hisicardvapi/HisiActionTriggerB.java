/*
 * Sends the recording request with false, the same one HisiStreamControl.disableRecording sends;
 * parseResult ignores the Result body, so ResultCode "0" yields TRUE and anything else an error.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiActionTriggerB extends HisiBaseTask<Boolean> {

    public HisiActionTriggerB(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void triggerActionB() {
        execute(AppConstants.buildRecording(context, false));
    }
}
