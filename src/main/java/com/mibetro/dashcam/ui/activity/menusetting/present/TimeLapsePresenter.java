/*
 * Drives time-lapse settings for SettingTimeLapseActivity. checkParkingWire wraps a
 * ParkingWireStatusRequest in an Observable through EmitterResultCallback. The query's Boolean
 * answer is emitted and the stream completes, or a failure is raised as an error. setTimeLapse
 * sends the chosen value through SetAutoFlag and reports the result to the activity.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAutoFlag;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingTimeLapseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import com.mibetro.dashcam.ui.activity.menusetting.contract.TimeLapseListener;

public class TimeLapsePresenter implements TimeLapseListener {

    private SettingTimeLapseActivity activity;

    public TimeLapsePresenter(SettingTimeLapseActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> checkParkingWire() {
        // Observable.create defers the work: nothing is sent until something subscribes, and each
        // new subscriber triggers its own query.
        return Observable.create(e -> requestTimeLapse(e));
    }

    private void requestTimeLapse(final ObservableEmitter<Boolean> e) throws Exception {
        new ParkingWireStatusRequest(activity, new EmitterResultCallback(e)).sendQuery();
    }

    @Override
    public void setTimeLapse(final String value) {
        new SetAutoFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                // The activity gets the requested value with the Boolean result, not a value read
                // back from the device.
                activity.onLapseSetResult(bSuccess, value);
            }
        }).send(value);
    }
}
