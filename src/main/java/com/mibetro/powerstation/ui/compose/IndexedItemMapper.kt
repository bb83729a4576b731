/*
 * Applies the stored function to the list element at the given numeric index and returns the
 * result.
 */
package com.mibetro.powerstation.ui.compose

class IndexedItemMapper(
    private val function: (Any?) -> Any?,
    private val list: List<Any?>
) : (Any?) -> Any? {
    fun mapItemAt(index: Int) = function(list[index])

    override fun invoke(index: Any?) = mapItemAt((index as Number).toInt())
}
