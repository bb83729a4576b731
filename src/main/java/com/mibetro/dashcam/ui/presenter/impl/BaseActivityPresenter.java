/*
 * Abstract presenter base that holds the device activity through a WeakReference, so subclasses
 * must handle get() returning null.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.presenter.BooleanSupplierSource;

import java.lang.ref.WeakReference;

public abstract class BaseActivityPresenter implements BooleanSupplierSource {
    WeakReference<BaseDeviceActivity> activity;

    public BaseActivityPresenter(BaseDeviceActivity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
