/*
 * Renders an eco-mode settings screen for a power station inside a bottom-sheet scaffold, with the
 * screen body chosen by the snapshot's state value. State 4 shows the eco switch, a tip, and an
 * optional effective-time row, while 1 shows a connecting spinner and 0 or 3 show a failure page
 * with retry. Opening and closing the sheet always goes through onSwitchChanged, which keeps the
 * openDialog flag and the sheet animation in step. Picking a duration in the sheet stores its
 * zero-based index locally, sends index plus one to setEcoTime, and closes the sheet.
 */
package com.mibetro.powerstation.ui.compose

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mibetro.midrive.base.R as BaseR
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.powerstation.R
import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel
import com.mibetro.powerstation.ui.compose.widget.AppBar
import com.mibetro.powerstation.ui.compose.widget.DialogContent
import com.mibetro.powerstation.ui.compose.widget.ListItem
import com.mibetro.powerstation.ui.compose.widget.StatusPage
import com.mibetro.powerstation.ui.compose.widget.BottomSheetScaffoldWithScrim
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ECOPage(vm: PowerStationViewModel? = null) {
    // The retry button casts this context to CustomActivity, so that click needs the page hosted
    // in such an activity.
    val content: Context = LocalContext.current
    // Shared with the scaffold as its open flag, so it must change together with the sheet's
    // expand or collapse.
    val openDialog = remember { mutableStateOf(false) }
    // Labels for the three durations, rebuilt from resources on every recomposition; index 0, 1
    // and 2 are sent to setEcoTime as 1, 2 and 3.
    val items = listOf(
        "30" + stringResource(BaseR.string.minute),
        "1" + stringResource(BaseR.string.hour),
        "2" + stringResource(BaseR.string.hour)
    )
    // The view model's pageIndex is treated as one-based and shifted to zero-based, and 0 or a
    // missing view model falls back to the first option; for example, pageIndex 3 becomes 2, which
    // selects the two-hour label. Being remembered, it ignores later changes to vm.pageIndex.
    val pageIndex = remember { mutableStateOf(if ((vm?.pageIndex ?: 0) > 0) vm!!.pageIndex - 1 else 0) }
    // Drives the right-hand text of the effective-time row and is set together with pageIndex when
    // a sheet row is clicked.
    val selectedOption = remember { mutableStateOf(pageIndex.value) }
    val scope = rememberCoroutineScope()
    val state = rememberBottomSheetScaffoldState()

    // Sets the flag before starting the animation, so the scaffold already sees the new open value
    // while the sheet moves.
    val onSwitchChanged: (Boolean) -> Unit = {
        openDialog.value = it
        scope.launch {
            // expand and collapse are suspending animations, so they run in the remembered
            // coroutine scope rather than inside the click callback itself.
            if (it) state.bottomSheetState.expand() else state.bottomSheetState.collapse()
        }
    }

    // Dismissing the sheet routes through onSwitchChanged(false), so the flag and sheet state
    // cannot drift apart. The confirm action is empty, so selection happens only by tapping a row.
    BottomSheetScaffoldWithScrim(
        sheetState = state,
        open = openDialog,
        sheetContent = {
            DialogContent(
                stringResource(R.string.ps_eco_effective_time),
                stringResource(BaseR.string.cancel),
                onCancel = {
                    onSwitchChanged(false)
                },
                onConfirm = {
                },
                content = {
                   LazyColumn(modifier = Modifier.padding(top = 20.dp)) {
                       // Rows are keyed by index, which is stable because the list always has
                       // three entries. A row click updates both indices, sends the one-based time
                       // to the snapshot, and closes the sheet.
                       items(items.size, key = { it }) { index ->
                           Row(
                               modifier = Modifier
                                   .clickable(
                                       interactionSource = MutableInteractionSource(),
                                       indication = @Suppress("DEPRECATION_ERROR") rememberRipple(),
                                       onClick = {
                                           pageIndex.value = index
                                           selectedOption.value = pageIndex.value
                                           vm?.statusSnapshot?.setEcoTime(pageIndex.value + 1)
                                           onSwitchChanged(false)
                                       })
                                   .fillMaxWidth()
                                   .height(54.dp)
                                   .padding(horizontal = 24.dp),
                               horizontalArrangement = Arrangement.SpaceBetween
                           ) {
                               // Row changes icons when selected
                               Text(
                                   text = items[index],
                                   modifier = Modifier.align(Alignment.CenterVertically),
                                   fontSize = 16.sp
                               )
                               // Only the row matching pageIndex shows the tick, so it moves as
                               // soon as another row is tapped.
                               if (pageIndex.value == index) {
                                   Image(
                                       painter = painterResource(BaseR.drawable.base_ic_select_tick),
                                       contentDescription = "",
                                       modifier = Modifier.align(Alignment.CenterVertically)
                                   )
                               }
                           }
                       }

                    }
                }
            )
        },
        onDismiss = {
            onSwitchChanged(false)
        }
    ) {
        // The app bar is always shown; only the content under it depends on the connection state.
        Column(modifier = Modifier.background(Color.White).fillMaxSize()) {
            AppBar(
                title = stringResource(R.string.ps_power_eco_mode),
                backAction = { vm?.navController?.popBackStack() })

            // Any other value, including null when no view model is passed, leaves the area under
            // the app bar empty. This is also why the non-null assertions in the 4 and 0, 3
            // branches cannot fail.
            when (vm?.statusSnapshot?.state?.value) {
                4 -> {
                    val status = vm!!.statusText
                    // The switch reads the current statusText rather than the toggle's argument:
                    // if it is "selected", eco mode is sent as false, otherwise as true, both to
                    // the snapshot and to ecoMode.
                    ListItem(
                        emptyMap(),
                        stringResource(R.string.ps_power_eco_mode),
                        showSwitch = true,
                        imageState = status,
                        switchCheckColor = colorResource(id = BaseR.color.colorAccent),
                        onCheckChange = {
                            vm.statusSnapshot?.setEcoMode(vm.statusText.value != "selected")
                            vm.ecoMode?.value = vm.statusText.value != "selected"
                        }
                    )
                    Text(
                        stringResource(R.string.ps_eco_mode_tips),
                        color = colorResource(id = BaseR.color.black_40_transparent),
                        fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )
                    // The effective-time row appears only when a plugin is present and reports
                    // that it has an eco time.
                    vm.powerStationPlugin?.let {
                        if (it.hasEcoTime()) {
                            // Both a tap on the whole row and a tap on its right-hand text open
                            // the duration sheet.
                            ListItem(
                                emptyMap(),
                                stringResource(R.string.ps_eco_effective_time),
                                modifier = Modifier.padding(top = 16.dp),
                                rightText = items[selectedOption.value],
                                onClick = {
                                    onSwitchChanged(true)
                                },
                                onRightClick = {
                                    onSwitchChanged(true)
                                }
                            )
                        }
                    }
                }
                1 -> {
                    StatusPage(
                        text = stringResource(R.string.ps_connecting),
                        subText = stringResource(R.string.ps_confirm_device_area),
                        spinning = true
                    )
                }
                // States 0 and 3 share the failure page; retry asks the snapshot to recheck
                // Bluetooth and permissions through the hosting activity.
                0, 3 -> {
                    StatusPage(
                        text = stringResource(R.string.ps_guide_bind_connect_fail),
                        subText = stringResource(R.string.ps_confirm_device_area),
                        spinning = false,
                        iconRes = R.mipmap.ps_ic_status_warn,
                        buttonText = stringResource(R.string.ps_guide_connect_retry),
                        onButtonClick = {
                            vm!!.statusSnapshot?.checkBluetoothAndPermissions(content as CustomActivity)
                        }
                    )
                }
                else -> {}
            }
        }
    }

}

/**
 * Called with no view model, so the state is null and the preview shows only the app bar.
 */
@Preview
@Composable
fun previewECO() {
    ECOPage()
}
