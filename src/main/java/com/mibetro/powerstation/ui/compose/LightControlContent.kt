/*
 * Renders the control panel for one output mode, chosen by the mode string: "light" shows
 * brightness and colour-temperature step bars, and "AC" or "DC" shows a countdown number picker.
 * The step bars take their selection from the station status in payloadState. When a bar changes,
 * it sends a timer setting through the view model's statusSnapshot and then marks lightState as
 * "selected". The pickers are bound to acValue or dcValue, and their zero label depends on acState
 * or dcState. All state is owned by the caller and passed in as MutableState, so reading it here
 * recomposes the panel when the caller updates it.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.mibetro.powerstation.ui.compose.widget.NumberPicker
import com.mibetro.powerstation.ui.compose.widget.StepBar
import java.util.Locale

private class LightControlContent(
    private val mode: MutableState<String>,
    private val viewModel: PowerStationViewModel?,
    private val payloadState: MutableState<NanoMessages.PayloadMessage?>,
    private val lightState: MutableState<String>,
    private val acState: MutableState<String>,
    private val context: Context,
    private val acValue: MutableState<Int>,
    private val dcState: MutableState<String>,
    private val dcValue: MutableState<Int>
) {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    operator fun invoke() {
        // Any mode value other than "light", "AC" or "DC" renders an empty padded column.
        Column(
            modifier = Modifier
                .fillMaxWidth(1.0f)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (mode.value == "light") {
                // 亮度与色温两个分段选择
                Text(
                    text = stringResource(R.string.ps_light_brightness),
                    color = colorResource(com.mibetro.midrive.base.R.color.black_85_transparent),
                    fontSize = 16.sp,
                    modifier = Modifier.padding(vertical = 19.dp)
                )
                run {
                    val levels = listOf(
                        stringResource(R.string.ps_led_low),
                        stringResource(R.string.ps_led_mid),
                        stringResource(R.string.ps_led_high)
                    )
                    // The brightness index comes from secondValue and falls back to 0, the low
                    // step, when the payload, station or status is missing.
                    val index = (getStatus(payloadState))?.station?.status?.secondValue ?: 0
                    StepBar(
                        stepTexts = levels,
                        selectedIndex = index,
                        showLabels = true,
                        onSelectedChange = { idx ->
                            viewModel ?.statusSnapshot ?.let { tc ->
                                val currentValue = (getStatus(payloadState))?.station?.status?.firstValue
                                // The new brightness index is sent together with the current
                                // colour-temperature value (firstValue), so one call carries both
                                // settings. If viewModel or statusSnapshot is null nothing is
                                // sent, but lightState still becomes "selected".
                                tc.sendTimerSetting(index = idx, value = currentValue, onOff = true, autoCancel = false, tc = getStatus(payloadState))
                            }
                            lightState.value = "selected"
                        }
                    )
                }

                Text(
                    text = stringResource(R.string.ps_color_temperature),
                    color = colorResource(com.mibetro.midrive.base.R.color.black_85_transparent),
                    fontSize = 16.sp,
                    modifier = Modifier.padding(top = 39.dp, bottom = 19.dp)
                )
                run {
                    val temps = listOf(
                        stringResource(R.string.ps_color_temperature_cold),
                        stringResource(R.string.ps_color_temperature_mid),
                        stringResource(R.string.ps_color_tempeature_warm)
                    )
                    // Colour temperature reads firstValue, the same field the brightness callback
                    // sends as its value, and defaults to 0.
                    val index = (getStatus(payloadState))?.station?.status?.firstValue ?: 0
                    StepBar(
                        stepTexts = temps,
                        selectedIndex = index,
                        onSelectedChange = { idx ->
                            viewModel ?.statusSnapshot ?.let { tc ->
                                val currentLevel = (getStatus(payloadState))?.station?.status?.secondValue ?: 10
                                // The arguments are positional, in the same order as the named
                                // call above: current brightness first, new temperature index
                                // second, then onOff true and autoCancel false.
                                tc.sendTimerSetting(currentLevel, idx, true, false, getStatus(payloadState))
                            }
                            lightState.value = "selected"
                        }
                    )
                }
                // 底部留白
                Spacer(modifier = Modifier.height(30.dp))
            } else {
                if (mode.value == "AC") {
                    NumberPicker(
                        description = {
                            if (it == 0) {
                                // At zero the label offers an immediate action: close when acState
                                // is "selected", open otherwise.
                                if (acState.value == "selected") {
                                    context.getString(R.string.ps_immediate_close)
                                } else {
                                    context.getString(R.string.ps_immediate_open)
                                }
                            } else {
                                val fmt = context.getString(R.string.ps_count_down_format)
                                // Each picker step counts as half a unit, so a value of 3 is
                                // written as "1.5" into the countdown format string using the
                                // default locale.
                                String.format(Locale.getDefault(), fmt, (it * 0.5).toString())
                            }
                        },
                        value = acValue
                    )
                }
                if (mode.value == "DC") {
                    NumberPicker(
                        description = {
                            if (it == 0) {
                                // Same labelling as the AC picker, but driven by dcState and bound
                                // to dcValue.
                                if (dcState.value == "selected") {
                                    context.getString(R.string.ps_immediate_close)
                                } else {
                                    context.getString(R.string.ps_immediate_open)
                                }
                            } else {
                                val fmt = context.getString(R.string.ps_count_down_format)
                                String.format(Locale.getDefault(), fmt, (it * 0.5).toString())
                            }
                        },
                        value = dcValue
                    )
                }
            }
        }
    }
}
