/*
 * Renders the charge section of a power station screen from the latest payload message: total, AC
 * and DC output power, then setting cells for AC charging, DC charging and eco mode.
 * ChargeSectionContent gets every state holder and collaborator from its caller and only reads or
 * writes them. Each MutableState value read inside Content makes the section recompose when that
 * state changes. The AC and DC cells pass a selection to handleChargeModeClick with a mode tag. On
 * a power change they send a charge setting through the view model's device, refresh their
 * subtitle text and reset their limit state to 0. The eco cell shows an enabled or disabled label
 * and navigates to the "ECO" route.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.t_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.mibetro.powerstation.ui.compose.widget.CellLayout

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: the four MutableStates it writes and the two label states handed to
 * the cells belong to the creator, so every change here is visible to the caller as well.
 */
internal class ChargeSectionContent(
    private val acCountDownText: MutableState<String>,
    private val acStateLabel: MutableState<String>,
    private val statusState: MutableState<String>,
    private val dialogState: t_2,
    private val dialogVisible: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: PowerStationViewModel,
    private val payloadState: MutableState<NanoMessages.PayloadMessage?>,
    private val context: Context,
    private val acPowerLimitState: MutableState<Int>,
    private val dcValueState: MutableState<String>,
    private val dcStateLabel: MutableState<String>,
    private val dcLimitState: MutableState<Int>
) {
    @Composable
    fun Content() {
        // Background and clip use the same bottom-only rounded shape, so both the white fill and
        // the clipped children end in 12dp corners at the bottom. Padding comes last, so it insets
        // the children inside the painted area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
                .clip(RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp))
                .padding(top = 30.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            ) {
                // AC and DC output are summed, each counted as 0 when missing
                val totalOutPower = (payloadState.value?.status?.powerInfo?.outputPower?.acPower ?: 0) +
                    (payloadState.value?.status?.powerInfo?.outputPower?.dcPower ?: 0)
                // Unlike the AC and DC values below, the total is never null: with acPower 300 and
                // dcPower missing it shows 300.
                ValueUnitText(value = totalOutPower, title = stringResource(id = R.string.ps_total_out))

                Row(
                    modifier = Modifier
                        .padding(top = 25.dp)
                ) {
                    // The raw nullable value is passed here, so a missing acPower reaches
                    // ValueUnitText as null rather than 0. Both children take weight(1f), so AC
                    // and DC split the row width equally.
                    ValueUnitText(
                        value = payloadState.value?.status?.powerInfo?.outputPower?.acPower,
                        title = stringResource(id = R.string.ps_ac_power),
                        modifier = Modifier.weight(1f)
                    )

                    ValueUnitText(
                        value = payloadState.value?.status?.powerInfo?.outputPower?.dcPower,
                        title = stringResource(id = R.string.ps_dc_power),
                        modifier = Modifier.weight(1f)
                    )
                }

                // Sits inside the column padded by 20dp, so it is inset on both sides without
                // padding of its own.
                Divider(
                    color = colorResource(id = R.color.ps_line),
                    thickness = 0.5.dp,
                    modifier = Modifier
                        .padding(top = 34.dp)
                )
            }

            // Maps the "un_selected" and "selected" keys to the closed and open AC icons for
            // CellLayout.
            val acOptions = mapOf(
                Pair("un_selected", R.drawable.ps_ic_ac_close),
                Pair("selected", R.drawable.ps_ic_ac_open)
            )

            // checked is recomputed from the current payload on each recomposition. In
            // onPowerChanged the send comes first, with 0f as the first argument and true as the
            // third. If viewModel.device is null the send is skipped, but the subtitle and
            // acPowerLimitState are still updated.
            CellLayout(
                options = acOptions,
                title = stringResource(id = R.string.ps_charge_ac),
                subtitle = acCountDownText.value,
                itemPadding = 0.dp,
                checked = isDeviceOnline(payloadState.value),
                modifier = Modifier.padding(top = 12.dp),
                cellEnable = true,
                currentStateMutable = acStateLabel,
                onItemSelected = {
                    handleChargeModeClick(
                        true,
                        statusState,
                        "AC",
                        dialogState,
                        dialogVisible,
                        scope
                    )
                },
                onPowerChanged = {
                    viewModel.device?.sendChargeSetting(
                        0f,
                        acChargePower(payloadState.value),
                        true,
                        payloadState.value
                    )
                    acCountDownText.value = acPowerText(payloadState.value, context)
                    acPowerLimitState.value = 0
                }
            )

            val dcOptions = mapOf(
                Pair("un_selected", R.drawable.ps_ic_dc_close),
                Pair("selected", R.drawable.ps_ic_dc_open)
            )

            // Mirrors the AC cell, but passes false as the third send argument and writes
            // dcValueState and dcLimitState. Its subtitle is dcValueState rather than a countdown
            // text.
            CellLayout(
                options = dcOptions,
                title = stringResource(id = R.string.ps_charge_dc),
                subtitle = dcValueState.value,
                checked = isDeviceOnline(payloadState.value),
                itemPadding = 0.dp,
                currentStateMutable = dcStateLabel,
                cellEnable = true,
                modifier = Modifier,
                onItemSelected = {
                    handleChargeModeClick(
                        true,
                        statusState,
                        "DC",
                        dialogState,
                        dialogVisible,
                        scope
                    )
                },
                onPowerChanged = {
                    viewModel.device?.sendChargeSetting(
                        0f,
                        dcChargePower(payloadState.value),
                        false,
                        payloadState.value
                    )
                    dcValueState.value = dcPowerText(payloadState.value, context)
                    dcLimitState.value = 0
                }
            )

            // This divider lies in the outer column, so it applies the 20dp horizontal inset
            // itself.
            Divider(
                color = colorResource(id = R.color.ps_line),
                thickness = 0.5.dp,
                modifier = Modifier
                    .padding(horizontal = 20.dp)
            )

            // No icon options are given. endText depends on ecoEnabledState.value, which is read
            // during composition, so toggling it recomposes the label.
            CellLayout(
                options = emptyMap(),
                title = stringResource(id = R.string.ps_power_eco_mode),
                subtitleWidth = 70.dp,
                checked = isDeviceOnline(payloadState.value),
                itemPadding = 0.dp,
                endText = if (viewModel.ecoEnabledState.value) {
                    stringResource(id = R.string.ps_eco_enable)
                } else {
                    stringResource(id = R.string.ps_eco_disabled)
                },
                onClick = {
                    openEcoPage(viewModel)
                },
                onItemSelected = {
                    onEcoItemSelected(viewModel, it)
                }
            )
        }
    }

    /**
     * With a null navController the click does nothing.
     */
    private fun openEcoPage(viewModel: PowerStationViewModel) {
        viewModel.navController?.navigate("ECO")
    }

    /**
     * Selecting an item in the eco cell leads to the same "ECO" route as clicking the cell.
     */
    private fun onEcoItemSelected(viewModel: PowerStationViewModel, item: String) {
        viewModel.navController?.navigate("ECO")
    }
}
