/*
 * Wraps a Material BottomSheetScaffold whose sheet hides fully when collapsed, and lays a tinted
 * scrim over the main content while the caller's open flag is true. The open flag and sheetState
 * are separate, so the caller changes both together; nothing here syncs them. Taps on the scrim go
 * to onDismiss, and this code never clears open itself.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.mibetro.midrive.base.R

@Composable
@OptIn(ExperimentalMaterialApi::class)
fun BottomSheetScaffoldWithScrim(
    sheetState: BottomSheetScaffoldState,
    shape: Shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
    open: MutableState<Boolean>,
    modifier: Modifier = Modifier,
    sheetContent: @Composable () -> Unit,
    onDismiss: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Fades the scrim from 0 to 1 with the default tween duration when open turns true.
    val scrimAlpha by animateFloatAsState(
        targetValue = if (open.value) 1f else 0f,
        animationSpec = TweenSpec(),
    )
    // A zero peek height moves the collapsed sheet fully off screen instead of leaving a strip
    // visible.
    val sheetPeekHeight = 0.dp
    BottomSheetScaffold(
        sheetContent = { sheetContent() },
        scaffoldState = sheetState,
        sheetShape = shape,
        sheetPeekHeight = sheetPeekHeight
    ) {
        Box(modifier = modifier) {
            content()


            // While present, the scrim covers the content and takes the taps aimed at it.
            if (open.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(scrimAlpha)
                        .pointerInput(Unit) {
                            // A tap calls onDismiss when one is given; with null, the scrim still
                            // takes taps but nothing happens.
                            detectTapGestures {
                                onDismiss?.invoke()
                            }
                        }
                        .background(color = colorResource(id = R.color.black_30_transparent))
                )
            }
        }
    }
}
