/*
 * Builds one composable lambda when the class loads and hands out that same instance through
 * getDialogContent. The lambda wraps DialogContentLambda.INSTANCE under the key -1388290875, the
 * same key that class passes to traceEventStart. It also passes false as the tracked flag of
 * composableLambdaInstance.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DialogComposables {

    @NonNull
    public static final DialogComposables INSTANCE = new DialogComposables();

    @NonNull
    private static Function2<Composer, Integer, Unit> dialogContent = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1388290875, false, DialogContentLambda.INSTANCE);

    @NonNull
    public final Function2<Composer, Integer, Unit> getDialogContent() {
        return dialogContent;
    }
}
