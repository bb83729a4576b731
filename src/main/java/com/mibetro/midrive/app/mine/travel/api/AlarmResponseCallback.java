/*
 * Receives the result of a device alarm list request and turns it into one terminal event on an
 * RxJava emitter. A failure becomes a RuntimeException on onError; a success passes the returned
 * DeviceAlarm list through TripAlarmApiImpl's conversion and type-110 filter, then through
 * AlarmFilter.filterByRange with the request's bounds, and emits the result as a single list.
 */
package com.mibetro.midrive.app.mine.travel.api;

import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.midrive.app.mine.travel.helper.AlarmFilter;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.ObservableEmitter;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

import java.net.UnknownHostException;
import java.util.List;

import callback.ResponseCallback2;

class AlarmResponseCallback implements ResponseCallback2<List<DeviceAlarm>> {
    final TripAlarmApiImpl outer;
    final ObservableEmitter<List<AlarmRecord>> emitter;
    final long startTs;
    final long endTs;

    AlarmResponseCallback(TripAlarmApiImpl outer, ObservableEmitter<List<AlarmRecord>> emitter, long startTs, long endTs) {
        this.outer = outer;
        this.emitter = emitter;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    @Override
    public void onFailure(int error, String msg) {
        AppLogger.debugTag("TripAlarm", "fetchAlarms onErrorResponse error=" + error + " msg=" + msg);
        // Nothing is signalled once the subscriber has disposed. A null message is replaced, so
        // error -1 with msg null becomes "fetchAlarms failed: -1".
        if (!emitter.isDisposed()) {
            if (msg == null) {
                msg = "fetchAlarms failed: " + error;
            }
            // Only negative error codes get an UnknownHostException as the cause; codes of zero or
            // above produce a RuntimeException with no cause.
            UnknownHostException cause = error < 0 ? new UnknownHostException(msg) : null;
            emitter.onError(new RuntimeException(msg, cause));
        }
    }

    @Override
    public void onResponse(List<DeviceAlarm> result) {
        AppLogger.debugTag("TripAlarm", "fetchAlarms onResponse count=" + (result == null ? 0 : result.size()));
        List<AlarmRecord> alarms = TripAlarmApiImpl.filterTripAlarms(TripAlarmApiImpl.convertAlarms(result));
        TripAlarmApiImpl.emitResult(emitter, AlarmFilter.filterByRange(alarms, startTs, endTs));
    }
}
