package com.mibetro.dashcam.ui.presenter;

import io.reactivex.b0_2;

/**
 * Same shape as BooleanSource, under a different method name.
 */
public interface BooleanSupplierSource {
    b0_2<Boolean> getEnabledSupplier();
}
