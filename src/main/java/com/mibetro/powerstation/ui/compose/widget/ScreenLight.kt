/*
 * Shows a brightness setting with a title, a small icon and a large icon at either end, and a
 * horizontal drag bar drawn on a Canvas. ScreenLight keeps a remembered percentage state and
 * passes that state object to ScreenLightDragView. The drag view writes 0 to 100 into the state on
 * every drag step and calls onProgressChanged once, when the drag ends. The bar keeps its own
 * pixel offset, which is rebuilt from the percentage once the canvas width is known.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R as BaseR
import com.mibetro.powerstation.R
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

@UiComposable
@Composable
fun ScreenLight(
    progress: Int = 0,
    onProgressChanged: (progress: Int) -> Unit = {}
) {
    // The key-less remember reads progress only on first composition, so later changes to the
    // argument do not move the bar.
    val screenLightProgress = remember { mutableStateOf(progress) }
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.ps_light_brightness),
                color = colorResource(id = BaseR.color.black_85_transparent),
                fontSize = 16.sp,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_screen_light_small),
                contentDescription = null
            )
            Image(
                painter = painterResource(id = R.mipmap.ps_ic_screen_light_larger),
                contentDescription = null
            )
        }
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(8.dp)
        )
        // Passes the state itself rather than its value, so drag steps update it without calling
        // back.
        ScreenLightDragView(
            onProgress = screenLightProgress,
            onProgressChanged = onProgressChanged
        )
    }
}

@UiComposable
@Composable
fun ScreenLightDragView(
    trackColor: Color = Color(0xFFF7F7F7),
    fillColor: Color = colorResource(id = BaseR.color.colorAccent),
    onProgress: MutableState<Int>,
    onProgressChanged: (progress: Int) -> Unit = {}
) {
    // The thumb radius also sets the minimum fill width (4 times the radius, 20dp) and the thumb's
    // inset (2 times the radius, 10dp).
    val thumbRadius = 5.dp
    val barHeight = 20.dp
    val barCornerRadius = 10.dp
    // Holds -1 until onDraw assigns it the canvas width in pixels.
    var dragHeight by remember { mutableStateOf(-1f) }
    var offsetValue by remember { mutableStateOf(0f) }
    // Keyed on dragHeight, so it runs again after the first draw sets the width. For example,
    // progress 40 on a 500px bar gives an offset of 200px.
    LaunchedEffect(dragHeight) {
        offsetValue = onProgress.value / 100f * dragHeight
    }

    // The fill is never narrower than 20dp, so a zero value still shows a stub. The thumb centre
    // sits 10dp behind the fill's end and is clamped to stay 10dp inside both ends of the bar.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(barHeight)
            .pointerInput(Unit) {
                // The gesture block is keyed on Unit and is never restarted; it sees current
                // values because it reads them through state. Each step clamps the offset to [0,
                // width] and rounds to a percent. For example, 123px of 500px gives 24.6, which
                // rounds to 25.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        onProgressChanged(onProgress.value)
                    },
                    onHorizontalDrag = { _, dragAmount ->
                        offsetValue = (offsetValue + dragAmount).coerceIn(0f, size.width.toFloat())
                        onProgress.value = (offsetValue / size.width.toFloat() * 100)
                            .roundToInt().coerceIn(0, 100)
                    }
                )
            },
        onDraw = {
            // 绘制一个线性进度条，其中包含一个游标
            dragHeight = size.width
            drawRoundRect(
                color = trackColor,
                size = Size(width = size.width, barHeight.toPx()),
                cornerRadius = CornerRadius(barCornerRadius.toPx(), barCornerRadius.toPx())
            )
            // 绘制已填充部分进度条
            drawRoundRect(
                color = fillColor,
                size = Size(
                    width = offsetValue.coerceIn((thumbRadius * 4).toPx(), size.width),
                    barHeight.toPx()
                ),
                cornerRadius = CornerRadius(barCornerRadius.toPx(), barCornerRadius.toPx())
            )
            // 绘制表示当前进度的圆形游标
            drawCircle(
                color = Color.White,
                radius = thumbRadius.toPx(),
                center = Offset(
                    x = (offsetValue - (thumbRadius * 2).toPx()).coerceIn(
                        (thumbRadius * 2).toPx(),
                        size.width - (thumbRadius * 2).toPx()
                    ),
                    y = barHeight.toPx() / 2
                )
            )
        }
    )
}

/**
 * Only creates a remembered Int state and emits no UI.
 */
@Composable
fun Test() {
    var progress by remember { mutableStateOf(0) }
}
