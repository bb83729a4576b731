// Stands for Compose Material (M2) BottomSheetScaffold with its state (not served): the content
// fills the scaffold and the sheet slides up from the bottom over it; expand() and collapse()
// animate the slide, the value changes when the slide ends (isAnimationRunning in between). A
// collapsed sheet shows sheetPeekHeight of itself.
package androidx.compose.material

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

enum class BottomSheetValue { Collapsed, Expanded }

@ExperimentalMaterialApi
class BottomSheetState(initialValue: BottomSheetValue) {
    var currentValue by mutableStateOf(initialValue)
        private set
    var isAnimationRunning by mutableStateOf(false)
        private set
    internal val progress = Animatable(if (initialValue == BottomSheetValue.Expanded) 1f else 0f)

    val isExpanded: Boolean get() = currentValue == BottomSheetValue.Expanded
    val isCollapsed: Boolean get() = currentValue == BottomSheetValue.Collapsed

    suspend fun expand() = animateTo(BottomSheetValue.Expanded)

    suspend fun collapse() = animateTo(BottomSheetValue.Collapsed)

    private suspend fun animateTo(target: BottomSheetValue) {
        isAnimationRunning = true
        try {
            progress.animateTo(if (target == BottomSheetValue.Expanded) 1f else 0f)
            currentValue = target
        } finally {
            isAnimationRunning = false
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
class BottomSheetScaffoldState(val bottomSheetState: BottomSheetState)

@ExperimentalMaterialApi
@Composable
fun rememberBottomSheetState(initialValue: BottomSheetValue): BottomSheetState =
    remember { BottomSheetState(initialValue) }

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberBottomSheetScaffoldState(
    bottomSheetState: BottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
): BottomSheetScaffoldState = remember(bottomSheetState) { BottomSheetScaffoldState(bottomSheetState) }

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BottomSheetScaffold(
    sheetContent: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    scaffoldState: BottomSheetScaffoldState = rememberBottomSheetScaffoldState(),
    sheetShape: Shape = RectangleShape,
    sheetBackgroundColor: Color = Color.White,
    sheetPeekHeight: Dp = 56.dp,
    backgroundColor: Color = Color.White,
    content: @Composable (PaddingValues) -> Unit
) {
    val state = scaffoldState.bottomSheetState
    var sheetHeight by remember { mutableIntStateOf(0) }
    val peek = with(LocalDensity.current) { sheetPeekHeight.roundToPx() }
    // The sheet has no drag gesture, top bar, snackbar host or floating button here and moves only
    // through expand() and collapse(), unlike Material, where the user can drag it.
    Box(modifier.fillMaxSize().background(backgroundColor)) {
        content(PaddingValues(bottom = sheetPeekHeight))
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .onSizeChanged { sheetHeight = it.height }
                .offset {
                    val hidden = (sheetHeight - peek).coerceAtLeast(0)
                    IntOffset(0, ((1f - state.progress.value) * hidden).roundToInt())
                }
                .clip(sheetShape)
                .background(sheetBackgroundColor, sheetShape),
            content = sheetContent
        )
    }
}
