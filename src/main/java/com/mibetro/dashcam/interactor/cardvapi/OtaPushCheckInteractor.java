/*
 * Sends a value to the OTA push URL and reports true only when the reply's value under
 * ApiUrls.otaPushKey equals "Success", ignoring case.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class OtaPushCheckInteractor extends CardRequestBase<Boolean> {


    public OtaPushCheckInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context,responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        try {
            if (result != null && result.startsWith("0\nOK\n")) {
                // E.g. "<key>=SUCCESS" gives true and "<key>=Fail" gives false; a missing key
                // throws and is caught.
                return "Success".equalsIgnoreCase(result.split(ApiUrls.otaPushKey + "=")[1].split(System.getProperty("line.separator"))[0]);
            }
        } catch (Exception ignore){

        }
        // Every failure maps to false, so a caller cannot tell a bad status from a missing key or
        // a refusal.
        return false;
    }

    public void request(String value) {
        URL url = ApiUrls.otaPushUrl(context, value);
        getService().getWithOptions(url!= null ? url.toString() : "", OtaPushCheckInteractor.this, false,false, false);
    }
}
