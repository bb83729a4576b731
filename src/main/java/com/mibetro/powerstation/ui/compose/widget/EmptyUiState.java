/*
 * Represents the Option case with no data as one shared INSTANCE; the private constructor prevents
 * other copies.
 */
package com.mibetro.powerstation.ui.compose.widget;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class EmptyUiState extends Option {

    public static final int $stable = 0;

    @NonNull
    public static final EmptyUiState INSTANCE = new EmptyUiState();

    private EmptyUiState() {
        super(null);
    }
}
