/*
 * Shows a bottom dialog with a number wheel for picking an integer, plus a floating text label
 * placed beside the selected number. The setters store title, subtitle, range, default value and
 * formatter, and initView applies them when it builds the views, so they must be set before that.
 * The touch listener and the value-change callback share the touching flag: while a finger is on
 * the wheel the label is hidden, and when the touch ends the label is reformatted and repositioned
 * after layout. Either button dismisses the dialog; only confirm reports the wheel's value to
 * OnConfirmListener.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.widget.NumberPicker;
import com.mibetro.midrive.base.utils.SystemUtils;

public class SensitivityPickerDialog extends BaseBottomDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private String title;
    private String subTitle;

    /**
     * Defaults used when the setters are not called: the wheel runs from 1 to 100 and starts at
     * 50.
     */
    private int defaultValue = 50;
    private int minValue = 1;
    private int maxValue = 100;

    private OnConfirmListener confirmListener;
    private LabelFormatter labelFormatter;
    private NumberPicker picker;
    private TextView labelView;

    /**
     * Measures the selected number as if drawn at 24 sp so that the label can be placed beside it;
     * initView sets its size.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by onPickerTouch and read by onValueChange.
     */
    private boolean touching = false;

    public SensitivityPickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_custom_sensitivity_picker;
    }

    @Override
    public void initView(Window view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        // An empty or null title hides the view instead of leaving a blank row; the subtitle below
        // follows the same rule.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        TextView subTitleTextView = (TextView) view.findViewById(R.id.sub_title);
        if (TextUtils.isEmpty(subTitle)) {
            subTitleTextView.setVisibility(View.GONE);
        } else {
            subTitleTextView.setVisibility(View.VISIBLE);
            subTitleTextView.setText(subTitle);
        }

        picker = (NumberPicker) view.findViewById(R.id.content);
        labelView = (TextView) view.findViewById(R.id.picker_label);

        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(defaultValue);
        disableWrapping();
        picker.setOnValueChangedListener(this);
        picker.setOnTouchListener(this::onPickerTouch);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        textPaint.setTextSize(spToPx(24f));
        // Shown once for the default value; after that, onValueChange and the end of a touch keep
        // it current.
        updateLabel(defaultValue);

        Button btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnLeft.setText(com.mibetro.midrive.base.R.string.cancel);
        btnLeft.setOnClickListener(this);

        Button btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setText(com.mibetro.midrive.base.R.string.confirm);
        btnRight.setOnClickListener(this);
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissal comes before reporting, so both buttons close the dialog; the null check
        // covers a click that arrives before initView.
        dismiss();
        if (id == R.id.btn_right) {
            if (confirmListener != null && picker != null) {
                confirmListener.onConfirm(picker.getValue());
            }
        }
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public interface OnConfirmListener {
        void onConfirm(int value);
    }

    private void disableWrapping() {
        if (picker == null) {
            return;
        }
        picker.setWrapSelectorWheel(false);
    }

    // The label is hidden while the wheel is being dragged and shown again once the touch ends.
    private boolean onPickerTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                hideLabel();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                onTouchEnded();
                break;
            default:
                break;
        }
        // Returning false leaves the event to the picker, so scrolling still works.
        return false;
    }

    private void onTouchEnded() {
        if (picker == null) {
            return;
        }
        updateLabel(picker.getValue());
    }

    private void updateLabel(int value) {
        if (picker == null || labelView == null) {
            return;
        }
        // With no formatter, or a formatter that returns null or an empty string, the label is
        // hidden.
        String label = labelFormatter != null ? labelFormatter.format(value) : "";
        picker.setLabel("");
        if (TextUtils.isEmpty(label)) {
            hideLabel();
            return;
        }
        labelView.setVisibility(View.VISIBLE);
        labelView.setText(label);
        // Posted so that positioning runs after layout, when the picker's width and position are
        // known.
        picker.post(this::positionLabel);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        picker.setValue(newVal);
        if (touching) {
            hideLabel();
        } else {
            updateLabel(newVal);
        }
    }

    public interface LabelFormatter {
        @Nullable
        String format(int value);
    }

    private void hideLabel() {
        if (labelView != null) {
            labelView.setVisibility(View.GONE);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics());
    }

    // Places the label right beside the selected number, on its left side for right-to-left layouts.
    private void positionLabel() {
        if (picker == null || labelView == null || labelView.getVisibility() != View.VISIBLE) {
            return;
        }
        String valueText = String.valueOf(picker.getValue());
        float valueWidth = textPaint.measureText(valueText);
        float pickerCenterX = picker.getX() + picker.getWidth() / 2f;
        String labelText = labelView.getText().toString();
        float labelWidth = labelView.getPaint().measureText(labelText);
        // Example: a picker at x 0 with width 300 has its centre at 150. A value measured 30 px
        // wide puts a left-to-right label at 165, and a right-to-left label of width 40 at 150 −
        // 15 − 40 = 95.
        float labelX = SystemUtils.isRtl()
                ? pickerCenterX - valueWidth / 2f - labelWidth
                : pickerCenterX + valueWidth / 2f;
        labelView.setX(labelX);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The label's top sits where a 24 sp line centred vertically in the picker would start,
        // lowered by 5 dp.
        float labelY = picker.getY() + picker.getHeight() / 2f - textHeight / 2f;
        labelView.setTranslationY(0f);
        labelView.setY(labelY + dpToPx(5f));
    }
}
