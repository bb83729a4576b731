/*
 * Builds a dialog in code: a title line, a radio group with one button per item, and cancel and OK
 * buttons in a row. setItems fills the group and seeds the selection. The group's listener then
 * keeps selectedPosition equal to the checked button's id, which is its list index, so
 * getSelectedPosition returns an index into the last list given.
 */
package com.mibetro.tirepressure.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lets the user pick one of the listed wheels to swap a sensor with; the cancel and confirm
 * listeners are the caller's, which reads getSelectedPosition() on confirm.
 */
public class ExchangeSelectDialog extends Dialog {
    private final TextView titleView;
    private final RadioGroup group;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * This starts at 0 before any setItems call. Afterwards it holds the passed selected value,
     * even an out-of-range one, until the user checks a button.
     */
    private int selectedPosition;

    public ExchangeSelectDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        group = new RadioGroup(context);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(titleView);
        root.addView(group);
        root.addView(buttons);
        setContentView(root);
        group.setOnCheckedChangeListener((g, checkedId) -> selectedPosition = checkedId);
    }

    /**
     * Super is not called, so the text goes only into the in-layout TextView and the dialog's
     * window title is not set.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setItems(List<String> items, int selected) {
        group.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // The id equals the index. For items ["LF", "RR"], the second button gets id 1, and
            // checking it makes getSelectedPosition() return 1.
            button.setId(i);
            button.setText(items.get(i));
            group.addView(button);
        }
        // The value is stored even when out of range. For example, selected -1 checks no button,
        // and getSelectedPosition() returns -1 until the user picks one.
        selectedPosition = selected;
        // This range check keeps check() to buttons that exist. For 3 items, selected 3 is stored
        // but nothing is checked.
        if (selected >= 0 && selected < items.size()) {
            group.check(selected);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
