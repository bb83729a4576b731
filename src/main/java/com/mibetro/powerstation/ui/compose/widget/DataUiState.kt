/*
 * Holds a present value as the non-empty case of Option.
 */
package com.mibetro.powerstation.ui.compose.widget

class DataUiState<T>(val data: T) : Option<T>()
