/*
 * Lays out the statistics share page as a ConstraintLayout that uses the top constraint set and a
 * rounded gradient background, and wraps the share content, which receives the view model and the
 * shared bitmap state.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm

/**
 * 分享页面内容渲染器
 */
class StatisticsSharePageContent(
    private val vm: StatisticsVm,
    private val shareImage: MutableState<Bitmap>
) {
    @Composable
    fun renderPage() {
        // dp.value gives the bare number 460, so the gradient runs from x 0 to 460 in pixels
        // regardless of density, and the default clamp keeps the light grey past that point.
        ConstraintLayout(
            constraintSet = createTopConstraintSet(),
            // 背景：横向渐变 + 12dp 圆角
            modifier = Modifier.background(
                Brush.horizontalGradient(
                    listOf(Color(0xFFB2D8FF), Color(0xFFF7F7F7)),
                    startX = 0f,
                    endX = 460.dp.value
                ),
                RoundedCornerShape(12.dp)
            )
        ) {
            ShareContentRenderer(vm, shareImage)
        }
    }
}
