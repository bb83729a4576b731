/*
 * Covariant sealed base for the DataUiState and EmptyUiState cases of an optional value.
 */
package com.mibetro.powerstation.ui.compose.widget

sealed class Option<out T>
