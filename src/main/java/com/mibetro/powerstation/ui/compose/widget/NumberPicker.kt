/*
 * Wraps a View-based picker in Compose: the factory builds the picker once with its range,
 * formatter and starting value taken from position, and each value change the listener reports is
 * written back into that same MutableState, so position serves both as the initial value and as
 * the output.
 */
package com.mibetro.powerstation.ui.compose.widget

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import com.mibetro.midrive.base.ui.widget.NumberPicker

/**
 * Description: NumberPicker
 */
@Composable
fun NumberPicker(
    modifier: Modifier = Modifier,
    format: (Int) -> String,
    min: Int = 0,
    max: Int = 24,
    position:MutableState<Int>
) {
    // AndroidView runs the factory only once and no update block is given, so later changes to
    // min, max, format or a different position state are not pushed into the picker already
    // created.
    AndroidView(
        modifier = modifier.fillMaxWidth(),
        factory = { context ->  createPicker(
            max = max,
            min = min,
            context = context,
            format = format,
            position = position
        ) }
    )
}

private fun createPicker(
    max: Int, min: Int, context: Context,
    format: (Int) -> String,
    position:MutableState<Int>): NumberPicker {
    val picker = NumberPicker(context)
    picker.maxValue = max
    picker.minValue = min
    picker.setFormatter(NumberPicker.Formatter2 { format(it) })
    picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
    ViewCompat.setNestedScrollingEnabled(picker, true)
    picker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, _, pos ->
        onPickerValueChanged(
            position,
            picker,
            pos
        )
    })
    // Read from position only here, after the range and listener are set; with the defaults 0..24,
    // a position of 5 starts the picker on the entry format(5) produces.
    picker.value = position.value
    return picker
}

private fun onPickerValueChanged(
    position: MutableState<Int>,
    picker: NumberPicker,
    newVal: Int,
) {
    position.value = newVal
}
