package com.mibetro.dashcam.ui.presenter;

import io.reactivex.Observable;

/**
 * Supplies the enabled flag as a Observable stream of Boolean values.
 */
public interface BooleanSource {
    Observable<Boolean> getEnabledSource();
}
