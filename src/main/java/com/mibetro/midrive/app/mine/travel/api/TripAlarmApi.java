/*
 * Contract for loading, as an RxJava Observable, the alarm records of one device between two
 * timestamps.
 */
package com.mibetro.midrive.app.mine.travel.api;

import io.reactivex.Observable;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

import java.util.List;

public interface TripAlarmApi {

    Observable<List<AlarmRecord>> fetchTripAlarms(String deviceId, long startTs, long endTs);

}
