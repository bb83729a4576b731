// Stands for Compose Material (M2) TabRow, Tab, TabPosition and TabRowDefaults.tabIndicatorOffset
// (not served): tabs share the row's width equally; the indicator gets every tab's position.
package androidx.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class TabPosition internal constructor(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

object TabRowDefaults {
    /**
     * The indicator jumps to the tab at once, unlike Material, which animates its offset and
     * width.
     */
    fun Modifier.tabIndicatorOffset(currentTabPosition: TabPosition): Modifier =
        fillMaxWidth()
            .wrapContentSize(Alignment.BottomStart)
            .offset(x = currentTabPosition.left)
            .width(currentTabPosition.width)
}

private enum class TabSlots { Tabs, Divider, Indicator }

@Composable
fun TabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    contentColor: Color = Color.Black,
    indicator: @Composable (tabPositions: List<TabPosition>) -> Unit = {},
    divider: @Composable () -> Unit = {},
    tabs: @Composable () -> Unit
) {
    // The default indicator and divider draw nothing, so selectedTabIndex goes unused, and the
    // colours are fixed rather than taken from the theme; Material's defaults underline the
    // selected tab and draw a divider.
    Box(modifier.fillMaxWidth().background(backgroundColor)) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            SubcomposeLayout(Modifier.fillMaxWidth()) { constraints ->
                val width = constraints.maxWidth
                val tabMeasurables = subcompose(TabSlots.Tabs, tabs)
                val count = tabMeasurables.size
                val tabWidth = if (count == 0) 0 else width / count
                val height = tabMeasurables.maxOfOrNull { it.maxIntrinsicHeight(tabWidth) }
                    ?.coerceAtLeast(if (constraints.hasBoundedHeight) constraints.minHeight else 0)
                    ?: 0
                val rowHeight = if (constraints.hasBoundedHeight) maxOf(height, constraints.maxHeight) else height
                val tabConstraints = Constraints.fixed(tabWidth, rowHeight)
                val placeables = tabMeasurables.map { it.measure(tabConstraints) }
                val positions = List(count) { i -> TabPosition((tabWidth * i).toDp(), tabWidth.toDp()) }
                layout(width, rowHeight) {
                    placeables.forEachIndexed { i, p -> p.placeRelative(i * tabWidth, 0) }
                    subcompose(TabSlots.Divider, divider).forEach {
                        val p = it.measure(constraints.copy(minHeight = 0, minWidth = width))
                        p.placeRelative(0, rowHeight - p.height)
                    }
                    subcompose(TabSlots.Indicator) { indicator(positions) }.forEach {
                        it.measure(Constraints.fixed(width, rowHeight)).placeRelative(0, 0)
                    }
                }
            }
        }
    }
}

@Composable
fun Tab(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: @Composable (() -> Unit)? = null,
    icon: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    selectedContentColor: Color = LocalContentColor.current,
    unselectedContentColor: Color = selectedContentColor.copy(alpha = 0.6f)
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    CompositionLocalProvider(LocalContentColor provides if (selected) selectedContentColor else unselectedContentColor) {
        // There is no ripple, no minimum height and no selectable tab role, unlike Material's Tab.
        Box(
            modifier
                .clickable(interactionSource = source, indication = null, enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                icon?.invoke()
                text?.invoke()
            }
        }
    }
}
