/*
 * Reads an Option with a fallback, and builds one lazily from a condition.
 */
package com.mibetro.powerstation.ui.compose.widget

infix fun <T> Option<T>.getOrElse(action: () -> T): T = when (this) {
    is EmptyUiState -> action()
    is DataUiState -> data
}

fun <T> optionWhen(condition: Boolean, action: () -> T): Option<T> =
    if (condition) DataUiState(action()) else EmptyUiState
