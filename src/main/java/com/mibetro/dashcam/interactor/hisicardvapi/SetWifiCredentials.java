/*
 * Sends wifiInd, ssid, pwd and hex to the device in a single URL that AppConstants builds.
 * parseResult reports true for any reply, so the device's acceptance of the credentials is not
 * checked here.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetWifiCredentials extends HisiBaseTask<Boolean> {

    public SetWifiCredentials(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String wifiInd, String ssid, String pwd, String hex) {
        execute(AppConstants.setWifiCredentialsUrl(context, wifiInd, ssid, pwd, hex));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
