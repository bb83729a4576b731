/*
 * Turns numeric text or floats into display strings with at most one decimal, and fills @name
 * placeholders in resource strings. Null, blank, unparsable or non-positive numbers give null.
 * Floats go through their toString form into formatNumericString, and both resource helpers fetch
 * the template and pass it to replacePlaceholders.
 */
package com.mibetro.midrive.base.utils

import android.content.Context
import androidx.annotation.StringRes
import com.mibetro.midrive.base.BaseApplication
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.round

private val PLACEHOLDER_PATTERN = Regex("@([A-Za-z0-9_]+)")

// 正的非0浮点数才会返回 有效数字一位（不足一位停止处理）
fun Float?.formatFloat() = formatPositiveFloat(true)

/**
 * Zero and negatives give null whatever the flag; positiveOnly only chooses between rounding and
 * truncation further down.
 */
fun Float?.formatPositiveFloat(positiveOnly: Boolean): String? {
    if (this == null) {
        return null
    }
    if (this <= 0f) {
        return null
    }
    return this.toString().formatNumericString(positiveOnly)
}

fun String?.formatString(): String? {
    return this.formatNumericString(positiveOnly = true)
}

// positiveOnly 为 true 时按 %.1f 四舍五入，否则向下截取一位小数
fun String?.formatNumericString(positiveOnly: Boolean = true): String? {
    if (this == null) {
        return null
    }

    val raw = this.trim()
    if (raw.isEmpty()) {
        return null
    }

    val value = raw.toDoubleOrNull() ?: return null
    if (value <= 0) {
        return null
    }

    // Whole values such as "5.0" skip decimal handling and print as "5".
    val isIntegerValue = abs(value - round(value)) < 1e-9
    val hasDecimalPart = raw.contains('.') && !isIntegerValue

    return if (!hasDecimalPart) {
        round(value).toLong().toString()
    } else {
        // With positiveOnly true, "2.46" becomes 2.5, and with false it becomes 2.4; "3.96" rounds
        // to 4.0 and then prints as "4" below.
        val oneDecimal = if (raw.substringAfter('.').length == 1) value else {
            if (positiveOnly) {
                String.format(Locale.US, "%.1f", value).toDouble()
            } else {
                floor(value * 10) / 10.0
            }
        }

        if (abs(oneDecimal - round(oneDecimal)) < 1e-9) {
            round(oneDecimal).toLong().toString()
        } else {
            String.format(Locale.US, "%.1f", oneDecimal).trimEnd('0').trimEnd('.')
        }
    }
}

fun formatAppString(@StringRes resId: Int, map: Map<String, Any?>): String {
    return BaseApplication.getAppContext().getString(resId).replacePlaceholders(map)
}

fun Context.formatContextString(
    @StringRes resId: Int,
    replacements: Map<String, Any?>,
): String {
    return getString(resId).replacePlaceholders(replacements)
}

fun String.replacePlaceholders(
    replacements: Map<String, Any?>,
): String {
    // With an empty map the text comes back untouched, so its placeholders stay instead of being
    // blanked.
    if (this.isEmpty() || replacements.isEmpty()) {
        return this
    }

    // Keys may be given with or without "@"; if both forms are present, the later entry wins.
    val normalizedReplacements = replacements.mapKeys { (key, _) ->
        key.removePrefix("@")
    }

    return PLACEHOLDER_PATTERN.replace(this) { matchResult ->
        val key = matchResult.groupValues[1]
        // Missing keys and null values both become an empty string, so "Hi @name" with no name
        // gives "Hi ".
        normalizedReplacements[key]?.toString()
            ?: ""
    }
}
