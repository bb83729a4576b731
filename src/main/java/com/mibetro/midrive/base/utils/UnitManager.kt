/*
 * Keeps the selected distance unit in memory, converts kilometre values into it and builds
 * localized labels and settings-list entries. The selection starts as kilometres and changes only
 * through setCurrentUnit or selectUnitAt, and the conversion and label helpers read it.
 * Conversions start from kilometres and use each unit's factor. The list helpers share one index
 * order, taken from unitOptions.
 */
package com.mibetro.midrive.base.utils

import android.content.Context
import androidx.annotation.StringRes
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 统一处理公制 / 英制的单位换算与显示逻辑。
 */
object UnitManager {

    private var currentUnit: UnitType = UnitType.KILOMETER

    fun toCurrentUnit(kilometers: Double): Double {
        return when (currentUnit) {
            UnitType.KILOMETER -> kilometers
            // Uses the same ratio as MILES.factor, so 10 km gives 6.21371.
            UnitType.MILES -> kilometers * 0.621371
        }
    }

    fun convertToUnit(kilometers: Double, target: UnitType): Double {
        return kilometers * target.factor
    }

    fun convertUnit(value: Double, from: UnitType, to: UnitType): Double {
        // Converting 10 miles to kilometres gives 10 × 1.0 / 0.621371, about 16.09.
        val ratio = to.factor / from.factor
        return value * ratio
    }

    fun getUnitNames(context: Context): List<String> {
        return unitOptions.map { context.getString(it.first) }
    }

    fun getCurrentUnitIndex(): Int {
        return unitOptions.indexOfFirst { it.second == currentUnit }
    }

    /**
     * position must be a valid index into unitOptions; any other value throws.
     */
    fun selectUnitAt(position: Int): UnitType {
        val unit = unitOptions[position].second
        setCurrentUnit(unit)
        return unit
    }

    fun getSystemName(context: Context): String {
        return when (currentUnit) {
            UnitType.KILOMETER -> context.getString(R.string.metric_system)
            UnitType.MILES -> context.getString(R.string.imperial_system)
        }
    }

    fun getCurrentUnit(): UnitType = currentUnit

    fun getUnitLabel(unitId: Int, abbreviate: Boolean = false): String {
        // An unknown unitId falls back to the current unit; abbreviate true picks the speed label,
        // and false picks the distance label.
        return UnitType.findUnitOrDefault(unitId, currentUnit).getLabel(abbreviate)
    }

    fun setCurrentUnit(unit: UnitType) {
        currentUnit = unit
    }

    fun getCurrentUnitLabel(abbreviate: Boolean = false): String = currentUnit.getLabel(abbreviate)

    fun formatDistance(kilometers: Double, abbreviate: Boolean = false): String {
        // Rounds to a whole number first: 12.7 km shown in miles is about 7.89 and prints as "8".
        val convertedValue = String.format(Locale.ENGLISH, "%1d", toCurrentUnit(kilometers).roundToInt())
        return "$convertedValue${getCurrentUnitLabel(abbreviate)}"
    }

    /**
     * 是否为英制单位（例如英里/小时）。
     */
    fun isImperial(): Boolean = currentUnit == UnitType.MILES

    /**
     * 将英里数值转换为公里。
     */
    fun milesToKilometers(miles: Double): Double {
        return miles / UnitType.MILES.factor
    }

    /**
     * The order here sets the positions used by getUnitNames, getCurrentUnitIndex and
     * selectUnitAt, so all three stay aligned.
     */
    private val unitOptions = listOf(
        R.string.metric_and_unit to UnitType.KILOMETER,
        R.string.imperial_and_units to UnitType.MILES
    )


    /**
     * @param id 唯一 ID。
     * @param distanceLabelRes 距离单位展示文本的资源 id。
     * @param speedLabelRes 速度单位展示文本的资源 id。
     * @param factor 每公里对应的当前单位数值，用于换算（基准为公里）。
     */
    enum class UnitType(
        val id: Int,
        @param:StringRes val distanceLabelRes: Int,
        @param:StringRes val speedLabelRes: Int,
        val factor: Double,
    ) {
        // ids must stay unique, because findUnitOrDefault takes the first match.
        KILOMETER(1, R.string.distance_unit_km, R.string.speed_unit_kmh, 1.0),
        MILES(2, R.string.distance_unit_mi, R.string.speed_unit_mph, 0.621371);

        fun getLabel(isSpeed: Boolean): String {
            // Resolves the string against the application context, not a caller's Context.
            return BaseApplication.getAppContext().getString(if (isSpeed) speedLabelRes else distanceLabelRes)
        }

        companion object {

            fun findUnitOrDefault(id: Int, default: UnitType): UnitType {
                return entries.find { it.id == id } ?: default
            }
        }
    }
}
