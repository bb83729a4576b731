/*
 * Supplies a composable body that calls d5_2.c with a fixed string and the Composer, wrapped in a
 * trace section while tracing is on. invoke unpacks the generic arguments and returns
 * Unit.INSTANCE.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.material.d5_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TabBarLambda2 implements Function2 {

    public static final TabBarLambda2 INSTANCE;

    static {
        TabBarLambda2 barLambda = new TabBarLambda2();
        INSTANCE = barLambda;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void render(Composer composer, int i) {
        // Skipping needs both the flag test and composer.getSkipping(): i = 2 skips only if the
        // composer allows it, while i = 1 gives 1 & 3 = 1 and always renders.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-691135873, i, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons$TabBarKt.lambda-2.<anonymous> (TabBar.kt:99)");
            }
            d5_2.c("adasdad", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override  // kotlin.jvm.functions.Function2
    public Object invoke(Object object, Object object2) {
        // The Number cast accepts any boxed numeric type and reduces it to an int.
        render((Composer) object, ((Number) object2).intValue());
        return Unit.INSTANCE;
    }
}
