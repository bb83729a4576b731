package com.mibetro.midrive.app.mine.travel.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mibetro.midrive.app.mine.travel.alarm.AlarmRecord;

/**
 * Keeps only {@link AlarmRecord}s whose timestamp (seconds, from
 * {@link AlarmPointMatcher#toTimestampSeconds}) falls within an inclusive
 * {@code [startTs, endTs]} range in milliseconds. The input list is never mutated.
 */
public final class AlarmFilter {

    private AlarmFilter() {
    }

    /**
     * Whether {@code record}'s timestamp falls within {@code [startTs, endTs]} (milliseconds, inclusive).
     */
    public static boolean isInRange(AlarmRecord record, long startTs, long endTs) {
        Long tsSeconds = AlarmPointMatcher.toTimestampSeconds(record);
        if (tsSeconds == null) {
            return false;
        }
        // Seconds are turned into milliseconds to compare with the bounds, so 1,700 s becomes
        // 1,700,000 ms. A record without a timestamp is never kept.
        long tsMillis = tsSeconds * 1000L;
        return tsMillis >= startTs && tsMillis <= endTs;
    }

    /**
     * Keep only alarms whose timestamp falls within {@code [startTs, endTs]}. An invalid range
     * ({@code startTs <= 0 || endTs <= 0 || startTs > endTs}) or a null/empty input yields an empty list.
     */
    public static List<AlarmRecord> filterByRange(List<AlarmRecord> alarms, long startTs, long endTs) {
        if (alarms == null || alarms.isEmpty()) {
            // Collections.emptyList() is immutable, so callers must not add to a result taken from
            // either early return.
            return Collections.emptyList();
        }
        if (startTs <= 0 || endTs <= 0 || startTs > endTs) {
            return Collections.emptyList();
        }
        List<AlarmRecord> kept = new ArrayList<>(alarms.size());
        for (AlarmRecord record : alarms) {
            if (isInRange(record, startTs, endTs)) {
                kept.add(record);
            }
        }
        return kept;
    }
}
