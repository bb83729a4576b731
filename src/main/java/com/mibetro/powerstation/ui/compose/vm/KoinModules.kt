package com.mibetro.powerstation.ui.compose.vm

import com.mibetro.powerstation.ui.compose.BlePowerStationController
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin definitions of the power-station pages' view models. SettingViewModel takes (deviceId,
 * controller) and StatisticsVm (deviceId), in that order, from parametersOf.
 */
object KoinModules {
    fun powerStationModules(): List<Module> = listOf(
        module {
            viewModel { PowerStationViewModel() }
            viewModel { params -> SettingViewModel(params.get(), params.getOrNull<BlePowerStationController>()) }
            viewModel { params -> StatisticsVm(params.getOrNull<String>() ?: "") }
        }
    )
}
