/*
 * Draws a horizontal step slider: a row of step labels above a rounded track with one dot per step
 * and a draggable round thumb. The thumb position is held as a pixel offset, progress, within the
 * measured track width. Taps, drags and the initial index all convert to and from that offset.
 * During a drag, a Timer running ProgressTimerTask reports throttled percentages, and a tap or
 * drag end reports the final one. Stepped mode maps positions onto 10..100 instead of 0..100, and
 * a drag that ends near the middle snaps the thumb to the centre.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R
import java.util.Timer
import kotlin.math.roundToInt

@Composable
fun StepBar(steps: List<String>, index: Int = 0, modifier: Modifier = Modifier, stepWidth: Dp = 80.dp, sliderWidth:Dp = 50.dp, stepped:Boolean = false, onProgressChange: ((Int) -> Unit)? = null) {
    // Thumb offset in pixels from the track start, kept within 0..parentWidth by taps and drags.
    var progress by remember { mutableStateOf(0f) }
    // animation duration of the thumb in milliseconds
    var currentStep by remember { mutableStateOf(0) }
    // Usable track width in pixels, set from onSizeChanged; it stays 0 until the first measure.
    var parentWidth by remember { mutableStateOf(0f) }
    // True while the thumb is being dragged; keys the effect that starts and stops the polling
    // timer.
    var isDrag by remember { mutableStateOf(false) }

    var timer by remember { mutableStateOf<Timer?>(null) }
    // progress range that snaps the thumb back to the center when a drag ends inside it
    var range by remember {
        mutableStateOf<ClosedFloatingPointRange<Float>?>(null)
    }

    // Reruns on each change of isDrag. The task's lambdas read the progress and parentWidth state
    // on every tick, so onProgressChange is called from the timer's own thread about every 200 ms
    // while the value moves.
    LaunchedEffect(isDrag) {
        if (isDrag) {
            val countDownTimer = Timer("countDown", false)
            countDownTimer.schedule(
                ProgressTimerTask(
                    { progress },
                    { parentWidth },
                    onProgressChange,
                    stepped
                ),
                0,
                200
            )
            timer = countDownTimer
        } else {
            timer?.cancel()
            timer = null
        }
    }
    // Cancels a timer still running when the bar leaves composition, for example if it is removed
    // mid-drag.
    DisposableEffect(Unit) {
        onDispose {
            timer?.cancel()
            timer = null
        }
    }

    // Each label gets an equal share of the track width, converted from pixels to dp.
    val stepItemWidth = with(LocalDensity.current) { (parentWidth / steps.size).toDp() }

    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth()) {
            steps.forEachIndexed { index, step ->
                var startMargin = 0.dp
                var endMargin = 0.dp
                var textAlign = TextAlign.Center
                // The first label hugs the start edge and the last the end; with a single step
                // both branches apply and End wins.
                if (index == 0) {
                    textAlign = TextAlign.Start
                    startMargin = 4.dp
                }
                if (index == steps.size - 1) {
                    endMargin = 4.dp
                    textAlign = TextAlign.End
                }
                Text(
                    modifier = Modifier
                        .padding(start = startMargin, end = endMargin, top = 0.dp, bottom = 0.dp)
                        .width(stepItemWidth),
                    text = step,
                    color = colorResource(id = R.color.black_40_transparent),
                    fontSize = 13.sp,
                    textAlign = textAlign,
                )
            }
        }

        // Duration comes from currentStep: 0 while dragging, so the thumb tracks the finger
        // directly, and 200 after a tap or snap, so it glides.
        val animatedProgress by animateFloatAsState(
            targetValue = progress,
            animationSpec = tween(durationMillis = currentStep)
        )

        // Keyed only on parentWidth, so index places the thumb when the width is measured or
        // changes, not when index alone changes.
        LaunchedEffect(parentWidth) {
            progress = if (stepped) {
                // This is the inverse of the stepped report: index/90*W - W/9 equals
                // (index-10)/90*W, so index 55 on a 600 px track gives 300. Values near the ends
                // and the middle are pinned to 0, half and full width.
                when (index) {
                    in 0..10 -> 0f
                    in 49..50 -> parentWidth * 0.5f
                    in 98..100 -> parentWidth * 1f
                    else -> index / 90f * parentWidth - parentWidth / 9f
                }
            } else {
                // Non-stepped maps 0..100 linearly, e.g. index 25 on a 600 px track gives 150.
                index / 100f * parentWidth
            }
            // sliderWidth is used as a plain number here: width 600 with 50 dp gives 250..350.
            range = (parentWidth / 2 - sliderWidth.value)..(parentWidth / 2 + sliderWidth.value)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 7.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(Unit) {
                        // A tap jumps the thumb to the tap x, clamped because the row is wider
                        // than parentWidth, and reports the value at once.
                        detectTapGestures(onTap = {
                            currentStep = 200
                            progress = it.x.coerceIn(0f, parentWidth)
                            onProgressChange?.invoke(
                                if (stepped) (progress / parentWidth * 90).toInt() + 10
                                else (progress / parentWidth * 100).toInt()
                            )
                        })
                    }
                    .background(
                        Color(0xFFF7F7F7),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .onSizeChanged {
                        // Subtracts the number 50 from the measured pixel width, taking the dp's
                        // numeric value without a density conversion.
                        parentWidth = it.width - 50.dp.value
                    }
                    .height(20.dp)
            ) {
                // One 10 dp grey dot per step; the outer dots are inset 7 dp from the track ends.
                steps.forEachIndexed { index, _ ->
                    var startMargin = 0.dp
                    var endMargin = 0.dp
                    if (index == 0) {
                        startMargin = 7.dp
                    }
                    if (index == steps.size - 1) {
                        endMargin = 7.dp
                    }
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(start = startMargin, end = endMargin)
                            .size(10.dp)
                            .background(
                                Color(0xFFDDDDDD),
                                shape = RoundedCornerShape(5.dp)
                            )
                    )
                }
            }

            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset {
                        // Moves the thumb by the animated pixel offset along x only.
                        IntOffset(animatedProgress.roundToInt(), 0)
                    }
                    .draggable(
                        state = rememberDraggableState { delta ->
                            //左移动delta是负值
                            progress = (progress + delta).coerceIn(0f, parentWidth)
                        },
                        orientation = Orientation.Horizontal,
                        onDragStarted = {
                            //开始拖拽
                            currentStep = 0
                            isDrag = true
                        },
                        onDragStopped = {
                            isDrag = false
                            //拖拽结束
                            val snapRange = range
                            if (snapRange != null && progress in snapRange) {
                                // Example: with W 600, a drop at 320 lies in 250..350, so the
                                // thumb animates to 300 and stepped mode then reports
                                // 300/600*90+10 = 55.
                                currentStep = 200
                                progress = parentWidth / 2
                            }
                            onProgressChange?.invoke(
                                if (stepped) (progress / parentWidth * 90).toInt() + 10
                                else (progress / parentWidth * 100).toInt()
                            )
                        }
                    )
                    .size(20.dp)
                    .background(
                        colorResource(id = R.color.colorAccent),
                        shape = RoundedCornerShape(10.dp)
                    )
            ) {
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(12.dp)
                        .background(
                            colorResource(id = R.color.white),
                            shape = RoundedCornerShape(6.dp)
                        )
                )
            }
        }
    }
}

/**
 * Preview with three labels and the default index 0, padded 20 dp on each side.
 */
@Preview(showBackground = true)
@Composable
fun previewStepBar() {
    Box(modifier = Modifier.padding(horizontal = 20.dp)) {
        StepBar(steps = (mutableListOf("Low", "Miduedasd", "Highter")))
    }
}
