/*
 * Shows one power station, picked by the deviceId extra, as a Compose screen with three navigation
 * routes. onCreate starts Koin with the power station modules and builds both view models. It
 * loads the stored device record and wires a BLE controller whose device-info messages are routed
 * by status code into PowerStationViewModel or SettingViewModel. Both view models share that
 * controller and one NavController, so the pages and back handling work on a single navigation
 * stack. onDestroy undoes the setup: listeners are removed, Koin is stopped, listening ends, the
 * subscription is disposed and animated icons are recycled.
 */
package com.mibetro.powerstation.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.helper.PowerStationHelper
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.PowerStationPlugin
import com.mibetro.powerstation.manager.DeviceDbManager
import com.mibetro.powerstation.model.DBDevice
import com.mibetro.powerstation.protobuf.nano.PowerStationProto2.StationMessage
import com.mibetro.powerstation.ui.compose.BlePowerStationController
import com.mibetro.powerstation.ui.compose.MainPage
import com.mibetro.powerstation.ui.compose.ECOPage
import com.mibetro.powerstation.ui.compose.SettingPage
import com.mibetro.powerstation.ui.compose.getDeviceInfo
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.mibetro.powerstation.ui.compose.vm.SettingViewModel
import com.linecorp.apng.ApngDrawable
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import com.mibetro.powerstation.ui.compose.vm.KoinModules

class PowerStationMainActivity : BaseProjectActivity() {

    /**
     * Stays null when deviceId is blank or the database returns nothing for it, and getDeviceName
     * then returns null.
     */
    var device: DBDevice? = null
    var deviceId: String = ""
    var viewModel: PowerStationViewModel? = null
    lateinit var settingViewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Koin is started globally here and stopped in onDestroy; the getViewModel calls below
        // resolve from these modules, so this must run first.
        startKoin {
            configureKoin(this)
        }
        viewModel = getViewModel<PowerStationViewModel>()
        val dbDeviceManager = DeviceDbManager.getInstance(this@PowerStationMainActivity)
        // A deviceId in the saved state takes precedence over the launch intent's extra.
        deviceId = savedInstanceState?.getString("deviceId") ?: intent.getStringExtra("deviceId").toString()
        if (deviceId.isNotBlank()) {
            device = dbDeviceManager.getDevice(deviceId)
        }
        val blePowerStationController = BlePowerStationController(deviceId)
        // Icons decode in a coroutine, so iconMap keeps its previous value until decoding
        // finishes.
        viewModel?.viewModelScope?.launch {
            viewModel?.iconMap = viewModel?.decodeIcons(this@PowerStationMainActivity)
        }
        // The setting view model receives this device id and the same controller that the
        // connection callback below uses.
        settingViewModel = getViewModel {
            parametersOf(deviceId, blePowerStationController)
        }
        // Replies are handled only after the controller reports a connection, and each status code
        // feeds a different field or setter on one of the two view models.
        blePowerStationController.onConnectedCallback = {
            blePowerStationController.getDeviceInfo { message: StationMessage ->
                // 根据设备上报的消息类型分发处理
                when (message.status) {
                    // Status 1 stores the whole status message and clears the loading flag the
                    // pages read.
                    1 -> {
                        viewModel?.powerStatus = message.info
                        viewModel?.loadingState?.value = false
                    }
                    2 -> viewModel?.saveFirmwareVersion(message.info?.deviceInfo, deviceId)
                    25 -> settingViewModel.setBackLight(message.info.counter.count)
                    27 -> viewModel?.ecoMode?.value = message.info.flag.enabled
                    29 -> settingViewModel.applyAcSetting(message.info.request)
                    // The report uses the argument of the first command with code 6 and of the
                    // first with code 8, substituting 0 when no code 8 entry exists; nothing is
                    // reported without a code 6 entry.
                    32 -> viewModel?.viewModelScope?.launch {
                        val firstItem = message.info.commands.commands.firstOrNull { it.command == 6 }
                        val secondItem = message.info.commands.commands.firstOrNull { it.command == 8 }
                        val secondValue = secondItem?.argument ?: 0
                        if (firstItem != null) {
                            viewModel?.reportStatistics(
                                this@PowerStationMainActivity,
                                deviceId,
                                firstItem.argument,
                                secondValue
                            )
                        }
                    }
                    34 -> settingViewModel.setAutoCloseLcd(message.info.type.type)
                }
            }
        }
        val composeView = ComposeView(this)
        // These assignments run inside composition, so they repeat whenever this block recomposes.
        composeView.setContent {
            val navController = rememberNavController()
            viewModel?.navController = navController
            settingViewModel.navController = navController
            viewModel?.deviceTitle = getDeviceName()
            val powerStationPlugin = PowerStationHelper.getPluginForDevice(this, deviceId)
            if (powerStationPlugin != null) {
                // Only set when a plugin is found for this device; the cast assumes it is a
                // PowerStationPlugin.
                viewModel?.powerStationPlugin = powerStationPlugin as PowerStationPlugin
            }
            viewModel?.statusSnapshot = blePowerStationController
            // Home is the start destination, so a pop from ECO or setting returns there, while a
            // pop from Home returns false and lets the default back handling run.
            NavHost(navController = navController, startDestination = "Home") {
                composable("Home") {
                    MainPage(deviceId, viewModel)
                }
                composable("ECO") {
                    ECOPage(viewModel)
                }
                composable("setting") {
                    SettingPage(settingViewModel)
                }
            }
        }
        setSuperContentView(composeView)
    }

    override fun onBackPressedSupport() {
        // Only an explicit false from popBackStack() falls through to the default handling. A null view
        // model or nav controller makes the comparison false, so the press is consumed.
        if (false == viewModel?.navController?.popBackStack()) {
            super.onBackPressedSupport()
        }
    }

    /**
     * 动态注册模块
     * */
    private fun configureKoin(it: KoinApplication) {
        it.modules(KoinModules.powerStationModules())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are detached from the BLE device before Koin is stopped.
        viewModel?.statusSnapshot?.bleDevice?.removeAllListeners()
        stopKoin()
        viewModel?.statusSnapshot?.stopListening()
        viewModel?.disposable?.dispose()
        // Only APNG drawables are recycled; other icon types are left as they are.
        viewModel?.iconMap?.values?.forEach {
            if (it is ApngDrawable) {
                it.recycle()
            }
        }
    }

    /**
     * 获取设备名称：优先使用昵称，否则使用插件名加蓝牙地址末四位
     * */
    fun getDeviceName(): String? {
        // A non-empty nickname is returned before any MAC-based name is built.
        if (null != device?.nickName && device?.nickName!!.isNotEmpty()) {
            return device?.nickName
        }
        val mac = device?.btMac
        if (null != mac) {
            // Joins the two characters at length-5 and length-4 with the last two, so
            // "AA:BB:CC:DD:EE:FF" gives "EEFF"; a MAC shorter than five characters makes substring
            // throw.
            val shortMac = mac.substring(mac.length - 5, mac.length - 3) +
                    mac.substring(mac.length - 2)
            return PowerStationHelper.getPluginForDevice(this, deviceId)?.pluginName + "-" + shortMac
        }
        return null
    }

    companion object {
        @JvmStatic
        fun start(
            context: Context,
            deviceId: String?
        ) {
            val intent = Intent(context, PowerStationMainActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A null deviceId is still put as the extra.
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }
}
