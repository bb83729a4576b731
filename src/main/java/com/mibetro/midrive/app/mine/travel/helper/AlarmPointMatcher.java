/*
 * Places each alarm of a trip onto the trip's path by time. Each alarm that passes
 * AlarmFilter.isInRange for the window is converted to epoch seconds, then paired with the valid
 * path point whose timestamp is closest. The result is an AlarmPoint carrying that point's
 * coordinates and timestamp together with the record. Alarms out of range, without a usable time,
 * or with no valid point are dropped, so the output keeps input order but may be shorter.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayList;
import java.util.List;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmPoint;
import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

public final class AlarmPointMatcher {
    private AlarmPointMatcher() {}

    public static List<AlarmPoint> matchPoints(
            List<WheelPathPoint> path,
            List<AlarmRecord> alarms,
            long startTime,
            long endTime
    ) {
        List<AlarmPoint> matched = new ArrayList<>();
        // Null or empty input yields a new empty list, never null.
        if (path == null || path.isEmpty() || alarms == null || alarms.isEmpty()) {
            return matched;
        }
        for (AlarmRecord record : alarms) {
            if (!AlarmFilter.isInRange(record, startTime, endTime)) {
                continue;
            }
            Long alarmTimestamp = toTimestampSeconds(record);
            if (alarmTimestamp == null) {
                continue;
            }
            // This is null only when no point in the path passes isValidPoint.
            WheelPathPoint nearest = nearestPoint(path, alarmTimestamp);
            if (nearest == null) {
                continue;
            }
            // The marker takes the path point's timestamp, not the alarm's, so it lines up with
            // the drawn route.
            matched.add(new AlarmPoint(
                    nearest.getWgLat(),
                    nearest.getWgLon(),
                    nearest.getTimestamp(),
                    record
            ));
        }
        return matched;
    }

    /**
     * Linear scan over the whole path. Only a strictly smaller gap replaces the best point, so
     * ties keep the earlier point: with points at 100 and 110 and an alarm at 105, both gaps are 5
     * and the point at 100 is kept.
     */
    private static WheelPathPoint nearestPoint(List<WheelPathPoint> path, long alarmTimestamp) {
        WheelPathPoint nearest = null;
        long nearestDiff = Long.MAX_VALUE;
        for (WheelPathPoint point : path) {
            if (!isValidPoint(point)) {
                continue;
            }
            long diff = Math.abs(point.getTimestamp() - alarmTimestamp);
            if (diff < nearestDiff) {
                nearestDiff = diff;
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * Points with a zero latitude or longitude are rejected, and the mark must be null, empty or
     * "A".
     */
    private static boolean isValidPoint(WheelPathPoint point) {
        return point != null
                && point.getWgLat() != 0
                && point.getWgLon() != 0
                && (point.getMark() == null || point.getMark().isEmpty() || "A".equals(point.getMark()));
    }

    /**
     * Milliseconds are preferred over seconds and converted by integer division, so 12999 ms gives
     * 12 s. Zero or negative values count as missing, and null means the alarm cannot be placed.
     */
    static Long toTimestampSeconds(AlarmRecord record) {
        if (record.getTimestampMillis() != null && record.getTimestampMillis() > 0) {
            return record.getTimestampMillis() / 1000L;
        }
        if (record.getTimestampSeconds() != null && record.getTimestampSeconds() > 0) {
            return record.getTimestampSeconds();
        }
        return null;
    }
}
