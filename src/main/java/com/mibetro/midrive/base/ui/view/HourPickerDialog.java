/*
 * Shows a bottom dialog with one wheel for picking an hour of the day, and reports the wheel value
 * when the confirm button is pressed. Callers set the title, preset time and listener before the
 * dialog builds its views. initView reads title and selectedHour only once. The wheel runs from 1
 * to 24, with 24 standing for midnight, and HourSelectListener receives the value exactly as
 * shown.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class HourPickerDialog extends BaseBottomDialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private NumberPicker hourPicker;

    private Calendar calendar = Calendar.getInstance();

    private Calendar nowCalendar = Calendar.getInstance();

    private String title;

    private int selectedHour;

    private HourSelectListener hourListener;

    public HourPickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Mirrors each wheel change into calendar's hour field, reading the value from the picker
        // itself.
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_hour_layout;
    }

    @Override
    public void initView(Window window) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        if (!TextUtils.isEmpty(title)) {
            ((TextView) (window.findViewById(R.id.title))).setText(title);
        }else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        hourPicker = (NumberPicker) window.findViewById(R.id.hour);
        hourPicker.setFormatter(new NumberPicker.Formatter2() {
            @Override
            public String format(int i) {
                // Each row shows the hour with a minute of zero, using the time_hour_minute string
                // resource.
                return getContext().getString(R.string.time_hour_minute, i, 00);
            }
        });

        nowCalendar.setTime(new Date(System.currentTimeMillis()));
        hourPicker.setMaxValue(24);
        hourPicker.setMinValue(1);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // selectedHour is only set by setTime, which always yields 1 to 24. With no preset, the
        // current hour is used, and midnight (hour 0) becomes 24 to stay inside the wheel's range.
        if (selectedHour > 0) {
            hourPicker.setValue(selectedHour);
        }else {
            int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            hourPicker.setValue(nowHour == 0 ? 24 : nowHour);
        }

        Button btnCancel = (Button) window.findViewById(R.id.btn_left);
        btnCancel.setText(R.string.cancel);
        btnCancel.setOnClickListener(this);

        Button btnOk = (Button) window.findViewById(R.id.btn_right);
        btnOk.setText(R.string.confirm);
        btnOk.setOnClickListener(this);
    }

    public void setTime(long time) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTime(new Date(time));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Maps Calendar's 0 to 23 hours onto the wheel's 1 to 24: a time of 00:30 gives 24, and
        // one of 14:10 gives 14.
        selectedHour = hour == 0 ? 24 : hour;
    }

    public void setHourListener(HourSelectListener hourListener) {
        this.hourListener = hourListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either button closes the dialog, but only the confirm button reports the wheel value,
        // and only when a listener is set.
        dismiss();
        if (id == R.id.btn_right && hourListener != null) {
            hourListener.onHourSelected(hourPicker.getValue());
        }
    }

    public interface HourSelectListener {
        void onHourSelected(int hour);
    }
}
