/*
 * Starts a capture of the share view by raising the shared capturing flag, then asking the capture
 * controller to capture.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.widget.CaptureController

/**
 * 分享视图协程
 */
class ShareWidgetRefreshCoroutine(
    private val capturing: MutableState<Boolean>,
    private val captureController: CaptureController
) {
    fun renderRefresh() {
        capturing.value = true
        captureController.requestCapture()
    }
}
