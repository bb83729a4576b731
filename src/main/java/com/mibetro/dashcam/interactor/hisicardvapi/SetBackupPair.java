/*
 * Sends a pairing type and MAC address to the device through either the primary or the secondary
 * URL builder.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetBackupPair extends HisiBaseTask<Boolean> {

    public SetBackupPair(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String type, String macAddr) {
        execute(AppConstants.setBackupPairUrl(context, type, macAddr));
    }
    public void sendSecondary(String type, String macAddr) {
        execute(AppConstants.setBackupPairSecondaryUrl(context, type, macAddr));
    }

    @Override
    public Boolean parseResult(String responseString) {
        // Both send paths share this parser, which returns true regardless of the reply.
        return true;
    }
}
