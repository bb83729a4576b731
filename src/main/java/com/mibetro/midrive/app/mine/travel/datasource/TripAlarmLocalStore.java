/*
 * Caches trip alarm records in the local database through DbService, scoped by user, device and
 * trip time window. replaceTrips converts AlarmRecord objects to DBTripAlarm rows stamped with the
 * trip bounds and one shared fetch time, then hands the whole set to saveTripAlarms. queryTrips
 * reads rows back and converts them to AlarmRecord. Records whose alarm id is null or blank are
 * dropped in both directions, so every record written or returned here has an id. Deletion works
 * per device or per trip start time.
 */
package com.mibetro.midrive.app.mine.travel.datasource;

import android.content.Context;

import com.mibetro.midrive.app.model.DBTripAlarm;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.base.utils.AppLogger;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripAlarmLocalStore {

    private static final String TAG = "TripAlarm";

    private final DbService store;

    public TripAlarmLocalStore(Context context) {
        // Uses the application Context so that the Context passed in is not what gets handed to
        // DbService.getInstance.
        this.store = DbService.getInstance(context.getApplicationContext());
    }

    private static boolean isBlank(String value) {
        // Whitespace-only counts as blank, so an alarm id of " " is treated like null.
        return value == null || value.trim().isEmpty();
    }

    /**
     * The trip bounds, user id and fetch time stored on the row are not copied back into the
     * AlarmRecord.
     */
    static AlarmRecord toTripAlarm(DBTripAlarm local) {
        if (local == null || isBlank(local.getAlarmId())) {
            return null;
        }

        AlarmRecord alarm = new AlarmRecord();
        alarm.setAlarmId(local.getAlarmId());
        alarm.setDeviceId(local.getDeviceId());
        alarm.setAlramType(local.getAlramType());
        alarm.setVideoLocalName(local.getVideoLocalName());
        alarm.setCreateTimestamp(local.getCreateTimestamp());
        alarm.setCreateTime(local.getCreateTime());
        return alarm;
    }

    /**
     * The device id comes from the argument, not from the alarm, so every row in a batch carries
     * the same device id as the trip it belongs to.
     */
    static DBTripAlarm toDbTripAlarm(long userId, String deviceId, long startTs, long endTs,
                                     AlarmRecord alarm, long fetchedAt) {
        if (alarm == null || isBlank(alarm.getAlarmId())) {
            return null;
        }

        DBTripAlarm local = new DBTripAlarm();
        local.setAlarmId(alarm.getAlarmId());
        local.setUserId(userId);
        local.setDeviceId(deviceId);
        local.setTripStartTs(startTs);
        local.setTripEndTs(endTs);
        local.setAlramType(alarm.getAlramType());
        local.setVideoLocalName(alarm.getVideoLocalName());
        local.setCreateTimestamp(alarm.getCreateTimestamp());
        local.setCreateTime(alarm.getCreateTime());
        local.setFetchedAt(fetchedAt);
        return local;
    }

    public void deleteByDevice(long userId, String deviceId) {
        store.deleteTripAlarms(userId, deviceId);
        AppLogger.debugTag(TAG, "localStore deleteByDevice deviceId=" + deviceId);
    }

    public void deleteTrip(long userId, String deviceId, long tripStartTs) {
        store.deleteTripAlarmsByStart(userId, deviceId, tripStartTs);
        AppLogger.debugTag(TAG, "localStore deleteTrip deviceId=" + deviceId + " startTs=" + tripStartTs);
    }

    public List<AlarmRecord> queryTrips(long userId, String deviceId, long startTs, long endTs) {
        List<DBTripAlarm> locals = store.getTripAlarms(userId, deviceId, startTs, endTs);
        // A null or empty database result becomes an immutable empty list, and nothing is logged
        // in that case.
        if (locals == null || locals.isEmpty()) {
            return Collections.emptyList();
        }

        List<AlarmRecord> result = new ArrayList<>(locals.size());
        for (DBTripAlarm local : locals) {
            AlarmRecord alarm = toTripAlarm(local);
            if (alarm != null) {
                result.add(alarm);
            }
        }
        AppLogger.debugTag(TAG, "localStore query count=" + result.size()
                + " deviceId=" + deviceId + " startTs=" + startTs + " endTs=" + endTs);
        return result;
    }

    public void replaceTrips(long userId, String deviceId, long startTs, long endTs,
                             List<AlarmRecord> alarms) {
        List<DBTripAlarm> locals = new ArrayList<>();
        // The time is taken once, so every row written by one replace call has the same fetchedAt
        // value.
        long fetchedAt = System.currentTimeMillis();
        // A null list, or one in which every alarm lacks an id, still calls saveTripAlarms,
        // passing it an empty row list.
        if (alarms != null) {
            for (AlarmRecord alarm : alarms) {
                DBTripAlarm local = toDbTripAlarm(userId, deviceId, startTs, endTs, alarm, fetchedAt);
                if (local != null) {
                    locals.add(local);
                }
            }
        }
        store.saveTripAlarms(userId, deviceId, startTs, endTs, locals);
        AppLogger.debugTag(TAG, "localStore replace count=" + locals.size()
                + " deviceId=" + deviceId + " startTs=" + startTs + " endTs=" + endTs);
    }
}
