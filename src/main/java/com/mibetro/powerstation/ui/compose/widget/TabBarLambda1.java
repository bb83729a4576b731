/*
 * Supplies a composable body that emits nothing: apart from the skip check, it only opens and
 * closes a trace section. invoke casts its two arguments to Composer and Number and returns
 * Unit.INSTANCE.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TabBarLambda1 implements Function2 {

    public static final TabBarLambda1 INSTANCE;

    static {
        INSTANCE = new TabBarLambda1();
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void render(Composer composer, int i) {
        // When the low two bits of i equal 2 and the composer is skipping, skipToGroupEnd jumps
        // over the group; for example, i = 6 gives 6 & 3 = 2.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2006482219, i, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons$TabBarKt.lambda-1.<anonymous> (TabBar.kt:40)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override  // kotlin.jvm.functions.Function2
    public Object invoke(Object object, Object object2) {
        render((Composer) object, ((Number) object2).intValue());
        return Unit.INSTANCE;
    }
}
