/*
 * Keeps one CaptureController across recompositions, so requests and collection use the same flow.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * 记住截图控制器
 * @return 截图控制器实例
 */
@Composable
fun rememberCaptureController(): CaptureController {
    return remember { CaptureController() }
}
