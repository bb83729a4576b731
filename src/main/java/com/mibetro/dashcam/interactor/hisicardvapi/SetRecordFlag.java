/*
 * Sends a record setting for a key and reports true for any reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetRecordFlag extends HisiBaseTask<Boolean> {

    public SetRecordFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String key, boolean isEnable) {
        // The builder expects the flag first and the key second, the reverse of send()'s own
        // parameter order.
        execute(AppConstants.setRecordFlagUrl(context, isEnable, key));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
