/*
 * Builds the power station main screen in Compose and keeps its state in step with status messages
 * from the device. MainPage first fills its state from the view model's cached powerStatus, then
 * binds a packet listener and polls for status once a second with an Rx interval. Every accepted
 * status goes through updateStatus, which turns the message into string keys using the top-level
 * predicates below. Solar records go into a chart page inside a WebView through JavaScript calls.
 * A bottom sheet, opened and closed only through showOrHideDialog, holds the AC/DC timed-switch
 * confirmations and the light readout.
 */
package com.mibetro.powerstation.ui.compose

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.powerstation.R
import com.mibetro.powerstation.protobuf.nano.NanoMessages
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import com.mibetro.powerstation.ui.compose.widget.DialogContent as SheetDialog
import com.mibetro.powerstation.ui.compose.widget.UnitText
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.rememberWebViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Returns the power-default string whenever the message does not report power on, which includes a
 * null message. Otherwise it returns the value as text, with null shown as 0.
 */
@Composable
fun defaultText(value: Int?, m: NanoMessages.PayloadMessage?): String {
    return if (!isPowerOn(m)) stringResource(id = R.string.ps_power_default) else "${value ?: 0}"
}

/**
 * Draws the value at 30sp with its unit, showing null as 0. The grey label line is only composed
 * when label is non-null.
 */
@Composable
fun PowerValueText(
    value: Int?,
    label: String? = null,
    unit: String? = stringResource(id = R.string.ps_charge_unit),
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        UnitText("${value ?: 0}", 30.sp, unit)
        if (label != null) {
            Text(
                text = label,
                modifier = Modifier.padding(top = 4.dp),
                color = colorResource(id = com.mibetro.midrive.base.R.color.color_999),
                fontSize = 13.sp
            )
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MainPage(did: String, viewModel: PowerStationViewModel? = null) {
    // The chart page is loaded from app assets, and its setData and addData functions are called
    // later from this composable.
    val webViewState = rememberWebViewState("file:///android_asset/chart/index.html")
    // Stays null until onCreated runs, so the safe-call evaluateJavascript calls made before that
    // do nothing.
    var webView by remember { mutableStateOf<WebView?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // These holders store string keys instead of booleans: "selected"/"un_selected" from
    // getBoolStateKey, and the power keys from getPowerStatusKey.
    val powerState = remember { mutableStateOf("power_off") }
    val powerSwitch = remember { mutableStateOf("un_selected") }
    val lightStatus = remember { mutableStateOf("un_selected") }
    val acStatus = remember { mutableStateOf("un_selected") }
    val solarStatus = remember { mutableStateOf("un_selected") }
    val dcStatus = remember { mutableStateOf("un_selected") }
    val sosStatus = remember { mutableStateOf("un_selected") }
    // remember only computes the initial value, so the LaunchedEffect keyed on sosStatus.value
    // recomputes it each time that key changes.
    val sosOff = remember { mutableStateOf(sosStatus.value == "un_selected") }
    LaunchedEffect(sosStatus.value) {
        sosOff.value = sosStatus.value == "un_selected"
    }
    val acCountDownText = remember { mutableStateOf("") }
    val dcCountDownText = remember { mutableStateOf("") }
    var isFirstLoad by remember { mutableStateOf(true) }
    // Background gradient follows the current power state
    val colors = when (powerState.value) {
        "power_status_normal" -> listOf(Color(0xFFB2D8FF), Color(0xFFF7F7F7))
        "power_lower" -> listOf(Color(0xFFFFCAB3), Color(0xFFF7F7F7))
        "power_off" -> listOf(Color(0xFFF7F7F7), Color(0xFFF7F7F7))
        "power_status_discharge" -> listOf(Color(0xFFB2D8FF), Color(0xFFF7F7F7))
        "power_lower_discharge" -> listOf(Color(0xFFFFCAB3), Color(0xFFF7F7F7))
        "power_status_charging" -> listOf(Color(0xFFB3FFFC), Color(0xFFF7F7F7))
        else -> listOf(Color(0xFFF7F7F7), Color(0xFFF7F7F7))
    }
    // openDialog mirrors whether the sheet is expanded, and dialogType picks its content: "AC",
    // "DC", "light", or "" for none.
    val sheetState = rememberBottomSheetScaffoldState()
    val openDialog = remember { mutableStateOf(false) }
    val dialogType = remember { mutableStateOf("") }
    // Holds the last message only while power is on, because updateStatus sets it to null
    // otherwise. Every helper that reads it then sees power-off defaults.
    var statusSnapshot by remember { mutableStateOf(viewModel?.powerStatus) }
    // A time index is multiplied by 0.5f when it is sent, so index 3 becomes 1.5f. Index 0 also
    // flips the local switch key at once.
    val acTimeIndex = remember { mutableStateOf(0) }
    val dcTimeIndex = remember { mutableStateOf(0) }
    // Becomes true only after the listener is bound and polling has started; until then the sheet
    // content is not composed.
    val isReady = remember { mutableStateOf(false) }
    // Cached as strings so the chart can be filled again when its page finishes loading.
    val solarRecords = remember { mutableStateOf(arrayOf<String>()) }
    val powerOn = remember { mutableStateOf(false) }
    // Remembered so one client lives across recompositions. On page finish it replays the cached
    // records through setData, so records that arrived before the page was ready still appear;
    // ["1","2"] renders as setData([1, 2]).
    val webClient = remember {
        object : AccompanistWebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.evaluateJavascript("javascript:setData(${solarRecords.value.contentToString()})") {}
            }
        }
    }

    // Shared handler for polled replies and pushed notifications. It writes every derived key from
    // one message.
    val updateStatus: (NanoMessages.PayloadMessage?) -> Unit = { m ->
        // Ignore pushes arriving within a second of the last local change
        if (System.currentTimeMillis() - (viewModel?.statusSnapshot?.lastDataTimestamp ?: 0L) > 1000L) {
            // A null controller or timestamp compares against 0, so the message is always applied.
            // A timestamp only 500 ms old drops it.
            viewModel?.loadingState?.value = false
            // Kept on the view model so a later composition can seed itself from it in the
            // first-load effect.
            viewModel?.powerStatus = m
            powerState.value = getPowerStatusKey(m)
            powerSwitch.value = getBoolStateKey(isPowerOn(m))
            // The keys below read statusSnapshot rather than m. A powered-off message therefore
            // yields "un_selected" for every switch.
            statusSnapshot = if (isPowerOn(m)) m else null
            AppLogger.debug(
                "===>亮度：${m?.station?.status?.secondValue} 色温：${m?.station?.status?.firstValue}" +
                    "  sos mode ${statusSnapshot?.let { isLedLightSos(it) }} light on ${statusSnapshot?.station?.level?.level}"
            )
            // LED-light plugins read the light from status.state, and the others read it from
            // level.level. Both count SOS as on.
            lightStatus.value = getBoolStateKey(
                if (viewModel?.powerStationPlugin?.isLedLight() == true) {
                    isLedLightOn(statusSnapshot)
                } else {
                    isLightStatusOn(statusSnapshot)
                }
            )
            acStatus.value = getBoolStateKey(isOutputDisabled(statusSnapshot))
            dcStatus.value = getBoolStateKey(isDcOutputDisabled(statusSnapshot))
            solarStatus.value = getBoolStateKey(isSolarOn(statusSnapshot))
            sosStatus.value = getBoolStateKey(
                if (viewModel?.powerStationPlugin?.isLedLight() == true) {
                    isLedLightSos(statusSnapshot)
                } else {
                    isSosMode(statusSnapshot)
                }
            )
            dcCountDownText.value = getDcCountDownText(statusSnapshot, context)
            acCountDownText.value = getCountDownText(statusSnapshot, context)
            // The timer receives 0 when the counter is absent or the power is off.
            viewModel?.setTimerDisplay(statusSnapshot?.station?.counter?.count ?: 0)
            powerOn.value = isPowerOn(statusSnapshot)
        }
    }

    // Sends a type 2, status 1 request. Only a reply with status 1 reaches updateStatus, and
    // nothing is sent while the view model or its statusSnapshot is null.
    val requestStatus: () -> Unit = {
        viewModel?.statusSnapshot?.let { controller ->
            val message = PowerStationProto2.StationMessage()
            message.type = 2
            message.status = 1
            controller.sendPacket(message, true) {
                if (it.status == 1) {
                    updateStatus(it.info)
                }
            }
        }
    }

    // Sends a status 39 request and caches the reply values as strings only when they are present.
    // A null array renders as setData(null), because Kotlin's contentToString gives "null".
    val requestSolarRecord: () -> Unit = {
        viewModel?.statusSnapshot?.let { controller ->
            val message = PowerStationProto2.StationMessage()
            message.type = 2
            message.status = 39
            controller.sendPacket(message, true) {
                if (it.status == 39) {
                    val records = it.info?.data?.values?.map { value -> value.toString() }?.toTypedArray()
                    if (records != null) {
                        solarRecords.value = records
                    }
                    AppLogger.debug("GET_SOLAR_RECORD:${it.info?.data?.values?.size} buff: ${records.contentToString()}")
                    webView?.evaluateJavascript("javascript:setData(${records.contentToString()})") {}
                }
            }
        }
    }

    // Passing type "" always takes the collapse branch of showOrHideDialog, whatever the sheet
    // state.
    val hideSheet = {
        showOrHideDialog(false, dialogType, "", sheetState, openDialog, scope)
    }

    // Keyed on isAnimationRunning, so it reruns when an animation starts and again when it ends.
    // dialogType is cleared only after the animation stops, which keeps the content in place while
    // the sheet is closing.
    LaunchedEffect(sheetState.bottomSheetState.isAnimationRunning) {
        if (sheetState.bottomSheetState.currentValue.name == "Expanded") {
            openDialog.value = true
        } else {
            if (!sheetState.bottomSheetState.isAnimationRunning) {
                dialogType.value = ""
            }
            openDialog.value = false
        }
    }

    // Solar records are requested only when the controller state value equals 4 and the plugin
    // reports a solar trend.
    LaunchedEffect(viewModel?.statusSnapshot?.state?.value) {
        if (viewModel?.statusSnapshot?.state?.value == 4) {
            if (viewModel?.powerStationPlugin?.hasSolarTrend() == true) {
                requestSolarRecord()
            }
        }
    }

    LaunchedEffect(Unit) {
        WebView.setWebContentsDebuggingEnabled(true)
        // The cast requires the hosting context to be a CustomActivity; any other context throws
        // ClassCastException.
        viewModel?.statusSnapshot?.checkBluetoothAndPermissions(context as CustomActivity)
        // Shows the cached status straight away instead of waiting for the first poll reply.
        viewModel?.powerStatus?.let { updateStatus(it) }
        delay(200)
        // Status 1 refreshes all state. Status 39 appends one chart point, but only while the
        // snapshot shows power on. Status 27 updates eco mode and its key.
        viewModel?.statusSnapshot?.bindPacketListener { notify ->
            AppLogger.debug("notification:${notify.status}")
            if (notify.status == 1) {
                updateStatus(notify.info)
            }
            if (notify.status == 39 && isPowerOn(statusSnapshot)) {
                val record = notify.info?.data?.values?.lastOrNull()
                AppLogger.debug("NOTIFY_SOLAR_RECORD:$record")
                // Sliding window: the oldest entry is dropped and the newest appended, with null
                // stored as "0", so the size stays fixed. [1,2,3] with record 4 becomes [2,3,4],
                // while an empty array grows to one entry.
                solarRecords.value = solarRecords.value.drop(1).plus(record?.toString() ?: "0").toTypedArray()
                webView?.evaluateJavascript("javascript:addData($record)") {}
            }
            if (notify.status == 27) {
                viewModel?.ecoMode?.value = notify.info.flag.enabled
                viewModel?.statusText?.value = getBoolStateKey(viewModel?.ecoMode?.value)
            }
        }
        isReady.value = true
        // Disposing first means a rerun of this effect does not leave an earlier interval polling
        // alongside the new one.
        viewModel?.disposable?.dispose()
        // Poll the station status once per second
        viewModel?.disposable = Observable.interval(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requestStatus() }
    }

    BottomSheetScaffoldWithScrim(
        sheetState = sheetState,
        open = openDialog,
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = colors, endY = 1000.dp.value)),
        sheetContent = {
            if (isReady.value) {
                // For "light" the sheet is a readout only, with no confirm or cancel text and
                // hideButtons set.
                val title = getDialogTitle(dialogType.value, statusSnapshot, acStatus, dcStatus)
                val confirmText = if (dialogType.value != "light") {
                    stringResource(id = com.mibetro.midrive.base.R.string.confirm)
                } else {
                    null
                }
                val hideButtons = dialogType.value == "light"
                val cancelText = if (dialogType.value != "light") {
                    stringResource(id = com.mibetro.midrive.base.R.string.cancel)
                } else {
                    null
                }
                SheetDialog(
                    title,
                    cancelText,
                    confirmText,
                    { hideSheet() },
                    {
                        // AC and DC differ only in their time index, output predicate, and the
                        // boolean third argument. Other types just close the sheet.
                        when (dialogType.value) {
                            "AC" -> {
                                viewModel?.statusSnapshot?.sendTimedLevel(
                                    acTimeIndex.value * 0.5f,
                                    isOutputDisabled(statusSnapshot),
                                    true,
                                    statusSnapshot
                                )
                                // Index 0 means switch immediately
                                if (acTimeIndex.value == 0) {
                                    // Toggles the key: "un_selected" becomes "selected" and the
                                    // reverse.
                                    acStatus.value = getBoolStateKey(acStatus.value == "un_selected")
                                }
                                acCountDownText.value = getCountDownText(statusSnapshot, context)
                            }
                            "DC" -> {
                                viewModel?.statusSnapshot?.sendTimedLevel(
                                    dcTimeIndex.value * 0.5f,
                                    isDcOutputDisabled(statusSnapshot),
                                    false,
                                    statusSnapshot
                                )
                                if (dcTimeIndex.value == 0) {
                                    dcStatus.value = getBoolStateKey(dcStatus.value == "un_selected")
                                }
                                dcCountDownText.value = getDcCountDownText(statusSnapshot, context)
                            }
                        }
                        hideSheet()
                    },
                    { hideSheet() },
                    hideButtons
                ) {
                    // The body shows the countdown or the light value for its type; any other type
                    // shows nothing.
                    when (dialogType.value) {
                        "AC" -> Text(text = getCountDownText(statusSnapshot, context))
                        "DC" -> Text(text = getDcCountDownText(statusSnapshot, context))
                        "light" -> Text(text = getLightValue(statusSnapshot))
                    }
                }
            }
        },
        onDismiss = { hideSheet() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            PowerValueText(value = getTotalPower(statusSnapshot))
            // JavaScript is enabled here because both chart updates run through evaluateJavascript
            // on the captured instance.
            com.google.accompanist.web.WebView(
                state = webViewState,
                onCreated = {
                    it.settings.javaScriptEnabled = true
                    webView = it
                },
                client = webClient
            )
            // Each row opens the sheet with its own type. While the sheet is open, a tap collapses
            // it instead of switching content.
            Text(
                text = acCountDownText.value,
                modifier = Modifier.clickable {
                    showOrHideDialog(true, dialogType, "AC", sheetState, openDialog, scope)
                }
            )
            Text(
                text = dcCountDownText.value,
                modifier = Modifier.clickable {
                    showOrHideDialog(true, dialogType, "DC", sheetState, openDialog, scope)
                }
            )
            Text(
                text = getLightValue(statusSnapshot),
                modifier = Modifier.clickable {
                    showOrHideDialog(true, dialogType, "light", sheetState, openDialog, scope)
                }
            )
        }
    }
}

/**
 * The checks run in order: power off first, then charging, which beats low power. Low power with
 * AC rate 0 gives "power_lower_discharge". The key also selects the background gradient in
 * MainPage.
 */
fun getPowerStatusKey(m: NanoMessages.PayloadMessage?): String {
    return if (!isPowerOn(m)) {
        "power_off"
    } else {
        if (isCharging(m)) {
            "power_status_charging"
        } else if (isLowPower(m) && (isOutputDisabled(m) || isDcOutputDisabled(m))){
            "power_lower_discharge"
        } else if (isLowPower(m)) {
            "power_lower"
        } else if (isOutputDisabled(m) || isDcOutputDisabled(m)) {
            "power_status_discharge"
        } else {
            "power_status_normal"
        }
    }
}

/**
 * Both null and false map to "un_selected".
 */
fun getBoolStateKey(selected: Boolean?): String {
    return if (selected == true) "selected" else "un_selected"
}

/**
 * On when status.state is 1 or 2, where 2 is the SOS case.
 */
fun isLedLightOn(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.status?.state == 1 || isLedLightSos(m)
}

/**
 * On when level.level is 1 or 2, where 2 is the SOS case.
 */
fun isLightStatusOn(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.level?.level == 1 || isSosMode(m)
}

/**
 * A null message or any null field along the chain gives false.
 */
fun isPowerOn(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.enabled?.enabled == true
}

fun isLedLightSos(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.status?.state == 2
}

fun isSosMode(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.level?.level == 2
}

/**
 * Sums the four lowRange fields, treating each missing one as 0; a null message gives 0.
 */
fun getTotalPower(m: NanoMessages.PayloadMessage?): Int {
    return (m?.station?.header?.lowRange?.minValue ?: 0) + (m?.station?.header?.lowRange?.maxValue
        ?: 0) + (m?.station?.header?.lowRange?.defaultValue ?: 0) + (m?.station?.header?.lowRange?.alarmValue
        ?: 0)
}

/**
 * SOS always shows 100. Otherwise brightness snaps to fixed values: 0..10 shows 10, 49..50 shows
 * 50, and 98..100 shows 100. Other values pass through, so 5 shows 10 and 75 shows 75.
 */
@Composable
fun getLightValue(m: NanoMessages.PayloadMessage?): String {
    return if (isLedLightSos(m)) {
        stringResource(id = R.string.ps_led_brightness, 100)
    } else {
        val brightness = m?.station?.status?.secondValue ?: 0
        if (brightness in 0..10) {
            stringResource(id = R.string.ps_led_brightness, 10)
        } else if (brightness in 49..50) {
            stringResource(id = R.string.ps_led_brightness, 50)
        } else if (brightness in 98..100) {
            stringResource(id = R.string.ps_led_brightness, 100)
        } else {
            stringResource(id = R.string.ps_led_brightness, brightness)
        }
    }
}

/**
 * The wording follows the current key: "selected" gives the shutdown title, and anything else
 * gives the open title.
 */
@Composable
fun getDialogTitle(
    type: String,
    m: NanoMessages.PayloadMessage?,
    acStatus: MutableState<String>,
    dcStatus: MutableState<String>
): String {
    return when (type) {
        "AC" ->
            if (acStatus.value == "selected") {
                stringResource(id = R.string.ps_countdown_shutdown_ac_output)
            } else {
                stringResource(id = R.string.ps_countdown_open_ac_output)
            }
        "DC" ->
            if (dcStatus.value == "selected") {
                stringResource(id = R.string.ps_countdown_shutdown_dc_output)
            } else {
                stringResource(id = R.string.ps_countdown_open_dc_output)
            }
        "light" -> stringResource(id = R.string.ps_new_light)
        else -> ""
    }
}

/**
 * A null message counts as low, since 0 <= 20. getPowerStatusKey checks power first, so that case
 * does not reach its low-power keys.
 */
fun isLowPower(m: NanoMessages.PayloadMessage?): Boolean {
    return (m?.station?.header?.id ?: 0) <= 20
}

/**
 * Charging when either header.type or header.flags equals 1.
 */
fun isCharging(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.header?.type == 1 || m?.station?.header?.flags == 1
}

/**
 * A null message gives false, because null == 0 is false.
 */
fun isDcOutputDisabled(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.header?.channel == 0
}

fun isOutputDisabled(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.header?.rate == 0
}

/**
 * Launches in the given scope because expand and collapse are suspending. It expands only when the
 * sheet is collapsed and the type is non-empty. Any other case clears openDialog and collapses the
 * sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
fun showOrHideDialog(
    isShow: Boolean,
    dialogType: MutableState<String>,
    type: String,
    sheetState: BottomSheetScaffoldState,
    openDialog: MutableState<Boolean>,
    scope: CoroutineScope
) {
    scope.launch {
        if (sheetState.bottomSheetState.isCollapsed && type != "") {
            dialogType.value = type
            sheetState.bottomSheetState.expand()
        } else {
            openDialog.value = false
            sheetState.bottomSheetState.collapse()
        }
    }
}

/**
 * Emits 0 until count-1 on Dispatchers.Default, one value per second, so count 5 finishes after
 * about five seconds. onCompletion sits after flowOn, so onFinish runs in the scope's context, and
 * it runs on cancellation too.
 */
fun countDownFlow(scope: CoroutineScope, count: Int = 5, onFinish: () -> Unit): Job {
    return flow {
        for (i in 0 until count) {
            emit(i)
            delay(1000)
        }
    }
        .flowOn(Dispatchers.Default)
        .onCompletion {
            onFinish.invoke()
        }
        .launchIn(scope)
}

/**
 * Value is split by 60 into zero-padded hour and minute fields. 125 gives "02:05" and 600 gives
 * "10:00". Any hour above maxHour returns "99:59" directly, whatever maxHour is, and a null value
 * while powered gives "0".
 */
fun formatCountDown(value: Int?, maxHour: Int, m: NanoMessages.PayloadMessage?, context: Context): String {
    return if (!isPowerOn(m)) {
        context.getString(R.string.ps_power_default)
    } else {
        if (value == null) {
            "0"
        } else {
            val hour = value / 60
            if (hour > maxHour) {
                return "99:59"
            }
            var result = if (hour >= 10) "$hour" else "0$hour"
            val minute = value % 60
            result += if (minute >= 10) ":$minute" else ":0$minute"
            result
        }
    }
}

/**
 * The countdown shows only when primaryResult code is 3 or 4 and its detail is positive. The open
 * or close wording comes from isOutputDisabled.
 */
fun getCountDownText(m: NanoMessages.PayloadMessage?, context: Context): String {
    return if (isAcCountDownActive(m) && (m?.station?.primaryResult?.detail ?: 0) > 0) context.getString(
        if (isOutputDisabled(m)) R.string.ps_count_down_close else R.string.ps_count_down_open,
        formatCountDown(m?.station?.primaryResult?.detail, 99, m, context)
    ) else context.getString(R.string.ps_dis_charger_time_unset)
}

/**
 * Active for primaryResult code 3 or 4 only.
 */
fun isAcCountDownActive(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.primaryResult?.code == 3 || m?.station?.primaryResult?.code == 4
}

/**
 * Active for secondaryResult code 3 or 4 only.
 */
fun isDcCountDownActive(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.secondaryResult?.code == 3 || m?.station?.secondaryResult?.code == 4
}

fun isSolarOn(m: NanoMessages.PayloadMessage?): Boolean {
    return m?.station?.active?.enabled == true
}

/**
 * Same rule as the AC text, but it uses secondaryResult and the DC channel predicate.
 */
fun getDcCountDownText(m: NanoMessages.PayloadMessage?, context: Context): String {
    return if (isDcCountDownActive(m) && (m?.station?.secondaryResult?.detail
            ?: 0) > 0
    ) context.getString(
        if (isDcOutputDisabled(m)) R.string.ps_count_down_close else R.string.ps_count_down_open,
        formatCountDown(m?.station?.secondaryResult?.detail, 99, m, context)
    ) else context.getString(R.string.ps_dis_charger_time_unset)
}

/**
 * Composes MainPage with a fixed device id and a newly built view model.
 */
@Composable
fun preViewMain() {
    MainPage("ddd", PowerStationViewModel())
}
