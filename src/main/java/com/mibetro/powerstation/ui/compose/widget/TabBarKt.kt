/*
 * Draws a white header with rounded top corners holding a segmented tab row, over a pager whose
 * swiping is turned off. The pager state drives both pieces. The row's selected tab and its
 * sliding indicator read the pager's current page, and a tab click launches a coroutine that jumps
 * the pager to that page. Each pair in tabs gives one tab's label and the content of its page.
 * previewTab shows the bar with two sample tabs.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

/**
 * The indicator looks up tab positions at the pager's current page, so selectedIndex and every
 * page reached must be valid indices of tabs. padding insets the tab row sideways only.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun TabBar(
    tabs: List<Pair<String, @Composable () -> Unit>>,
    padding: Dp = 16.dp,
    modifier: Modifier = Modifier,
    selectedIndex: Int = 0
) {
    // The pager state is remembered, so initialPage applies only when it is first created; later
    // changes to selectedIndex do not move the pager.
    val pagerState = rememberPagerState(initialPage = selectedIndex)
    // scrollToPage suspends, so click handlers need a scope bound to this composition to launch
    // it.
    val scope = rememberCoroutineScope()
    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
        ) {
            // The row and the indicator share the 48dp height, so the white pill fills the row
            // except for its 4dp inset.
            TabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier
                    .padding(horizontal = padding, vertical = 16.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF7F7F7), RoundedCornerShape(12.dp)),
                backgroundColor = Color(0xFFF7F7F7),
                indicator = {
                    Box(
                        modifier = Modifier
                            .tabIndicatorOffset(it[pagerState.currentPage])
                            .height(48.dp)
                            .padding(4.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White, shape = RoundedCornerShape(8.dp))
                            .zIndex(1f)
                    )
                },
                divider = {}
            ) {

                // Each tab gets zIndex 2, above the indicator's 1, so its label draws over the
                // white pill.
                tabs.forEachIndexed { index, tabs ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            scope.launch {
                                // Jumps without animation; the new currentPage then updates the
                                // selection and the indicator on recomposition.
                                pagerState.scrollToPage(index)
                            }
                        },
                        modifier = Modifier.zIndex(2f),
                        text = { Text(text = tabs.first) },
                        interactionSource = EmptyInteractionSource(),
                    )
                }
            }
        }
        // With userScrollEnabled false, swipes cannot change pages, so tab clicks are the only way
        // to switch. Page index maps straight to the second element of the matching pair.
        HorizontalPager(
            count = tabs.size, modifier = Modifier.padding(top = 70.dp),
            state = pagerState,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false
        ) { index ->
            tabs[index].second()
        }
    }
}

/**
 * Sample use with two hard-coded tabs, each page a row of a label and a bold value.
 */
@Composable
fun previewTab() {
    TabBar(listOf(Pair("输入", {
        Row() {
            Text(text = "输入")
            Text(text = "100W", fontWeight = FontWeight.Bold)
        }
    }), Pair("输出", {
        Row() {
            Text(text = "输入")
            Text(text = "200W", fontWeight = FontWeight.Bold)
        }
    })))
}
