/*
 * Exposes an enabled flag as an RxJava Observable of Boolean values.
 */
package com.mibetro.dashcam.ui.presenter;

import io.reactivex.Observable;

public interface BooleanSupplierSource {
    Observable<Boolean> getEnabledSupplier();
}
