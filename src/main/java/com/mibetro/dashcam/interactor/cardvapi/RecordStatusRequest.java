package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.model.CarDVRecordStatus;

import callback.ResponseCallback2;

/**
 * The camera's recording state and mode, as {@link GetRecordStatus} reads them.
 */
public class RecordStatusRequest extends GetRecordStatus {

    public RecordStatusRequest(Context context, ResponseCallback2<CarDVRecordStatus> callback) {
        super(context, callback);
    }
}
