/*
 * Sends a parking-enable value to the URL built by ApiUrls.parkingEnableUrl and reports whether
 * the device returned an OK status.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetParkingEnableInteractor extends CardRequestBase<Boolean> {


    public SetParkingEnableInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // Accepted means the body opens with "0" then "OK" on separate lines; a null body is not
        // accepted.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        URL url = ApiUrls.parkingEnableUrl(context, value);
        // If ApiUrls gives no URL, an empty string is requested.
        getService().getWithOptions(url!= null ? url.toString() : "", SetParkingEnableInteractor.this, false, false, false);
    }
}
