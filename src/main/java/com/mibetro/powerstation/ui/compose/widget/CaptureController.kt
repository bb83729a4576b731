/*
 * Triggers captures by pushing the requested Bitmap.Config into a shared flow that a collector
 * acts on.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 截图控制器
 * 用于通过 Flow 触发截图操作
 */
class CaptureController {
    private val _configs = MutableSharedFlow<Bitmap.Config>(extraBufferCapacity = 1)
    val configs: SharedFlow<Bitmap.Config> = _configs.asSharedFlow()

    /**
     * 请求执行截图
     * @param config Bitmap 配置，默认为 ARGB_8888
     */
    fun requestCapture(config: Bitmap.Config = Bitmap.Config.ARGB_8888) {
        // The tryEmit result is ignored, so a request made with no collector, or while the single
        // buffer slot is full, is lost.
        _configs.tryEmit(config)
    }
}
