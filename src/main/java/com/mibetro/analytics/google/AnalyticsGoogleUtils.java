/*
 * Non-instantiable holder for this package's Google analytics helpers.
 */
package com.mibetro.analytics.google;

public final class AnalyticsGoogleUtils {

    private AnalyticsGoogleUtils() {

    }
}
