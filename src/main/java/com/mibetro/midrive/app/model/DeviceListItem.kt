/*
 * Describes a device by its type and module, plus optional details such as category, group, names,
 * BLE and bind flags, channel and overwrite supports. Only type and module count for identity.
 */
package com.mibetro.midrive.app.model

data class DeviceListItem(
    val module: Int,
    val type: Int,
    val category: String? = null,
    val des: String? = null,
    val groupCategory: String? = null,
    val groupName: String? = null,
    val isBle: Int? = null,
    val isFlutterBind: Int? = null,
    var model_name: String? = null,
    var name: String? = null,
    var expandModules: List<Int>? = null,
    val channel: Long? = null,
    val overwriteSupports: List<OverwriteSupport>? = null,
) {
    // 参数顺序：DeviceListItem(type, module)
    constructor(type: Int, module: Int) : this(
        module = module,
        type = type,
        category = null,
        des = null,
        groupCategory = null,
        groupName = null,
        isBle = null,
        isFlutterBind = null,
        model_name = null,
        name = null,
        expandModules = null,
        channel = null,
        overwriteSupports = null
    )

    // 只按 type/module 判等。
    override fun equals(other: Any?): Boolean {
        // Items with equal type and module match even when names, channels or other details
        // differ, so sets and map keys merge them.
        if (other is DeviceListItem) {
            return type == other.type && module == other.module
        }
        return false
    }

    override fun hashCode(): Int {
        var result = module
        // Uses only the two fields equals compares; module 2, type 5 gives 31*2+5 = 67.
        result = 31 * result + type
        return result
    }
}
