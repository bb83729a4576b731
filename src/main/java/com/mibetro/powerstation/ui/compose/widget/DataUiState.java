/*
 * Wraps one value of type T as an Option and exposes it through getData; the value may be null and
 * is fixed at construction.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class DataUiState<T> extends Option<T> {

    public static final int $stable = 0;

    private final T data;

    public DataUiState(T t) {
        super(null);
        this.data = t;
    }

    public final T getData() {
        return this.data;
    }
}
