/*
 * Converts a GregorianCalendar to a ZonedDateTime. It takes the calendar's epoch milliseconds as
 * an Instant and passes that, with the calendar's TimeZone mapped through e_2.f, to
 * ZonedDateTime.g0.
 */
package j$.util;

import j$.time.Instant;
import j$.time.ZonedDateTime;
import j$.time.e_2;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DesugarGregorianCalendar {
    public static ZonedDateTime toZonedDateTime(GregorianCalendar gregorianCalendar) {
        Instant instantOfEpochMilli = Instant.ofEpochMilli(gregorianCalendar.getTimeInMillis());
        TimeZone timeZone = gregorianCalendar.getTimeZone();
        return ZonedDateTime.g0(instantOfEpochMilli, e_2.f(timeZone));
    }
}
