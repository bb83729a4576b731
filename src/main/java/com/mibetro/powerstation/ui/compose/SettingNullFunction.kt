/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.mibetro.powerstation.ui.compose

object SettingNullFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
