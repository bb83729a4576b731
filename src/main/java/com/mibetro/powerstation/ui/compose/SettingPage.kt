/*
 * Renders the power station settings screen, which keeps frequency, voltage and auto screen-off
 * choices in sync with the view model and the device session. On entry it requests any setting the
 * view model lacks. After a one-second pause it binds a packet listener that sends incoming
 * station messages into the view model by status code. Each settings row opens a bottom sheet
 * keyed by a string such as "FREQUENCY". That key picks the sheet's title, buttons and option
 * list, and a chosen option is sent back through the view model. Local text and index state is
 * refilled whenever the view model's values change, so the rows show the latest device reply.
 */
package com.mibetro.powerstation.ui.compose

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.powerstation.R as PsR
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import com.mibetro.powerstation.ui.compose.widget.DialogContent as SettingDialog
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun SettingPage(vm: SettingViewModel) {
    // Read here because the retry action in the failure page casts it to CustomActivity. Any other
    // Context type would make that cast throw.
    val context = LocalContext.current

    //处理接收数据
    val onNotification: (PowerStationProto2.StationMessage) -> Unit = remember(vm) {
        {
            // Status codes with no branch here are ignored. Each handled code passes a different
            // payload field to the view model.
            when (it.status) {
                25 -> vm.setBackLight(it.info.counter.count)
                29 -> vm.applyAcSetting(it.info.request)
                34 -> vm.setAutoCloseLcd(it.info.type.type)
            }
        }
    }

    // Runs once while the page stays in composition. A setting that already has a value is not
    // requested again.
    LaunchedEffect(Unit) {
        if (vm.acSetting == null) {
            vm.requestAcSetting()
        }
        if (vm.autoCloseLcd == null) {
            vm.requestAutoCloseLcd()
        }
        if (vm.backLight == null) {
            vm.requestBackLight()
        }
        // The listener is bound only after this pause, so packets that arrive earlier are not
        // routed through onNotification by this effect.
        delay(1000)
        vm.deviceSession?.bindPacketListener {
            AppLogger.errorTag("SettingPage", "ble notification " + it.status)
            onNotification(it)
        }
    }

    //底部弹框当前显示内容的key,弹出对应列表的标识符
    var dialogContent by remember { mutableStateOf("") }
    //底部弹框是否可见
    val visible = remember { mutableStateOf(false) }
    val state = rememberBottomSheetScaffoldState()
    val coroutineScope = rememberCoroutineScope()

    // Opens the sheet for the given key while it is collapsed, otherwise closes it
    fun showHide(key: String = "") {
        // Launched in a coroutine because expand and collapse are suspend calls. With no key, or
        // with the sheet not collapsed, the call always closes the sheet, so a second tap on a row
        // while the sheet is open closes it.
        coroutineScope.launch {
            if (state.bottomSheetState.isCollapsed && key != "") {
                dialogContent = key
                // Brightness is fetched again on each opening, so the sheet reflects the device
                // and not a cached value.
                if (key == "SCREEN_LIGHT") {
                    vm.requestBackLight()
                }
                state.bottomSheetState.expand()
            } else {
                visible.value = false
                state.bottomSheetState.collapse()
            }
        }
    }

    // Restarts each time the expanded flag flips and keeps visible in step with the sheet.
    // Clearing dialogContent on collapse makes getTitle return "" and leaves the content when with
    // no match.
    LaunchedEffect(state.bottomSheetState.isExpanded) {
        if (state.bottomSheetState.currentValue.name == "Expanded") {
            visible.value = true
        } else {
            if (!state.bottomSheetState.isExpanded) dialogContent = ""
            visible.value = false
        }
    }

    // Device values are 1-based and indices are 0-based: kind 2 gives index 1. With no setting yet
    // the index is 0.
    var frequencyIndex by remember { mutableStateOf(vm.acSetting?.let { it.kind - 1 } ?: 0) }
    var voltageIndex by remember { mutableStateOf(vm.acSetting?.let { it.level - 1 } ?: 0) }
    // Looks up the label whose key equals autoCloseLcd, then takes that label's position in
    // screenRestTimeOptions as the highlighted row.
    var autoCloseIndex by remember {
        mutableStateOf(
            if (vm.autoCloseLcd != null) {
                val autoCloseValue = vm.restTimeLabels.filter { it.key == vm.autoCloseLcd!! }.values.toList()[0]
                vm.screenRestTimeOptions.indexOf(autoCloseValue)
            } else {
                0
            }
        )
    }
    // Start empty, so rows show no detail until the effect below fills them from the view model.
    var frequencyText by remember { mutableStateOf("") }
    var voltageText by remember { mutableStateOf("") }
    var autoCloseText by remember { mutableStateOf("") }
    // Captured once at first composition and used as the getOrElse fallback. For example, level 0
    // gives index -1, which falls back to this text.
    val initVoltageText by remember {
        mutableStateOf(
            if (vm.acSetting != null) {
                vm.voltageOptions.getOrElse(vm.acSetting!!.level - 1) { "" }
            } else {
                ""
            }
        )
    }
    val initFrequencyText by remember {
        mutableStateOf(
            if (vm.acSetting != null) {
                vm.frequencyOptions.getOrElse(vm.acSetting!!.kind - 1) { "" }
            } else {
                ""
            }
        )
    }
    val initAutoCloseText by remember {
        mutableStateOf(
            if (vm.autoCloseLcd != null) {
                vm.restTimeLabels.filter { it.key == vm.autoCloseLcd }[vm.autoCloseLcd] ?: ""
            } else {
                ""
            }
        )
    }

    // Restarts when any of the three values changes. A change to backLight alone reruns the same
    // text and index updates.
    LaunchedEffect(vm.acSetting, vm.autoCloseLcd, vm.backLight) {
        if (vm.acSetting != null) {
            frequencyText = vm.frequencyOptions.getOrElse(vm.acSetting!!.kind - 1) { initFrequencyText }
            voltageText = vm.voltageOptions.getOrElse(vm.acSetting!!.level - 1) { initVoltageText }
            frequencyIndex = vm.acSetting?.let { it.kind - 1 } ?: 0
            voltageIndex = vm.acSetting?.let { it.level - 1 } ?: 0
        }
        if (vm.autoCloseLcd != null) {
            autoCloseText = if (vm.autoCloseLcd != null) {
                vm.restTimeLabels.filter { it.key == vm.autoCloseLcd }[vm.autoCloseLcd] ?: ""
            } else {
                ""
            }
            // indexOf yields -1 when the label is not in the options, and then no row in the sheet
            // is highlighted.
            autoCloseIndex = vm.screenRestTimeOptions.indexOf(
                vm.restTimeLabels.filter { it.key == vm.autoCloseLcd }.values.first()
            )
        }
        // Used only for the log. Kind 1 gives "50HZ", and any other kind, or a missing setting,
        // gives "60HZ".
        val frequency = if (vm.acSetting?.kind == 1) "50HZ" else "60HZ"
        val voltage = vm.acSetting?.level
        AppLogger.debug(
            "===> \u7535\u538b\u9891\u7387\u53d8\u5316\u4e86 frequency::" + frequency + " voltage::" + voltage +
                " autoCloseLedTime::" + vm.autoCloseLcd
        )
    }

    // Only RECOVER gets a confirm button, and SCREEN_LIGHT gets no cancel button.
    BottomSheetScaffoldWithScrim(
        sheetState = state,
        open = visible,
        sheetContent = {
            val title = getTitle(key = dialogContent)
            val cancelText = if (dialogContent != "SCREEN_LIGHT") stringResource(id = R.string.cancel) else null
            val confirmText = if (dialogContent == "RECOVER") stringResource(id = R.string.confirm) else null
            SettingDialog(
                title,
                cancelText,
                confirmText,
                { showHide() },
                {
                    // The factory reset is sent only from the RECOVER sheet. Every key then closes
                    // the sheet the same way.
                    if (dialogContent == "RECOVER") {
                        vm.factoryReset()
                    }
                    showHide()
                },
                { showHide() },
                dialogContent == "SCREEN_LIGHT"
            ) {
                // SCREEN_LIGHT and any other key have no branch, so no option list is drawn for
                // them.
                when (dialogContent) {
                    "FREQUENCY" -> DialogContent(
                        settingList = vm.frequencyOptions,
                        settingChoiceId = frequencyIndex,
                        OnClick = { position ->
                            frequencyIndex = position
                            frequencyText = vm.frequencyOptions.getOrElse(position) { initFrequencyText }
                            vm.changeFrequency(frequencyIndex + 1)
                            showHide()
                        })
                    "VOLTAGE" -> DialogContent(
                        settingList = vm.voltageOptions,
                        settingChoiceId = voltageIndex,
                        OnClick = { position ->
                            voltageIndex = position
                            voltageText = vm.voltageOptions.getOrElse(position) { initVoltageText }
                            vm.changeVoltage(voltageIndex + 1)
                            showHide()
                        })
                    "RESET_TIME" -> DialogContent(
                        settingList = vm.screenRestTimeOptions,
                        settingChoiceId = autoCloseIndex,
                        OnClick = { position ->
                            autoCloseIndex = position
                            autoCloseText = vm.screenRestTimeOptions.getOrElse(position) { initAutoCloseText }
                            vm.restTimeLabels.entries.firstOrNull { it.value == autoCloseText }?.let {
                                // Sends the label's index in screenRestTimeOptions, not its map
                                // key. If no entry in restTimeLabels has this label, nothing is
                                // sent, but the row text and highlight still change.
                                vm.changeScreenRestTime(vm.screenRestTimeOptions.indexOf(it.value))
                            }
                            showHide()
                        })
                }
            }
        },
        onDismiss = { showHide() }
    ) {
        // The column stays white behind the app bar whatever the connection state.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            AppBar(
                title = stringResource(id = PsR.string.ps_setting_title),
                backAction = {
                    vm.navController?.popBackStack()
                }
            )
            // A null session or state, or any value other than those listed, shows only the app
            // bar.
            when (vm.deviceSession?.state?.value) {
                // Logging sits in the composable body, so it repeats on every recomposition while
                // this state holds.
                0, 3 -> {
                    AppLogger.infoTag(
                        "SettingPage",
                        "page ble status changed connected " + vm.deviceSession?.state?.value
                    )
                    // The trailing lambda retries by checking Bluetooth and permissions through
                    // the session.
                    StatusPage(
                        stringResource(id = PsR.string.ps_guide_bind_connect_fail),
                        stringResource(id = PsR.string.ps_confirm_device_area),
                        false,
                        PsR.mipmap.ps_ic_status_warn,
                        stringResource(id = PsR.string.ps_guide_connect_retry)
                    ) {
                        vm.deviceSession?.checkBluetoothAndPermissions(context as CustomActivity)
                    }
                }
                1 -> {
                    AppLogger.errorTag("SettingPage", "page ble status changed connecting")
                    // Passes true as the third argument, where the failure page passes false, and
                    // gives no icon or retry action.
                    StatusPage(
                        stringResource(id = PsR.string.ps_connecting),
                        stringResource(id = PsR.string.ps_confirm_device_area),
                        true
                    )
                }
                4 -> {
                    AppLogger.errorTag("SettingPage", "page ble status changed connected")
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Providing null turns off the overscroll effect for the rows inside.
                        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                            //屏幕亮度
                            SettingItem(title = getTitle(key = "SCREEN_LIGHT")) {
                                // Brightness has no detail text, so this row's title and arrow are
                                // laid out from the start.
                                showHide("SCREEN_LIGHT")
                            }
                            //工作频率
                            SettingItem(title = getTitle(key = "FREQUENCY"), frequencyText) {
                                showHide("FREQUENCY")
                            }
                            //工作电压
                            SettingItem(title = getTitle(key = "VOLTAGE"), voltageText) {
                                showHide("VOLTAGE")
                            }
                            //自动熄屏时间
                            SettingItem(title = getTitle(key = "RESET_TIME"), autoCloseText) {
                                showHide("RESET_TIME")
                            }
                            // The reset row has no detail. Its sheet adds a confirm button, and
                            // only that button calls factoryReset.
                            SettingItem(title = getTitle(key = "RECOVER")) {
                                showHide("RECOVER")
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }
}

/**
 * Maps a sheet key to its localized title. Unknown keys, including the empty key left after the
 * sheet closes, give "".
 */
@Composable
private fun getTitle(key: String): String {
    return when (key) {
        "VOLTAGE" -> stringResource(id = PsR.string.ps_work_voltage)
        "FREQUENCY" -> stringResource(id = PsR.string.ps_work_rate)
        "RESET_TIME" -> stringResource(id = PsR.string.ps_screen_rest_time)
        "SCREEN_LIGHT" -> stringResource(id = PsR.string.ps_screen_brightness)
        "RECOVER" -> stringResource(id = PsR.string.ps_recovery_title)
        else -> ""
    }
}

/**
 * Lists each option as a clickable line and reports the tapped index to OnClick. The index is
 * 0-based, and callers add 1 for the device where needed.
 */
@Composable
private fun DialogContent(
    settingList: List<String>,
    settingChoiceId: Int,
    OnClick: (position: Int) -> Unit
) {
    LazyColumn(modifier = Modifier.padding(top = 20.dp)) {
        itemsIndexed(settingList) { index: Int, item: String ->
            Text(
                text = item,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { OnClick(index) }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                fontSize = 16.sp,
                color = if (index == settingChoiceId) {
                    colorResource(id = R.color.textColorPrimary)
                } else {
                    colorResource(id = R.color.textColorTertiary)
                }
            )
        }
    }
}

/**
 * Draws one settings row with a title, an optional right-aligned detail and an arrow. A null
 * onClick still gives a clickable surface that does nothing.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun SettingItem(title: String, detail: String? = null, onClick: (() -> Unit)? = null) {
    // Used to cap the title's width. For example, on a 390dp-wide screen the cap is about 214dp.
    val windowWidth = LocalConfiguration.current.screenWidthDp.dp
    Surface(onClick = { onClick?.invoke() }) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(60.dp),
            horizontalArrangement = if (detail != null) Arrangement.SpaceBetween else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Titles longer than two lines are cut with an ellipsis. The title is never narrower
            // than 100dp.
            Text(
                text = title,
                modifier = Modifier.widthIn(min = 100.dp, max = windowWidth * 0.548718f),
                fontSize = 16.sp,
                color = colorResource(id = R.color.textColorPrimary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            if (detail != null) {
                // The weight gives the detail all the width left between the title and the arrow,
                // and its text is aligned to the end.
                Text(
                    text = detail,
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    color = colorResource(id = R.color.textColorTertiary),
                    textAlign = TextAlign.End
                )
            }
            // A null contentDescription marks the arrow as decorative for accessibility services.
            Icon(
                painter = painterResource(PsR.drawable.ps_right_arrow),
                contentDescription = null,
                tint = colorResource(id = R.color.hint)
            )
        }
    }
}
