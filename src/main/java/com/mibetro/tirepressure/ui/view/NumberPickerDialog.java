package com.mibetro.tirepressure.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

/**
 * Asks for a whole number between a minimum and a maximum; each value is shown through the
 * formatter, and the chosen one goes to the listener when the user confirms.
 */
public class NumberPickerDialog {

    public interface ValueFormatter {
        String format(int value);
    }

    public interface OnValueSelectedListener {
        void onValueSelected(int value);
    }

    private final Context context;
    private final NumberPicker picker;
    private CharSequence title;
    private OnValueSelectedListener listener;

    public NumberPickerDialog(Context context) {
        this.context = context;
        picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMinValue(int value) {
        picker.setMinValue(value);
    }

    public void setMaxValue(int value) {
        picker.setMaxValue(value);
    }

    public void setCurrentValue(int value) {
        picker.setValue(value);
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public void setValueFormatter(final ValueFormatter formatter) {
        picker.setFormatter(formatter == null ? null : formatter::format);
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onValueSelected(picker.getValue());
                    }
                })
                .show();
    }
}
