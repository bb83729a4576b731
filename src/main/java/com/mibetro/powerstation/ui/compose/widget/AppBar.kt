/*
 * Draws a top bar below the status bar with a back button on the left, a one-line title and
 * optional one-line subtitle in the middle, and an optional trailing icon on the right. Both tap
 * targets share one interaction source. Its pressed state picks the back arrow drawable, so
 * pressing either target shows the pressed back image. The caller supplies both click lambdas and
 * controls whether the trailing icon is enabled through moreChecked.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.midrive.base.R as MR

@Composable
fun AppBar(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    showMore: Boolean = false,
    @DrawableRes moreIcon: Int = R.mipmap.ps_nav_more,
    moreChecked: MutableState<Boolean> = mutableStateOf(false),
    moreAction: () -> Unit = {},
    backAction: () -> Unit
) {
    // This source goes to both clickables below, so pressing the trailing icon also sets pre to
    // true.
    val interactionSource = remember { MutableInteractionSource() }
    val pre = interactionSource.collectIsPressedAsState()
    // Both clickables pass indication = null and draw no ripple, so this drawable swap is the only
    // press feedback.
    val res = if (pre.value) {
        MR.mipmap.ic_base_back_press
    } else {
        MR.mipmap.ic_base_back_normal
    }
    // statusBarsPadding adds the status bar inset on top of the fixed 50 dp height.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(50.dp)
    ) {
        // The whole 50 dp square is the back tap target, which is larger than the 30 dp image
        // drawn inside it.
        Box(
            modifier = Modifier
                .size(50.dp)
                .clickable(interactionSource = interactionSource,
                    indication = null,
                    enabled = true,
                    onClick = backAction)
        ) {
            Image(
                painter = painterResource(id = res),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 15.dp)
                    .align(Alignment.CenterStart)
                    .size(30.dp)
            )
        }
        // Weight 1 gives the text column all the width left after the 50 dp back box and the 45 dp
        // trailing slot (15 dp end padding plus 30 dp).
        Column(modifier = Modifier
            .weight(1f)
            .align(Alignment.CenterVertically)
            .padding(horizontal = 20.dp)
            .fillMaxWidth(),
            verticalArrangement = Arrangement.Center) {
            Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // When subtitle is null, the Center arrangement centres the title by itself.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = colorResource(id = MR.color.black_60_transparent),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        // This 30 dp slot is laid out even when showMore is false, so the title keeps the same
        // width with or without the icon.
        Row(
            modifier = Modifier
                .padding(end = 15.dp)
                .size(30.dp)
                .align(Alignment.CenterVertically)
        ) {
            if (showMore) {
                // moreAction runs only while moreChecked.value is true. With the default state of
                // false, the icon is shown but ignores taps.
                Image(painter = painterResource(id = moreIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = moreChecked.value,
                            onClick = moreAction
                        )
                )
            }
        }
    }
}
