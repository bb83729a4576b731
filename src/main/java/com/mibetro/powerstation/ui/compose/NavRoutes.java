/*
 * Holds five string route keys as constants, with INSTANCE as the single object the private
 * constructor allows.
 */
package com.mibetro.powerstation.ui.compose;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class NavRoutes {

    /**
     * Values are matched as exact strings, so case matters: SETTING is lowercase, unlike the
     * others.
     */
    @NonNull
    public static final String HOME = "Home";
    @NonNull
    public static final String STATISTICS = "Statistics";
    @NonNull
    public static final String STATISTICS_SHARE = "Statistics_share";
    @NonNull
    public static final String ECO = "ECO";
    @NonNull
    public static final String SETTING = "setting";

    public static final int $stable = 0;

    @NonNull
    public static final NavRoutes INSTANCE = new NavRoutes();

    private NavRoutes() {
    }
}
