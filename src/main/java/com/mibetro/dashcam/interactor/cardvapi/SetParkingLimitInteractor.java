/*
 * Sends a parking-limit value to the URL built by ApiUrls.parkingLimitUrl and tells the callback
 * whether the device answered OK.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetParkingLimitInteractor extends CardRequestBase<Boolean> {


    public SetParkingLimitInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // Success rests only on the leading "0" and "OK" lines; a null body is false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        URL url = ApiUrls.parkingLimitUrl(context, value);
        // A null URL turns into an empty string here.
        getService().getWithOptions(url!= null ? url.toString() : "", SetParkingLimitInteractor.this, false,false, false);
    }
}
