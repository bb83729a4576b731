/*
 * Fetches a device's alarms of type 110 for a time window from the dashcam alarm list service and
 * exposes them as an RxJava Observable. fetchTripAlarms validates its arguments first and returns
 * an empty list without any request when they fail. Otherwise each subscription starts a
 * DeviceAlarmListService request. Its AlarmResponseCallback calls back into the package-level
 * static helpers here to convert DeviceAlarm objects to AlarmRecord, drop other alarm types and
 * emit once.
 */
package com.mibetro.midrive.app.mine.travel.api;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.interactor.dashcamApi.DeviceAlarmListService;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripAlarmApiImpl implements TripAlarmApi {

    private static final String TAG = "TripAlarm";

    private final Context context;

    public TripAlarmApiImpl(Context context) {
        // Keeps the application Context rather than the caller's, so an Activity passed in is not
        // held by this object.
        this.context = context.getApplicationContext();
    }

    /**
     * Package-visible entry point for AlarmResponseCallback; it delegates to the private
     * emitTrips.
     */
    static void emitResult(ObservableEmitter<List<AlarmRecord>> emitter, List<AlarmRecord> alarms) {
        emitTrips(emitter, alarms);
    }

    /**
     * Package-visible entry point for AlarmResponseCallback; it delegates to the private
     * toTripAlarmList.
     */
    static List<AlarmRecord> convertAlarms(List<DeviceAlarm> result) {
        return toTripAlarmList(result);
    }

    private static void emitTrips(ObservableEmitter<List<AlarmRecord>> emitter, List<AlarmRecord> alarms) {
        // onNext followed by onComplete means a successful request yields exactly one list. A
        // disposed emitter gets nothing.
        if (!emitter.isDisposed()) {
            emitter.onNext(alarms);
            emitter.onComplete();
        }
    }

    /**
     * Keeps only alarms of type 110.
     */
    static List<AlarmRecord> filterTripAlarms(List<AlarmRecord> alarms) {
        // Null or empty input returns Collections.emptyList(), which is immutable, so callers must
        // not add to the result.
        if (alarms == null || alarms.isEmpty()) {
            return Collections.emptyList();
        }

        List<AlarmRecord> result = new ArrayList<>(alarms.size());
        for (AlarmRecord alarm : alarms) {
            // Null elements and null types are skipped before intValue(), which would otherwise
            // throw NullPointerException when unboxing.
            if (alarm == null
                    || alarm.getAlramType() == null
                    || alarm.getAlramType().intValue() != 110) {
                continue;
            }
            result.add(alarm);
        }
        return result;
    }

    public static boolean isValidRange(String deviceId, long startTs, long endTs) {
        // Both bounds must be positive and strictly ordered. For example, deviceId "cam1" with
        // startTs 1000 and endTs 1000 fails because 1000 < 1000 is false. A startTs of 0 also
        // fails.
        return !TextUtils.isEmpty(deviceId) && startTs > 0L && endTs > 0L && startTs < endTs;
    }

    private void queryAlarms(long startTs, long endTs, String deviceId,
                             ObservableEmitter<List<AlarmRecord>> emitter) throws Exception {
        // The server is asked for type 110 only, and filterTripAlarms checks the type again on the
        // reply.
        List<Integer> alarmTypes = Collections.singletonList(110);
        // The result arrives later through the callback, which owns the emitter from here on.
        new DeviceAlarmListService(context,
                new AlarmResponseCallback(this, emitter, startTs, endTs))
                .requestAlarmListBetween(deviceId, startTs, endTs, alarmTypes);
    }

    private static AlarmRecord toTripAlarm(DeviceAlarm deviceAlarm) {
        // A null input yields null, which toTripAlarmList then leaves out of its list.
        if (deviceAlarm == null) {
            return null;
        }

        AlarmRecord tripAlarm = new AlarmRecord();
        tripAlarm.setAlarmId(deviceAlarm.getId());
        tripAlarm.setDeviceId(deviceAlarm.getDeviceId());
        tripAlarm.setAlramType(deviceAlarm.getAlramType());
        tripAlarm.setVideoLocalName(deviceAlarm.getVideoLocalName());
        tripAlarm.setCreateTime(deviceAlarm.getCreateTime());
        tripAlarm.setCreateTimestamp(deviceAlarm.getCreateTimestamp());
        return tripAlarm;
    }

    private static List<AlarmRecord> toTripAlarmList(List<DeviceAlarm> deviceAlarms) {
        // A null or empty server list becomes an immutable empty list, so the later filters never
        // see null.
        if (deviceAlarms == null || deviceAlarms.isEmpty()) {
            return Collections.emptyList();
        }

        List<AlarmRecord> result = new ArrayList<>(deviceAlarms.size());
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            AlarmRecord tripAlarm = toTripAlarm(deviceAlarm);
            if (tripAlarm != null) {
                result.add(tripAlarm);
            }
        }
        return result;
    }

    @Override
    public Observable<List<AlarmRecord>> fetchTripAlarms(String deviceId, long startTs, long endTs) {
        if (!isValidRange(deviceId, startTs, endTs)) {
            AppLogger.debugTag(TAG, "fetchAlarms SKIP: invalid time range, deviceId=" + deviceId
                    + " startTs=" + startTs + " endTs=" + endTs);
            // An invalid range produces a list that is empty and completes at once, never an
            // error.
            return Observable.just(Collections.emptyList());
        }
        AppLogger.debugTag(TAG, "fetchAlarms CALL queryByTimeRange (intl→getDeviceAlarmListV2)"
                + " deviceId=" + deviceId + " startTs=" + startTs + " endTs=" + endTs);
        // Observable.create defers the request until subscription, so each subscriber triggers its
        // own service call. An exception thrown by queryAlarms is routed by RxJava to onError.
        return Observable.create(emitter -> queryAlarms(startTs, endTs, deviceId, emitter));
    }
}
