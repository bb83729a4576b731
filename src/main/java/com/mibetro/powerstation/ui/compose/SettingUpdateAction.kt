/*
 * Wraps a no-argument callback that forwards a fixed set of values to launchShowHideDialog. The
 * text, scope, scaffold state, view model and the dialog's visibility and type states are all
 * fixed at construction.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.t_2
import androidx.compose.runtime.MutableState

import com.mibetro.powerstation.ui.compose.vm.SettingViewModel

import kotlinx.coroutines.CoroutineScope

internal class SettingUpdateAction(
    private val text: String,
    private val scope: CoroutineScope,
    private val scaffoldState: t_2,
    private val vm: SettingViewModel,
    private val dialogVisible: MutableState<Boolean>,
    private val dialogType: MutableState<String>
) : () -> Unit {
    @OptIn(ExperimentalMaterialApi::class)
    override fun invoke() {
        // Unlike the renderer's helpers, this call also passes the stored text, and each invoke
        // repeats the same call.
        launchShowHideDialog(
            scope,
            scaffoldState,
            vm,
            dialogVisible,
            dialogType,
            text
        )
    }
}
