/*
 * Reads the dashcam's preview recording state and copies the record and mode values, as text, into
 * a CarDVRecordStatus. A null, empty or unprefixed reply gives null.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.CarDVRecordStatus;

import java.net.URL;

public class GetRecordStatus extends CardRequestBase<CarDVRecordStatus> {

    public GetRecordStatus(Context context, callback.ResponseCallback2<CarDVRecordStatus> callback) {
        super(context, callback);
    }

    @Override
    public CarDVRecordStatus parse2(String response) {
        if (!TextUtils.isEmpty(response) && response.startsWith("0\nOK\n")) {
            CarDVRecordStatus carDVRecordStatus = new CarDVRecordStatus();
            // Both keys must be present. If either is missing, index [1] throws out of parse2, so
            // no partial status is ever returned. For example, "...status.record=1\n" gives status
            // "1".
            String status = response.split("Camera.Preview.MJPEG.status.record=")[1].split(System.getProperty("line.separator"))[0];
            carDVRecordStatus.setStatus(status);
            String mode = response.split("Camera.Preview.MJPEG.status.mode=")[1].split(System.getProperty("line.separator"))[0];
            carDVRecordStatus.setMode(mode);
            return carDVRecordStatus;
        }
        return null;
    }

    public void request() {
        URL url = ApiUrls.buildRecordStatusUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
