package com.mibetro.midrive.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.core.util.Pair;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog for picking a date and time on the wheels of a DatePickerView. Confirm hands the
 * chosen time and its display text to the listener and closes; cancel only closes.
 */
public class DateTimePickerDialog extends BaseBottomDialog implements View.OnClickListener {

    public interface OnTimeSelectedListener {
        void onTimeSelected(Pair<Date, String> time);
    }

    private OnTimeSelectedListener listener;
    private DatePickerView datePickerView;
    private long time = System.currentTimeMillis();
    private Date selectedDate;
    private String selectedText;

    public DateTimePickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_feedback_time_pick;
    }

    @Override
    public void initView(Window window) {
        window.setGravity(Gravity.BOTTOM);
        datePickerView = window.findViewById(R.id.date);
        datePickerView.setOnSelectCheckListener(new DatePickerView.OnSelectCheckListener() {
            @Override
            public void onDateSelected(Date date) {
                selectedDate = date;
            }

            @Override
            public void onDateFormatted(String formattedDate) {
                selectedText = formattedDate;
            }
        });
        showTime(time);
        window.findViewById(R.id.btn_cancel).setOnClickListener(this);
        window.findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The time the wheels show when the dialog opens.
     */
    public void setTime(long millis) {
        time = millis;
        if (datePickerView != null) {
            showTime(millis);
        }
    }

    /**
     * The wheels report only what the user turns, so the shown time is also the answer until then,
     * in the picker's own display format.
     */
    private void showTime(long millis) {
        datePickerView.setSelectDate(millis);
        selectedDate = new Date(millis);
        selectedText = new SimpleDateFormat(getContext().getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH).format(selectedDate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit && listener != null && selectedDate != null) {
            listener.onTimeSelected(Pair.create(selectedDate, selectedText));
        }
        dismiss();
    }
}
