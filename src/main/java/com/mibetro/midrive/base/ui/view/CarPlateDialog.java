/*
 * Dialog for entering a vehicle plate as a prefix chosen from R.array.plate plus up to seven
 * letters and digits typed below it. initView loads the prefixes and splits any initial plate into
 * prefix and remainder. It also installs a TextWatcher that filters and uppercases input and
 * enables confirm once there are six or more characters. Tapping the prefix swaps the edit row for
 * a grid of prefixes; picking one or pressing a key swaps it back. Confirm dismisses and passes
 * prefix plus text to the PlateCallback.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class CarPlateDialog extends BaseBottomDialog implements View.OnClickListener {

    private TextView plateText;
    private EditText numberEdit;
    private View editContainer;

    private String[] plates;
    private GridView plateGrid;

    private LayoutInflater inflater;

    private int plateIndex;
    /**
     * Read only in initView, so setInitialPlate must be called before the dialog is first shown.
     */
    private String initialPlate;

    private PlateCallback listener;

    public CarPlateDialog(Context context) {
        super(context);
    }

    public void setListener(PlateCallback l) {
        this.listener = l;
    }

    public void setInitialPlate(String initial) {
        initialPlate = initial;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_car_plate_edit;
    }

    @Override
    public void initView(Window window) {
        inflater = LayoutInflater.from(getContext());
        // plates is loaded before findPlate runs, since findPlate searches it.
        plates = getContext().getResources().getStringArray(R.array.plate);

        numberEdit = window.findViewById(R.id.edit);

        plateText = window.findViewById(R.id.car_plate);
        plateText.setOnClickListener(this);

        // When the first character of the initial plate is a known prefix, the rest goes into the
        // edit box with the cursor at its end; otherwise the first prefix is the default.
        String plate = findPlate(initialPlate);
        if (!TextUtils.isEmpty(plate)) {
            plateText.setText(plate);
            numberEdit.setText(initialPlate.substring(1));
            numberEdit.setSelection(numberEdit.getEditableText().length());
        } else {
            plateText.setText(plates[0]);
        }

        window.findViewById(R.id.btn_left).setOnClickListener(this);
        Button confirmButton = window.findViewById(R.id.btn_right);
        confirmButton.setOnClickListener(this);

        numberEdit.addTextChangedListener(new TextWatcher() {
            private String beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length of the old text outside the replaced range; the seven-character cap is
                // counted from this base.
                int currentLength = (beforeText == null ? 0 : beforeText.length()) - before;
                int errorIndex = -1;
                // The text is rebuilt as old prefix, accepted new characters, then old suffix.
                // Example: pasting "c-3456" after "AB12" gives start 4 and base 4. c, 3 and 4 are
                // kept and '-' is skipped, then the cap stops the loop, so the result is "AB12C34"
                // with the cursor at 7.
                StringBuilder builder = new StringBuilder();
                if (start > 0) {
                    builder.append(beforeText.substring(0, start));
                }
                int inputCount = 0;
                for (int i = 0; i < count; i++) {
                    // 数字+字母 最多7位
                    if (currentLength + inputCount < 7) {
                        char c = s.charAt(start + i);
                        if (isAlphanumeric(c)) {
                            builder.append(c);
                            inputCount++;
                            // errorIndex ends as the cursor position right after the last accepted
                            // character, or as start when a character is rejected before any is
                            // accepted.
                            errorIndex = start + inputCount;
                        } else {
                            if (errorIndex < 0) {
                                errorIndex = start;
                            }
                        }
                    } else {
                        if (errorIndex < 0) {
                            errorIndex = start;
                        }
                        break;
                    }
                }

                if (beforeText != null) {
                    if (start + before < beforeText.length()) {
                        builder.append(beforeText.substring(start + before));
                    }
                }
                String currentText = builder.toString().toUpperCase();
                // setText fires this watcher again; the rebuilt text then equals s, so the second
                // pass changes nothing and the recursion stops.
                if (!currentText.equals(s.toString())) {
                    numberEdit.setText(currentText);
                    // A position of 0 leaves the selection wherever setText put it.
                    if (errorIndex > 0) {
                        numberEdit.setSelection(errorIndex);
                    }
                }

                // Confirm stays disabled below six characters, counted after filtering.
                if (numberEdit.length() < 6) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editContainer = window.findViewById(R.id.edit_container);
        plateGrid = window.findViewById(R.id.grid);
        plateGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        plateGrid.setAdapter(new PlateAdapter());
        plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes plates directly because the adapter lists plates in
                // array order.
                plateText.setText(plates[position]);
                hidePlateList();
            }
        });

        showKeyboard(numberEdit);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while numberEdit's window token is still valid.
        hideKeyboard(numberEdit);
        super.dismiss();
    }

    public boolean isAlphanumeric(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9');
    }

    /**
     * Only one-character entries of plates can match, since each is compared with the input's
     * first character alone; null or empty input returns null.
     */
    public String findPlate(String input) {
        if (input != null && input.length() > 0) {
            for (String plate : plates) {
                if (plate.equals(input.substring(0, 1))) {
                    return plate;
                }
            }
        }
        return null;
    }

    /**
     * The grid is set GONE at once, and the edit row becomes visible only when the slide-out
     * animation ends.
     */
    public void hidePlateList() {
        plateGrid.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), com.google.android.material.R.anim.design_bottom_sheet_slide_out);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        plateGrid.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // With no listener set, the confirm button falls through to the last branch and only
        // dismisses. Dismiss happens before the empty check, so an empty number closes the dialog
        // without a callback.
        if (i == R.id.btn_right && listener != null) {
            dismiss();
            if (TextUtils.isEmpty(numberEdit.getText())) {
                return;
            }
            String plate = plateText.getText().toString() + numberEdit.getText().toString();

            listener.onConfirm(plate);
        } else if (i == R.id.car_plate) {
            showPlateList();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the grid is open, any key closes it and is consumed, so Back returns to the edit
        // row instead of closing the dialog.
        if (plateGrid.getVisibility() == View.VISIBLE) {
            hidePlateList();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void showPlateList() {
        plateGrid.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the edit row's space in the layout while the grid is
        // shown.
        editContainer.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), com.google.android.material.R.anim.design_bottom_sheet_slide_in);
        animation.setRepeatCount(0);
        plateGrid.startAnimation(animation);
    }

    public interface PlateCallback {
        void onConfirm(String content);
    }

    /**
     * Keeps only ASCII letters and digits and uppercases them, so " ab-12 " becomes "AB12"; null
     * or empty input gives "".
     */
    public String normalizePlate(String plate) {
        if (TextUtils.isEmpty(plate)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < plate.length(); i++) {
            char c = plate.charAt(i);
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')) {
                builder.append(c);
            }
        }
        return builder.toString().toUpperCase();
    }

    /**
     * Relies on inflater and plates, which are both set in initView before the adapter is
     * attached.
     */
    class PlateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return plates == null ? 0 : plates.length;
        }

        @Override
        public Object getItem(int position) {
            return plates[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as given, and only its label text is replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plate_select, parent, false);
            }
            TextView label = convertView.findViewById(R.id.item);
            label.setText(plates[position]);
            return convertView;
        }
    }
}
