/*
 * Builds the body of a bottom-sheet-style dialog: a full-width surface with rounded top corners
 * holding an optional close icon, an optional title, the caller's content and an optional row of
 * cancel and confirm buttons. Each nullable text or flag decides whether its element is composed
 * at all. Taps are passed to the matching callback through safe calls, so a missing callback
 * leaves its element visible but inert. The preview at the end shows it wrapping a height-limited
 * scrolling list.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R

/**
 * Only content is required. A null label removes its button, but a null callback does not, so a
 * cancel label with no onCancel gives a button that does nothing when pressed.
 */
@Composable
fun DialogContent(
    title: String? = null,
    cancelText: String? = null,
    confirmText: String? = null,
    onCancel: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    showClose: Boolean = false,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
    ) {
        // Children of a Box are stacked rather than laid out in sequence, so the close icon
        // overlays the top-right corner instead of taking its own row, and the Column is drawn
        // after and over it where they meet.
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // Visibility depends on showClose alone; setting onClose without showClose draws no
            // icon.
            if (showClose) {
                Image(
                    painter = painterResource(id = R.drawable.base_dialog_close),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 20.dp, end = 17.dp)
                        .size(24.dp)
                        .clickable(interactionSource = MutableInteractionSource(), indication = null) { onClose?.invoke() }
                )
            }
            Column() {
                // When the title is null no text or top padding is added, and the content starts
                // directly at the top edge of the surface.
                title?.let {
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
                            .align(Alignment.CenterHorizontally),
                        color = colorResource(id = R.color.black_85_transparent),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                content()

                // The row appears if either label is set. With only one label, that button still
                // has weight 1f and therefore fills the row, less its 6dp inner padding.
                if (cancelText != null || confirmText != null) {
                    Row(
                        modifier = Modifier
                            .padding(start = 20.dp, top = 40.dp, end = 20.dp, bottom = 44.dp)
                    ) {
                        cancelText?.let {
                            Button(
                                onClick = { onCancel?.invoke() },
                                modifier = Modifier
                                    .height(48.dp)
                                    .padding(start = 0.dp, end = 6.dp)
                                    .weight(1f),
                                elevation = null,
                                shape = RoundedCornerShape(24.dp),
                                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.color_f5f5f5)),
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                Text(
                                    text = cancelText,
                                    color = colorResource(id = R.color.black_70_transparent),
                                    fontSize = 16.sp
                                )
                            }
                        }
                        confirmText?.let {
                            Button(
                                onClick = { onConfirm?.invoke() },
                                modifier = Modifier
                                    .height(48.dp)
                                    .padding(start = 6.dp, end = 0.dp)
                                    .weight(1f),
                                elevation = null,
                                shape = RoundedCornerShape(24.dp),
                                colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(id = R.color.colorAccent)),
                                contentPadding = PaddingValues(0.dp)
                            ) {
                                Text(
                                    text = confirmText,
                                    color = Color.White,
                                    fontSize = 16.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only a title, a cancel label and onClose are passed, and showClose stays false, so this preview
 * shows a single full-width cancel button and no close icon.
 */
@Preview
@Composable
fun previewDialogContent() {
    DialogContent(
        title = "定时关闭交流输出", cancelText = "取消", onClose = {}
    ) {
        val state = rememberLazyListState()
        Box(modifier = Modifier) {
            // heightIn keeps the list between 120dp and 240dp. Eight 40dp rows need 320dp, so the
            // list stops at 240dp and scrolls, and the remembered state keeps its scroll position
            // across recompositions.
            LazyColumn(
                state = state,
                modifier = Modifier
                    .heightIn(120.dp, 240.dp)
                    .fillMaxWidth()
            ) {
                items(8) {
                    Text("Item $it",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(40.dp))
                }
            }
        }

    }
}
