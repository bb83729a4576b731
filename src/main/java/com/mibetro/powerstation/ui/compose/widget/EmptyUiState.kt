/*
 * Shared empty case of Option; as Option<Nothing> it fits any Option<T>.
 */
package com.mibetro.powerstation.ui.compose.widget

object EmptyUiState : Option<Nothing>()
