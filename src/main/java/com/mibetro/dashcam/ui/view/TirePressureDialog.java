/*
 * Shows a bottom dialog with a NumberPicker configured from range, displayed values, formatter,
 * title and starting value. These are stored by setters and applied in initView. Picker values 24,
 * 28 and 29 show a recommendation label from string resources, and all other values clear it. The
 * same mapping runs at start and on every value change. Cancel only dismisses. Confirm dismisses
 * and then passes the picker's current value to the confirm listener.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

public class TirePressureDialog extends BaseBottomDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {
    /**
     * Starting value only; picker changes are not written back here.
     */
    private int currentValue;
    private String titleText;
    private String[] displayedValues;
    private int maxValue;
    private int minValue;
    private ValueFormatter formatter;
    private NumberPicker picker;
    private OnConfirmListener confirmListener;

    public TirePressureDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tire_pressure_dialog_picker;
    }

    @Override
    public void initView(Window window) {
        // An empty title hides the title view.
        if (!TextUtils.isEmpty(titleText)) {
            ((TextView) window.findViewById(R.id.title)).setText(titleText);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        picker = (NumberPicker) window.findViewById(R.id.content);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        // Picks the label for the starting value with the same mapping as onValueChange, so the
        // label matches before any scroll.
        if (currentValue == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (currentValue == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        } else if (currentValue == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        // Max is set before min, then the value, then the displayed values.
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(currentValue);
        picker.setDisplayedValues(displayedValues);
        picker.setOnValueChangedListener(this);
        // Blocks focus on the picker's children, so none of them can take keyboard focus.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        Button leftBtn = (Button) window.findViewById(R.id.btn_left);
        leftBtn.setText(com.mibetro.midrive.base.R.string.cancel);
        leftBtn.setOnClickListener(this);

        Button rightBtn = (Button) window.findViewById(R.id.btn_right);
        rightBtn.setText(com.mibetro.midrive.base.R.string.confirm);
        rightBtn.setOnClickListener(this);
    }

    public interface ValueFormatter extends NumberPicker.Formatter2 {
    }

    public void setCurrentValue(int value) {
        currentValue = value;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }

    public interface OnConfirmListener {
        void onConfirmed(int value);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses for any click. Only the right button then reads the picker, after dismissal,
        // and reports the value.
        dismiss();
        if (id == R.id.btn_right) {
            if (confirmListener != null)
                confirmListener.onConfirmed(picker.getValue());
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (newVal == 24) {
            picker.setLabel(getContext().getString(R.string.dc_cars_to_recommend));
        } else if (newVal == 28) {
            picker.setLabel(getContext().getString(R.string.dc_pickup_truck_recommendation));
        } else if (newVal == 29) {
            picker.setLabel(getContext().getString(R.string.dc_commercial_vehicle_recommendation));
        } else {
            picker.setLabel("");
        }
        // Sets the picker to newVal again after the label is updated.
        picker.setValue(newVal);
    }
}
