/*
 * Creates three composable lambdas once at class load and returns the same instance of each from
 * its getter. Each one wraps the INSTANCE of TabBarLambda1, 2 or 3 under a distinct key, which is
 * the same key that class passes to traceEventStart.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TabBarComposables {

    @NonNull
    public static final TabBarComposables INSTANCE = new TabBarComposables();

    /**
     * Keys must stay in step with the trace keys: -2006482219, -691135873 and -905965026 belong to
     * TabBarLambda1, 2 and 3, in that order.
     */
    @NonNull
    private static Function2<Composer, Integer, Unit> tabLambda1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-2006482219, false, TabBarLambda1.INSTANCE);

    @NonNull
    private static Function2<Composer, Integer, Unit> tabLambda2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-691135873, false, TabBarLambda2.INSTANCE);

    @NonNull
    private static Function2<Composer, Integer, Unit> tabLambda3 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-905965026, false, TabBarLambda3.INSTANCE);

    @NonNull
    public final Function2<Composer, Integer, Unit> getTabLambda1() {
        return tabLambda1;
    }

    @NonNull
    public final Function2<Composer, Integer, Unit> getTabLambda2() {
        return tabLambda2;
    }

    @NonNull
    public final Function2<Composer, Integer, Unit> getTabLambda3() {
        return tabLambda3;
    }
}
