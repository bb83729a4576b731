/*
 * Queries OTA status for a given value and reads two integers from the reply: the number under
 * ApiUrls.otaStatusKey and the one under "unitsize". They reach the callback as a Pair (first,
 * then unit size), or as null when the reply is not OK.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.util.Pair;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.midrive.base.utils.AppLogger;

import java.net.URL;

public class OtaStatusInteractor extends CardRequestBase<Pair<Integer, Integer>> {


    public OtaStatusInteractor(Context context, callback.ResponseCallback2<Pair<Integer, Integer>> responseCallback) {
        super(context,responseCallback);
    }

    @Override
    public Pair<Integer, Integer> parse2(String result) {
        // A non-OK or null body gives a null Pair, unlike a missing field, which gives a Pair
        // holding a null.
        if (result != null && result.startsWith("0\nOK\n")) {
            Integer mode = null;
            Integer unit = null;
            // Each field is parsed in its own try, so a missing or malformed one leaves only that
            // element null, e.g. "<key>=3\nunitsize=abc\n" gives (3, null).
            try {
                String res = result.split(ApiUrls.otaStatusKey + "=")[1].split(System.getProperty("line.separator"))[0];
                // Logs the raw text before parsing, so values that fail to parse still show up in
                // the log.
                AppLogger.debugTag("WW", ApiUrls.otaStatusKey + "= " + res);
                mode = Integer.parseInt(res);
            } catch (Exception ignored) {
            }

            try {
                String res = result.split("unitsize=")[1].split(System.getProperty("line.separator"))[0];
                AppLogger.debugTag("WW", "unitsize= " + res);
                unit = Integer.parseInt(res);
            } catch (Exception ignored) {
            }

            // Either element may be null, and callers need to check both.
            return new Pair<>(mode, unit);
        }
        return null;
    }

    public void request(String value) {
        URL url = ApiUrls.otaStatusUrl(context, value);
        getService().getWithOptions(url!= null ? url.toString() : "", OtaStatusInteractor.this, false,false, false);
    }
}
