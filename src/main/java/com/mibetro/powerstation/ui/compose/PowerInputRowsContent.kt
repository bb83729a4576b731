/*
 * Shows input power readings as half-width rows, taking each value from the header's highRange in
 * payloadState: AC input from minValue, DC from maxValue and Type-C from defaultValue.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel

private class PowerInputRowsContent(
    private val viewModel: PowerStationViewModel,
    private val payloadState: MutableState<NanoMessages.PayloadMessage?>
) {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    operator fun invoke() {
        run {
            // The AC row appears only when the plugin exists and reports AC input; a null plugin
            // compares unequal to true, which hides the row.
            if (viewModel.powerStationPlugin ?.hasACInput() == true) {
                PowerValueText(payloadState.value?.station?.header ?.highRange ?.minValue, stringResource(R.string.ps_ac_power), modifier = Modifier.fillMaxWidth(0.5f))
            }
        }
        // The DC row is always shown; a missing payload passes null down to PowerValueText.
        PowerValueText(payloadState.value?.station?.header ?.highRange ?.maxValue, stringResource(R.string.ps_dc_power), modifier = Modifier.fillMaxWidth(0.5f))
        // The Type-C row uses the same null-safe check as the AC row.
        if (viewModel.powerStationPlugin ?.hasTypcInput() == true) {
            PowerValueText(payloadState.value?.station?.header ?.highRange ?.defaultValue, stringResource(R.string.ps_power_input_type_c), modifier = Modifier.fillMaxWidth(0.5f))
        }
    }
}
