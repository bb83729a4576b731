/*
 * Composable entry point for the statistics share page: each call builds a fresh content renderer
 * and renders it immediately.
 */
package com.mibetro.powerstation.ui.compose

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm

/**
 * 分享页面主要组件 - 统计分析页面的分享功能界面
 */
@Composable
fun StatisticsSharePage(vm: StatisticsVm, shareImage: MutableState<Bitmap>) {
    StatisticsSharePageContent(vm, shareImage).renderPage()
}
