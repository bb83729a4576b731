/*
 * Static factory that returns a TripAlarmApiImpl built from the given Context, typed as
 * TripAlarmApi.
 */
package com.mibetro.midrive.app.mine.travel.api;

import android.content.Context;

public final class TripAlarmApiFactory {
    private TripAlarmApiFactory() {
    }

    public static TripAlarmApi create(Context context) {
        return new TripAlarmApiImpl(context);
    }
}
