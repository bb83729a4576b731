/*
 * Turns trip start times into the set of distinct local calendar days they fall on, using the
 * device's default time zone.
 */
package com.mibetro.midrive.app.mine.travel.tripFilterHelp

import com.mibetro.midrive.app.model.WheelPathReDesignBean
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections
import java.util.HashSet

object TripDateHelper {

    @JvmStatic
    fun collectTripDates(list: List<WheelPathReDesignBean.ListBean>?): Set<LocalDate> {
        if (list.isNullOrEmpty()) {
            return emptySet()
        }
        val zone = ZoneId.systemDefault()
        val dates = HashSet<LocalDate>()
        for (bean in list) {
            // startTs is read as epoch milliseconds; trips on the same day add one shared entry.
            dates.add(Instant.ofEpochMilli(bean.startTs.toLong()).atZone(zone).toLocalDate())
        }
        return Collections.unmodifiableSet(dates)
    }

}
