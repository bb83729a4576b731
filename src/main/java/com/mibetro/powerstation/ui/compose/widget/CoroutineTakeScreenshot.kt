package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer

/**
 * Draws content and, each time the controller requests a capture, hands a bitmap of it to
 * onSuccess (null with the error when the capture fails).
 */
@Composable
fun CoroutineTakeScreenshot(
    controller: CaptureController,
    modifier: Modifier = Modifier,
    onSuccess: (ImageBitmap?, Throwable?) -> Unit,
    content: @Composable () -> Unit
) {
    val layer = rememberGraphicsLayer()
    LaunchedEffect(controller) {
        controller.configs.collect {
            try {
                onSuccess(layer.toImageBitmap(), null)
            } catch (e: Exception) {
                onSuccess(null, e)
            }
        }
    }
    Box(modifier.drawWithContent {
        layer.record { this@drawWithContent.drawContent() }
        drawLayer(layer)
    }) {
        content()
    }
}
