/*
 * Supplies six composable lambdas as singletons: four take a RowScope receiver and each emit a
 * single Text label, and two take only a Composer and emit a loading box. Each public val wraps
 * one private object with composableLambdaInstance, so the lambda is created once when the object
 * initialises and the same instance is returned on every read. Every content body runs in the same
 * order: the skip test on $changed, an optional traceEventStart, the UI calls, then traceEventEnd.
 * The two cancel objects render identical content under different keys, and so do the two loading
 * objects.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.H
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.l
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.o_2
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R

/**
 * Dialog 中按钮文字与加载提示所用的可组合 lambda 单例。
 */
object DialogComposableSingletons {
    /**
     * Cancel label for row content. The integer key passed here is the same one
     * DialogCancelButtonContent passes to traceEventStart, so the two must change together. The
     * cast exposes the instance as a plain three-argument function that callers invoke with their
     * RowScope, Composer and $changed.
     */
    val getCancelButton: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -662217420,
            false,
            DialogCancelButtonContent
        ) as (RowScope, Composer, Int) -> Unit

    /**
     * Confirm label, keyed with the same value that DialogConfirmButtonContent uses for tracing.
     */
    val getConfirmButton: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -1929915555,
            false,
            DialogConfirmButtonContent
        ) as (RowScope, Composer, Int) -> Unit

    /**
     * Second cancel label whose content matches getCancelButton exactly. It has its own key and
     * object, so it is a separate lambda instance from getCancelButton.
     */
    val getCancelButtonAlt: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -1717124497,
            false,
            DialogCancelButtonAltContent
        ) as (RowScope, Composer, Int) -> Unit

    /**
     * Loading box with no RowScope receiver, hence the two-argument function type: callers supply
     * only the Composer and $changed.
     */
    val getLoadingIndicator: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1136766443,
            false,
            LoadingIndicatorContent
        ) as (Composer, Int) -> Unit

    /**
     * Row content that shows the literal text Hello at 20.sp rather than a string resource.
     */
    val getHelloText: (RowScope, Composer, Int) -> Unit =
        composableLambdaInstance(
            -1943929087,
            false,
            HelloButtonContent
        ) as (RowScope, Composer, Int) -> Unit

    /**
     * Second loading box, identical in output to getLoadingIndicator but under its own key and
     * object.
     */
    val getLoadingIndicatorAlt: (Composer, Int) -> Unit =
        composableLambdaInstance(
            1164168643,
            false,
            LoadingIndicatorAltContent
        ) as (Composer, Int) -> Unit

    /**
     * Content for getCancelButton. invoke forwards to render, where the composable work happens,
     * and the RowScope argument is accepted only to match the function type.
     */
    private object DialogCancelButtonContent : (RowScope, Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        fun render(Button: RowScope, composer: Composer, `$changed`: Int) {
            // Skip test: for $changed = 16, 16 and 0x11 gives 16, so when composer.skipping is
            // true the group is skipped and what was emitted before is reused. For $changed = 0 or
            // 17 the masked value is not 16, so the Text is emitted again.
            if ((`$changed` and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Tracing brackets the UI calls only while a trace is being recorded. The key
                // given here matches the one used in composableLambdaInstance for getCancelButton.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -662217420, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-1.<anonymous> (Dialog.kt:141)"
                    )
                }
                // Cancel text comes from the base module's string resources and its colour from
                // black_70_transparent, both resolved through the current composer.
                Text(
                    text = stringResource(R.string.cancel, composer, 0),
                    modifier = Modifier,
                    color = colorResource(R.color.black_70_transparent, composer, 0),
                    fontSize = 16.sp,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer,
                    3120,
                    0,
                    65520
                )
                // Ends the trace section. It must stay after the Text call so the traced span
                // covers the whole emission.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

        /**
         * Bridges the three-argument function contract to render, passing the arguments through in
         * the same order.
         */
        override fun invoke(p1: RowScope, p2: Composer, p3: Int): Unit = render(p1, p2, p3)
    }

    /**
     * Content for getConfirmButton, with the same skip, trace, Text and trace-end sequence as the
     * cancel object.
     */
    private object DialogConfirmButtonContent : (RowScope, Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        fun render(Button: RowScope, composer: Composer, `$changed`: Int) {
            // Same mask-and-compare skip test as the cancel label: only a masked value of 16,
            // together with a skipping composer, avoids re-emitting the Text.
            if ((`$changed` and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1929915555, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-2.<anonymous> (Dialog.kt:166)"
                    )
                }
                // Confirm text uses R.string.confirm and takes its colour from Color.w() instead
                // of a colour resource. Apart from text and colour, the only other difference from
                // the cancel label is the integer passed right after the composer (3504 against
                // 3120).
                Text(
                    text = stringResource(R.string.confirm, composer, 0),
                    modifier = Modifier,
                    color = Color.w(),
                    fontSize = 16.sp,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer,
                    3504,
                    0,
                    65520
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

        /**
         * Forwards to render unchanged, like the cancel object.
         */
        override fun invoke(p1: RowScope, p2: Composer, p3: Int): Unit = render(p1, p2, p3)
    }

    /**
     * Content for getCancelButtonAlt. Its Text arguments are the same as
     * DialogCancelButtonContent, so a change to one cancel label has to be copied to the other to
     * keep them matching.
     */
    private object DialogCancelButtonAltContent : (RowScope, Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        fun render(Button: RowScope, composer: Composer, `$changed`: Int) {
            if ((`$changed` and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Trace key -1717124497 ties this body to getCancelButtonAlt.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1717124497, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-3.<anonymous> (Dialog.kt:192)"
                    )
                }
                Text(
                    text = stringResource(R.string.cancel, composer, 0),
                    modifier = Modifier,
                    color = colorResource(R.color.black_70_transparent, composer, 0),
                    fontSize = 16.sp,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer,
                    3120,
                    0,
                    65520
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

        override fun invoke(p1: RowScope, p2: Composer, p3: Int): Unit = render(p1, p2, p3)
    }

    /**
     * Content for getLoadingIndicator. Unlike the row labels, it overrides invoke directly as the
     * composable body and has no separate render method.
     */
    private object LoadingIndicatorContent : (Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        override operator fun invoke(composer: Composer, `$changed`: Int) {
            // The two-argument form masks $changed with 0x3. A value of 2 gives 2 and 3 = 2, so
            // the group is skipped when the composer allows it. Values of 0, 1 or 3 fall through
            // and the box is emitted.
            if ((`$changed` and 0x3) == 0x2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // After optional tracing, the body emits a Box whose modifier chain applies
                // H(132.dp), o(120.dp), a black_80_transparent background with the shape from
                // o_2.h(15.dp), then 20.dp padding. Because padding comes after background in the
                // chain, the background fills the area outside the inset too. Inside, a Column
                // stacks a 2.dp-stroke CircularProgressIndicator, a Spacer and a 15.sp text
                // reading 加载中..., with both the indicator and the text coloured by Color.w().
                if (isTraceInProgress()) {
                    traceEventStart(
                        1136766443, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-4.<anonymous> (Dialog.kt:380)"
                    )
                }
                // 加载提示框
                Box(
                    modifier = Modifier
                        .H(132.dp)
                        .o(120.dp)
                        .background(
                            colorResource(R.color.black_80_transparent, composer, 0),
                            o_2.h(15.dp)
                        )
                        .padding(20.dp),
                    contentAlignment = Alignment.i(),
                    content = {

                        Column(
                            modifier = Modifier.l(),
                            verticalArrangement = Arrangement.f(),
                            horizontalAlignment = Alignment.m(),
                            content = {

                                CircularProgressIndicator(
                                    modifier = null,
                                    color = Color.w(),
                                    strokeWidth = 2.dp,
                                    composer,
                                    432,
                                    1
                                )
                                Spacer(modifier = Modifier.o(10.dp), composer, 0x6)
                                Text(
                                    text = "加载中...",
                                    modifier = null,
                                    color = Color.w(),
                                    fontSize = 15.sp,
                                    fontStyle = null,
                                    fontWeight = null,
                                    fontFamily = null,
                                    letterSpacing = 0L,
                                    textDecoration = null,
                                    textAlign = null,
                                    lineHeight = 0L,
                                    overflow = 0,
                                    softWrap = false,
                                    maxLines = 0,
                                    onTextLayout = null,
                                    style = null,
                                    composer,
                                    3462,
                                    0,
                                    65522
                                )
                            }
                        )


                    }
                )
                // Closes the trace for key 1136766443 once the whole Box has been emitted.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }

    /**
     * Content for getHelloText, using the same render-plus-invoke shape as the other row labels.
     */
    private object HelloButtonContent : (RowScope, Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        fun render(Button: RowScope, composer: Composer, `$changed`: Int) {
            if ((`$changed` and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1943929087, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-5.<anonymous> (Dialog.kt:415)"
                    )
                }
                // Passes null for modifier and 0L for color, unlike the cancel and confirm labels,
                // which pass Modifier and an explicit colour. Its trailing integers also differ
                // from theirs.
                Text(
                    text = "Hello",
                    modifier = null,
                    color = 0L,
                    fontSize = 20.sp,
                    fontStyle = null,
                    fontWeight = null,
                    fontFamily = null,
                    letterSpacing = 0L,
                    textDecoration = null,
                    textAlign = null,
                    lineHeight = 0L,
                    overflow = 0,
                    softWrap = false,
                    maxLines = 0,
                    onTextLayout = null,
                    style = null,
                    composer,
                    3078,
                    0,
                    65526
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }

        /**
         * Forwards to render with arguments in the same order.
         */
        override fun invoke(p1: RowScope, p2: Composer, p3: Int): Unit = render(p1, p2, p3)
    }

    /**
     * Content for getLoadingIndicatorAlt. Like LoadingIndicatorContent, it overrides invoke
     * directly.
     */
    private object LoadingIndicatorAltContent : (Composer, Int) -> Unit {
        @Composable
        @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
        override operator fun invoke(composer: Composer, `$changed`: Int) {
            if ((`$changed` and 0x3) == 0x2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1164168643, `$changed`, -1,
                        "com.mibetro.powerstation.ui.compose.widget.ComposableSingletons\$DialogKt.lambda-6.<anonymous> (Dialog.kt:423)"
                    )
                }
                // Uses the same Box, Column, indicator, Spacer and text as
                // LoadingIndicatorContent, with the same sizes, resources and colours. Changes to
                // the loading look have to be made in both objects to keep the two indicators
                // alike.
                Box(
                    modifier = Modifier
                        .H(132.dp)
                        .o(120.dp)
                        .background(
                            colorResource(R.color.black_80_transparent, composer, 0),
                            o_2.h(15.dp)
                        )
                        .padding(20.dp),
                    contentAlignment = Alignment.i(),
                    content = {

                        Column(
                            modifier = Modifier.l(),
                            verticalArrangement = Arrangement.f(),
                            horizontalAlignment = Alignment.m(),
                            content = {

                                CircularProgressIndicator(
                                    modifier = null,
                                    color = Color.w(),
                                    strokeWidth = 2.dp,
                                    composer,
                                    432,
                                    1
                                )
                                Spacer(modifier = Modifier.o(10.dp), composer, 0x6)
                                Text(
                                    text = "加载中...",
                                    modifier = null,
                                    color = Color.w(),
                                    fontSize = 15.sp,
                                    fontStyle = null,
                                    fontWeight = null,
                                    fontFamily = null,
                                    letterSpacing = 0L,
                                    textDecoration = null,
                                    textAlign = null,
                                    lineHeight = 0L,
                                    overflow = 0,
                                    softWrap = false,
                                    maxLines = 0,
                                    onTextLayout = null,
                                    style = null,
                                    composer,
                                    3462,
                                    0,
                                    65522
                                )
                            }
                        )
                    }
                )
                // Closes the trace opened for key 1164168643 after the Box has been emitted.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
}
