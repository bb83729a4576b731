/*
 * Renders the body of the settings dialog that matches dialogType: an option list for frequency,
 * screen rest time or voltage, a fixed recovery message, or a brightness slider. Each list pick
 * goes through a companion helper. The helper writes the chosen index and its label into the
 * shared MutableState holders, pushes the value to SettingViewModel, then calls
 * launchShowHideDialog with the dialog's visibility and type states. All state holders come from
 * the caller, so writes here reach anything else reading them. Brightness is converted between the
 * view model's 0..15 scale and a 0..100 slider percentage in both directions.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.h_2
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.t_2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.widget.ScreenLight

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope

// Content shown for the setting currently selected in dialogType.
internal class SettingContentRenderer(
    private val vm: SettingViewModel,
    private val voltageIndex: MutableState<Int>,
    private val voltageText: MutableState<String>,
    private val voltageTitle: MutableState<String>,
    private val scope: CoroutineScope,
    private val scaffoldState: t_2,
    private val dialogType: MutableState<String>,
    private val dialogVisible: MutableState<Boolean>,
    private val frequencyIndex: MutableState<Int>,
    private val frequencyText: MutableState<String>,
    private val frequencySubtitle: MutableState<String>,
    private val autoCloseIndex: MutableState<Int>,
    private val autoCloseText: MutableState<String>,
    private val autoCloseHint: MutableState<String>
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    operator fun invoke() {
        // Matches the exact string in dialogType; any other value falls to else and draws nothing.
        when (dialogType.value) {
            "FREQUENCY" -> {
                // Passes the options, the stored index and a callback that forwards the picked
                // index with this setting's state holders; RESET_TIME and VOLTAGE below follow the
                // same shape with their own lists and states.
                showDialogContent(
                    vm.getFrequencyOptions(),
                    frequencyIndex.value,
                    { index: Int ->
                        applyFrequencySelection(
                            vm,
                            frequencyIndex,
                            frequencyText,
                            frequencySubtitle,
                            scope,
                            scaffoldState,
                            dialogVisible,
                            dialogType,
                            index
                        )
                    }
                )
            }

            "RESET_TIME" -> {
                showDialogContent(
                    vm.getScreenRestTimeOptions(),
                    autoCloseIndex.value,
                    { index: Int ->
                        applyResetTimeSelection(
                            vm,
                            autoCloseIndex,
                            autoCloseText,
                            autoCloseHint,
                            scope,
                            scaffoldState,
                            dialogVisible,
                            dialogType,
                            index
                        )
                    }
                )
            }

            "VOLTAGE" -> {
                showDialogContent(
                    vm.getVoltageOptions(),
                    voltageIndex.value,
                    { index: Int ->
                        applyVoltageSelection(
                            vm,
                            voltageIndex,
                            voltageText,
                            voltageTitle,
                            scope,
                            scaffoldState,
                            dialogVisible,
                            dialogType,
                            index
                        )
                    }
                )
            }

            "RECOVER" -> {
                // Recovery only shows a static message and writes nothing to the view model.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                    horizontalArrangement = h_2.a.f()
                ) {
                    Text(
                        text = stringResource(com.mibetro.powerstation.R.string.ps_recovery_content),
                        color = colorResource(com.mibetro.midrive.base.R.color.textColorPrimary),
                        fontSize = 15.sp
                    )
                }
            }

            "SCREEN_LIGHT" -> {
                Row(
                    modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 54.dp)
                ) {
                    // Scales backlight 0..15 to percent, e.g. 9 gives 9/15*100 = 60; a null
                    // backlight counts as 0, and a value above 15 is clamped, so 16 gives 106.67,
                    // rounds to 107, then becomes 100.
                    ScreenLight(
                        ((vm.getBackLight() ?: 0) / 15.0f * 100.0f).roundToInt().coerceIn(0, 100),
                        { index: Int -> onScreenLightDragEnd(vm, index) }
                    )
                }
            }

            else -> {
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    companion object {
        private fun applyVoltageSelection(
            vm: SettingViewModel,
            voltageIndex: MutableState<Int>,
            voltageText: MutableState<String>,
            voltageTitle: MutableState<String>,
            scope: CoroutineScope,
            scaffoldState: t_2,
            dialogVisible: MutableState<Boolean>,
            dialogType: MutableState<String>,
            index: Int
        ) {
            // The index is stored first, so it has already changed if the options lookup below
            // throws for an out-of-range index.
            voltageIndex.value = index
            // The safe call skips the level write when getAcSetting() is null, but changeVoltage
            // below still runs; level is 1-based, so index 0 becomes level 1.
            vm.getAcSetting()?.level = index + 1
            AppLogger.debug("===> 设置电压 " + vm.getAcSetting()?.level)
            // The label is read from the same options list the dialog showed, and the title copies
            // it so both show the same text.
            voltageText.value = vm.getVoltageOptions()[index]
            voltageTitle.value = voltageText.value
            // Sent 1-based, matching the level written above.
            vm.changeVoltage(index + 1)
            launchShowHideDialog(
                scope,
                scaffoldState,
                vm,
                dialogVisible,
                dialogType
            )
        }

        private fun applyFrequencySelection(
            vm: SettingViewModel,
            frequencyIndex: MutableState<Int>,
            frequencyText: MutableState<String>,
            frequencySubtitle: MutableState<String>,
            scope: CoroutineScope,
            scaffoldState: t_2,
            dialogVisible: MutableState<Boolean>,
            dialogType: MutableState<String>,
            index: Int
        ) {
            // Same order as the voltage helper: index, then label and subtitle, then the view
            // model call, then the dialog call.
            frequencyIndex.value = index
            frequencyText.value = vm.getFrequencyOptions()[index]
            frequencySubtitle.value = frequencyText.value
            // Logs kind as it stands before changeFrequency runs; this helper never writes kind
            // itself.
            AppLogger.debug("===> 设置频率 " + vm.getAcSetting()?.kind)
            // Frequency is sent 1-based, so the first option becomes 1.
            vm.changeFrequency(index + 1)
            launchShowHideDialog(
                scope,
                scaffoldState,
                vm,
                dialogVisible,
                dialogType
            )
        }

        private fun applyResetTimeSelection(
            vm: SettingViewModel,
            autoCloseIndex: MutableState<Int>,
            autoCloseText: MutableState<String>,
            autoCloseHint: MutableState<String>,
            scope: CoroutineScope,
            scaffoldState: t_2,
            dialogVisible: MutableState<Boolean>,
            dialogType: MutableState<String>,
            index: Int
        ) {
            autoCloseIndex.value = index
            autoCloseText.value = vm.getScreenRestTimeOptions()[index]
            autoCloseHint.value = autoCloseText.value
            // Unlike voltage and frequency, screen rest time is passed as the raw 0-based index.
            vm.changeScreenRestTime(index)
            launchShowHideDialog(
                scope,
                scaffoldState,
                vm,
                dialogVisible,
                dialogType
            )
        }

        // Maps the slider percentage back to the 0..15 backlight range.
        private fun onScreenLightDragEnd(
            vm: SettingViewModel,
            index: Int
        ) {
            // Worked values: 60 gives 0.6*15 = 9; 50 gives 7.5, which roundToInt rounds up to 8;
            // the clamp keeps out-of-range slider values inside 0..15.
            val light: Int =
                (index / 100.0f * 15.0f).roundToInt().coerceIn(0, 15)
            AppLogger.debug("===> onDragEnd $light")

            vm.changeScreenLightness(light)
        }
    }
}
