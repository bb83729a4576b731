/*
 * Draws a value followed by an optional unit in one row, either as two baseline-aligned Texts or
 * as a single annotated string whose unit span is raised as a superscript. The isSuperscript flag
 * chooses the path, and the preview at the end shows the superscript case.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 通用带单位的 Text 组件
 *
 * 支持普通单位和上标单位
 *
 * 示例：
 * ```
 * // 普通单位
 * UnitText(
 *     value = "180",
 *     fontSize = 30.sp,
 *     unit = "W",
 *     unitFontSize = 14.sp
 * )
 *
 * // 上标单位（角度）
 * UnitText(
 *     value = "60",
 *     fontSize = 30.sp,
 *     unit = "°",
 *     unitFontSize = 14.sp,
 *     isSuperscript = true
 * )
 * ```
 *
 * @param value 值
 * @param fontSize 值的字体大小
 * @param unit 单位（如 "W", "V", "°C"）
 * @param unitFontSize 单位的字体大小
 * @param isSuperscript 是否为上标（角度使用上标样式）
 * @param modifier Modifier修饰符
 */
@Composable
fun UnitText(
    value: String,
    fontSize: TextUnit,
    unit: String? = null,
    unitFontSize: TextUnit = 14.sp,
    isSuperscript: Boolean = false,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 值
        if (isSuperscript) {
            // 上标处理
            Text(
                text = buildAnnotatedString {
                    // Only the superscript path sets the value color to black; the other path
                    // keeps the Text default color.
                    withStyle(
                        SpanStyle(color = Color.Black, fontSize = fontSize)
                    ) {
                        append(value)
                    }
                    // BaselineShift(0.8f) lifts the unit above the value's baseline, further than
                    // the 0.5f Superscript preset.
                    withStyle(
                        SpanStyle(
                            fontSize = unitFontSize,
                            baselineShift = BaselineShift(0.8f)
                        )
                    ) {
                        // If unit is null, this styled block appends nothing, so only the value is
                        // shown.
                        if (unit != null) {
                            append(unit)
                        }
                    }
                }
            )
        } else {
            // 普通单位
            Text(
                text = value,
                modifier = Modifier.alignByBaseline(),
                fontSize = fontSize
            )
            
            // 单位
            unit?.let {
                Text(
                    text = it,
                    modifier = Modifier.alignByBaseline(),
                    fontSize = unitFontSize
                )
            }
        }
    }
}

/**
 * Renders "60" at 30.sp with a superscript "°" at the default 14.sp.
 */
@Composable
fun preView() {
    UnitText("60", 30.sp, "°", isSuperscript = true)
}
