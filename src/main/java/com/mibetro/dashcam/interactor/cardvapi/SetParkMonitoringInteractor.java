/*
 * Sends a park-monitoring setting to the URL built by ApiUrls.parkMonitoringUrl and reports
 * through the callback whether the device accepted it.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetParkMonitoringInteractor extends CardRequestBase<Boolean> {

    public SetParkMonitoringInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // True when the reply starts with status "0" and "OK" lines; null gives false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        URL url = ApiUrls.parkMonitoringUrl(context, value);
        // A null URL is sent on as an empty string.
        getService().getWithOptions(url!= null ? url.toString() : "", SetParkMonitoringInteractor.this, false, false, false);
    }
}
