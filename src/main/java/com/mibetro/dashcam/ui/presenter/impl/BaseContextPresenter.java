/*
 * Abstract presenter base that holds its Context through a WeakReference; subclasses must handle
 * get() returning null.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;

import com.mibetro.dashcam.ui.presenter.BooleanSource;

import java.lang.ref.WeakReference;

public abstract class BaseContextPresenter implements BooleanSource {
    WeakReference<Context> context;

    public BaseContextPresenter(Context context) {
        this.context = new WeakReference<>(context);
    }
}
