/*
 * Acts as a one-argument callback that captures six values. When it is called with a String, it
 * passes those values together with that String to MainPageContent.onLedLightClick and returns
 * whatever that call returns.
 */
package com.mibetro.powerstation.ui.compose;

import androidx.compose.material.t_2;
import androidx.compose.runtime.n1_2;

import com.mibetro.powerstation.ui.compose.vm.PowerStationViewModel;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class StateChangeHandler implements Function1 {

    public final n1_2 styleState;

    public final PowerStationViewModel viewModel;

    public final n1_2 focusState;

    public final t_2 sheetState;

    public final CoroutineScope scope;

    public final n1_2 errorState;

    /**
     * Arguments are stored in order; styleState, focusState and errorState are three separate n1_2
     * values and must not be swapped.
     */
    public StateChangeHandler(n1_2 mutableState, PowerStationViewModel powerStationViewModel, n1_2 mutableState2, t_2 modalBottomSheetState, CoroutineScope coroutineScope, n1_2 mutableState3) {
        this.styleState = mutableState;
        this.viewModel = powerStationViewModel;
        this.focusState = mutableState2;
        this.sheetState = modalBottomSheetState;
        this.scope = coroutineScope;
        this.errorState = mutableState3;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {

        // A non-String argument throws ClassCastException here, while null is passed through.
        return MainPageContent.onLedLightClick(this.styleState, this.viewModel, this.focusState, this.sheetState, this.scope, this.errorState, (String) obj);
    }
}
