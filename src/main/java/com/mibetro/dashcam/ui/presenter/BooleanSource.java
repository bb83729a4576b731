package com.mibetro.dashcam.ui.presenter;

import io.reactivex.b0_2;

/**
 * Supplies the enabled flag as a b0_2 stream of Boolean values.
 */
public interface BooleanSource {
    b0_2<Boolean> getEnabledSource();
}
