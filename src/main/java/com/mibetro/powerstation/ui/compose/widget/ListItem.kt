/*
 * Draws a rounded white settings-style row whose icon, title text, switch position and dimmed look
 * all follow one string key held in imageState. That key is read once per composition. It selects
 * the drawable from iconStates and, when title is a Map, the title text too. The switch flips the
 * key between "selected" and "un_selected". The key "disabled", or enableClick = false, lays a
 * translucent cover over the row. Taps on the icon, the text column and the filler space all
 * report the key as it stands at tap time. The optional right text and arrow have their own click
 * callback and pressed colour.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibetro.powerstation.R

/**
 * title may be a String or a Map from state key to text; any other type, or a missing key, shows
 * an empty title. For example, title = mapOf("selected" to "On") shows "On" while the key is
 * "selected" and "" while it is "un_selected".
 */
@Composable
fun ListItem(
    iconStates: Map<String, Int>,
    title: Any,
    subTitle: String? = null,
    enableClick: Boolean = true,
    showSwitch: Boolean = false,
    switchState: MutableState<Boolean> = mutableStateOf(true),
    space: Dp = 20.dp,
    imageState: MutableState<String>? = null,
    modifier: Modifier = Modifier,
    rightText: String? = null,
    onRightClick: (() -> Unit)? = null,
    minHeight: Dp = 80.dp,
    cornerRadius: Dp = 12.dp,
    switchCheckColor: Color = Color(0xFF0D84FF),
    closeItemLine: Boolean = true,
    onClick: ((String?) -> Unit)? = null,
    onCheckChange: ((String?) -> Unit)? = null
) {
    // Remembered so it survives recomposition. The outer Box's ripple indication and the three
    // throttleClick areas below share it, so the ripple is tied to presses from those areas while
    // the Box's own click handling stays disabled.
    val interactionSource = remember { MutableInteractionSource() }
    // Null when imageState is null; then no icon is found and a Map title resolves to "".
    val imageValueState = imageState?.value

    //父容器
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(minHeight)
            //背景色
            .background(
                color = Color.White,
                shape = RoundedCornerShape(cornerRadius)
            )
            .clip(RoundedCornerShape(cornerRadius))
            .clickable(
                interactionSource = interactionSource,
                indication = @Suppress("DEPRECATION_ERROR") rememberRipple(),
                enabled = false
            ) { }
    ) {
        Row {
            // The icon box appears only when the current key has an entry in iconStates, and it
            // takes the leading space as its left padding.
            iconStates[imageValueState]?.let {
                Box(
                    modifier = Modifier
                        .padding(space, 20.dp, 12.dp, 20.dp)
                        .throttleClick(interactionSource = interactionSource) {
                            // Reads imageState at click time rather than the composition snapshot,
                            // so the callback sees a value the switch may have just changed.
                            onClick?.invoke(imageState?.value)
                        }
                ) {
                    Image(
                        painter = painterResource(id = it),
                        contentDescription = "",
                        modifier = Modifier.size(40.dp)
                    )
                }
            }
            //主要显示区域,可扩展
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .throttleClick(interactionSource = interactionSource) {
                        onClick?.invoke(imageState?.value)
                    }
                    .padding(start = if (iconStates[imageValueState] == null) space else 0.dp)
            ) {
                Text(
                    text = (if (title is Map<*, *>) {
                        title[imageValueState] as String?
                    } else title as? String) ?: "",
                    color = colorResource(id = R.color.ps_black_85),
                    fontSize = 16.sp,
                )
                if (subTitle != null) {
                    Text(
                        text = subTitle,
                        modifier = Modifier.padding(
                            top = 4.dp
                        ),
                        color = colorResource(id = com.mibetro.midrive.base.R.color.color_999),
                        fontSize = 13.sp,
                    )
                }
            }
            // The weighted spacer pushes the switch and right text to the end edge and widens the
            // tappable area that reports onClick.
            Spacer(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1F, true)
                    .throttleClick(interactionSource = interactionSource) {
                        onClick?.invoke(imageState?.value)
                    }
            )
            if (showSwitch) {
                if (closeItemLine) {
                    //分割线
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .height(32.dp)
                            .width(1.dp)
                            .background(color = Color(0xFFE6E6E6))
                    )
                }
                // The visual checked flag comes from the key, not from switchState. A key of
                // "disabled" therefore shows the switch as unchecked.
                Switch2(
                    checked = imageValueState == "selected",
                    checkedState = switchState,
                    colorChecked = switchCheckColor,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(16.dp, 16.dp, space, 16.dp),
                    onValueChange = {
                        if (imageState != null && onCheckChange != null) {
                            // Called before the toggle below, so the callback receives the old
                            // key. Turning the switch off reports "selected".
                            onCheckChange.invoke(imageState.value)
                        }
                        //在选中与未选中之间切换
                        if (imageState?.value == "selected") {
                            imageState.value = "un_selected"
                        } else if (imageState?.value == "un_selected") {
                            imageState.value = "selected"
                        }
                    }
                )
            }
            // A separate source, so pressing the right text recolours only that text and does not
            // drive the row ripple. It is remembered even when rightText is null.
            val rightInteractionSource = remember { MutableInteractionSource() }
            val isPressed by rightInteractionSource.collectIsPressedAsState()
            //RightArrow
            if (rightText != null) {
                Row(
                    modifier = Modifier
                        .clickable(
                            interactionSource = rightInteractionSource,
                            indication = null
                        ) {
                            // The whole text-and-arrow row is the hit area, and indication = null
                            // means pressing it gives feedback only through the colour change
                            // below.
                            onRightClick?.invoke()
                        }
                        .align(Alignment.CenterVertically)
                        .padding(end = space)
                ) {
                    // While pressed, the text uses the darker black_60_transparent colour instead
                    // of color_999.
                    Text(
                        text = rightText,
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = colorResource(
                            id = if (isPressed) com.mibetro.midrive.base.R.color.black_60_transparent else com.mibetro.midrive.base.R.color.color_999
                        ),
                        fontSize = 14.sp
                    )
                    Icon(
                        painterResource(id = R.drawable.ps_right_arrow), "",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        tint = Color(0xFFCCCCCC)
                    )
                }
            }
        }
        //disable
        if (imageValueState == "disabled" || !enableClick) {
            // Drawn last inside the outer Box, so the half-transparent white layer covers the
            // entire row, switch and right text included.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = colorResource(id = com.mibetro.midrive.base.R.color.white_50_transparent)
                    )
                    .clickable(enabled = false) { }
            ) { }
        }
    }
}
/**
 * With an empty icon map, the preview shows a plain title indented by the default space and a
 * right-hand label with an arrow.
 */
@Composable
@Preview
fun preListItemView(){
    ListItem(
        emptyMap(),
        title ="ECO模式",
        rightText ="已开启"
    )
}
