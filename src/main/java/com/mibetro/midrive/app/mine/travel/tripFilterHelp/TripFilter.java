/*
 * Holds a trip filter selection: optional start and end times in epoch milliseconds and the chosen
 * devices as DeviceKey values, kept in a read-only copy.
 */
package com.mibetro.midrive.app.mine.travel.tripFilterHelp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

/**
 * Pure data object describing a trip filter selection.
 * All fields are immutable.
 */
public final class TripFilter {

    @Nullable
    private final Long startTime;
    @Nullable
    private final Long endTime;
    @NonNull
    private final List<DeviceKey> items;

    public TripFilter(@Nullable Long startTime, @Nullable Long endTime, @NonNull List<DeviceKey> items) {
        this.startTime = startTime;
        this.endTime = endTime;
        // The list is copied, so the caller's later changes do not affect the filter, and a null
        // element throws.
        this.items = ImmutableLists.unmodifiableCopy(items);
    }

    public static TripFilter empty() {
        return new TripFilter(null, null, Collections.emptyList());
    }

    @Nullable
    public Long getEndTime() {
        return endTime;
    }

    @Nullable
    public Long getStartTime() {
        return startTime;
    }

    @NonNull
    public List<DeviceKey> getItems() {
        return items;
    }

    /**
     * Looks only at the device list; a filter with times but no devices still counts as empty.
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isSameDay() {
        if (startTime == null || endTime == null) {
            return false;
        }
        // Days are compared in the default time zone, so 23:30 and 00:30 of the next local day
        // give false even though they are one hour apart.
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(startTime).atZone(zone).toLocalDate()
                .equals(Instant.ofEpochMilli(endTime).atZone(zone).toLocalDate());
    }
}
