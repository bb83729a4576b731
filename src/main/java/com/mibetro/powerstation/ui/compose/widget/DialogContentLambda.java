/*
 * Supplies a composable body that calls d5_2.c with a fixed string and the current Composer, or
 * skips the call when Compose allows it. invoke unpacks the generic Function2 arguments into
 * render and returns Unit.INSTANCE.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.material.d5_2;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class DialogContentLambda implements Function2 {

    public static final DialogContentLambda INSTANCE;

    static {
        DialogContentLambda lambda = new DialogContentLambda();
        INSTANCE = lambda;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void render(Composer composer, int i) {
        // Skips when the low two bits of the flags equal 2 and the composer is skipping: i = 2
        // gives 2 & 3 = 2 and skips, while i = 3 gives 3 and renders.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Trace start and trace end run only while a trace is active, and they bracket the
            // call.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1388290875, i, -1, "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons$DialogContentKt.lambda-1.<anonymous> (DialogContent.kt:124)");
            }
            d5_2.c("dasdad1111", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 6, 0, 65534);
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
