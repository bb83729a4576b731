/*
 * Draws a full-screen status view: an icon, a main line of text, an optional second line and an
 * optional pill-shaped button pinned to the bottom. The icon's rotation lives in the angle state.
 * When spinning is true, a launched effect animates an Animatable and copies each frame's value
 * into angle. The rotate modifier reads angle, so every change redraws the icon at the new angle.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.rotate
import androidx.compose.foundation.shape.RoundedCornerShape
import com.mibetro.midrive.base.R as BaseR
import com.mibetro.powerstation.R

@Composable
fun StatusPage(
    text: String,
    subText: String? = null,
    spinning: Boolean = false,
    iconRes: Int = R.mipmap.ps_ic_connecting,
    buttonText: String? = null,
    onButtonClick: (() -> Unit)? = null,
) {
    // Kept across recompositions. It stays 0f when spinning is never true. When spinning turns
    // false, the icon holds the last angle reached.
    var angle by remember { mutableStateOf(0f) }
    if (spinning) {
        // Rotates the icon endlessly, one full turn per second
        val rotateAnimation = remember { Animatable(angle) }
        // Keyed on Unit, so the effect starts once when the spinning branch enters composition and
        // is cancelled when it leaves. The Animatable is remembered inside the branch, so
        // re-entering creates a new one starting from the current angle.
        LaunchedEffect(Unit) {
            // With Restart, starting at 0 the value runs from 0 to 360 and then jumps back to 0.
            // Since 360 and 0 are the same orientation, the jump can't be seen.
            rotateAnimation.animateTo(
                targetValue = angle + 360f,
                animationSpec = infiniteRepeatable(
                    tween(
                        durationMillis = 1000,
                        easing = LinearEasing
                    ),
                    RepeatMode.Restart
                ),
            ) {
                // Called every animation frame. Writing the state is what feeds the value to the
                // rotate modifier below.
                angle = value
            }
        }
    }
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .padding(top = 126.dp)
                .align(Alignment.TopCenter),
        ) {
            // Rotation is applied after size, so the 120dp image turns about its own centre.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = "",
                modifier = Modifier
                    .size(120.dp)
                    .align(Alignment.CenterHorizontally)
                    .rotate(angle)
            )
            Text(
                text = text,
                color = colorResource(id = BaseR.color.black_85_transparent),
                fontSize = 18.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 30.dp)
            )
            // A null subText leaves this line out entirely. The start and end padding keep long
            // wrapped text away from the screen edges.
            if (subText != null) Text(
                text = subText,
                color = colorResource(id = BaseR.color.black_60_transparent),
                fontSize = 15.sp,
                modifier = Modifier
                    .padding(start = 16.dp, top = 10.dp, end = 16.dp)
                    .align(Alignment.CenterHorizontally)
            )

        }

        // Padding comes before fillMaxWidth, so the button spans the width minus 20dp on each
        // side. With a null onButtonClick, a tap does nothing.
        if (buttonText != null) Button(
            onClick = { onButtonClick?.let { it() } },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 20.dp, end = 20.dp, bottom = 44.dp)
                .fillMaxWidth()
                .height(48.dp),
            elevation = null,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = BaseR.color.colorAccent)),
            contentPadding = PaddingValues(0.dp)
        ) {
            Text(
                text = buttonText,
                modifier = Modifier,
                color = Color.White,
                fontSize = 16.sp,
            )
        }
    }
}
