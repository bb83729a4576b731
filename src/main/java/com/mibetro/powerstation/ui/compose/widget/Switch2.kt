/*
 * Draws a toggle on a Canvas: a rounded track coloured by the on/off value, and a white circle
 * that slides between two x positions. The value lives in local state seeded from checked. Taps
 * flip that value and report it, while checkedState decides whether taps have any effect.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.annotation.SuppressLint
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@SuppressLint("UnrememberedMutableState")
@Composable
fun Switch2(
    checked: Boolean = false,
    alpha: Float = 1.0f,
    width: Dp = 48.dp,
    height: Dp = 26.dp,
    checkedState: MutableState<Boolean> = mutableStateOf(true),
    colorChecked: Color = Color(0xff0d84ff),
    colorUnchecked: Color = Color(0xffe9e9ea),
    thumbRadius: Dp = 6.dp,
    modifier: Modifier = Modifier,
    onValueChange: ((Boolean) -> Unit)? = null
) {
   // Keyed on checked, so a new value from the caller replaces the local one; taps change only
   // this copy.
   val innerState = remember(checked) { mutableStateOf(checked) }


    val radius: Dp = 8.dp
    // This is the circle's centre x. With the defaults, on gives 48-8-6 = 34dp and off gives 8+6 =
    // 14dp, so a thumbRadius gap is left at the track's end.
    val animatedThumbPosition: Float = if (innerState.value) {
        with(LocalDensity.current) { (width - radius - thumbRadius).toPx() }
    } else {
        with(LocalDensity.current) { (radius + thumbRadius).toPx() }
    }
    // Animates between the two centres when innerState flips, so the circle slides instead of
    // jumping.
    val animateFloat: Float by animateFloatAsState(
        targetValue = animatedThumbPosition,
    )

    Canvas(modifier = modifier
        .size(width, height)
        .alpha(alpha)
        .pointerInput(innerState) {
            detectTapGestures {
                // Taps only toggle while checkedState is true
                if(checkedState.value) {
                    innerState.value = !innerState.value
                    // Called after the flip, so the callback gets the new value.
                    onValueChange?.invoke(innerState.value)
                }
            }
        }) {
        val color = if(innerState.value) colorChecked else colorUnchecked
        // A 13dp corner is half the default 26dp height, which makes the ends fully round at that
        // size.
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(13.dp.toPx(), 13.dp.toPx()),
        )
        drawCircle(
            color = Color.White,
            radius =  radius.toPx(),
            center = Offset(
                x = animateFloat,
                y = size.height / 2
            ),
        )
    }
}
