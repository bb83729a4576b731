/*
 * Collects a new vehicle's series name, plate, mileage and purchase date in a four-row list and
 * submits them to the server. Tapping a row reaches ItemViewHolder.onClick, which opens a dialog
 * whose callback writes one activity field, asks the adapter to rebind that row, then calls
 * updateCompleteButton. bindValue renders every row from those same shared fields, so a field and
 * its row stay in step. The complete button stays disabled until a series name exists, and
 * submitVehicle sends the fields through MiDriveApi and returns the new record id to the caller on
 * success.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.retrofit.ApiResultObserver;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.ui.view.CarPlateDialog;
import com.mibetro.midrive.base.ui.view.DateInputDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddVehicleActivity extends BaseActivity {

    /**
     * Row count and row positions; the row constants must stay within 0 to ITEM_COUNT - 1 because
     * bindValue and onClick switch directly on the adapter position.
     */
    public static final int ITEM_COUNT = 4;
    public static final int ITEM_SERIES = 0;
    public static final int ITEM_PLATE = 1;
    /**
     * Holds the same value as ITEM_PLATE and is the position rebound after a plate is confirmed.
     */
    public static final int ITEM_PLATE_INDEX = 1;
    public static final int ITEM_MILEAGE = 2;
    public static final int ITEM_BUY_TIME = 3;

    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private View completeButton;
    /**
     * plate, carName and buyTime stay null until their dialogs return; bindValue shows the empty
     * placeholder for them and submitVehicle sends them as they stand.
     */
    private String plate;
    private String carName;
    private Long buyTime;
    // stored in metres, shown in km
    private Long mileage = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle(R.string.usercenter_device_add_car);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(AddVehicleActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        completeButton = findViewById(R.id.complete_button);
        // Starts disabled because carName is still null; only the series dialog callback can
        // enable it.
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVehicle();
            }
        });
    }

    public void submitVehicle() {
        // The series name is the only required field; plate, mileage (-1 when never entered) and
        // buyTime (null when never entered) are submitted unchecked.
        if (carName == null) {
            return;
        }
        // compose applies the shared scheduler transformer before subscribing, and the observer's
        // callbacks report back into this activity.
        MiDriveApi.submitCarRecord(carName, plate, mileage, buyTime).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new ApiResultObserver<Long>(this, true) {
                    @Override
                    protected void onSuccess(Long id) {
                        AddVehicleActivity.this.showSnack(AddVehicleActivity.this.getString(R.string.vehicle_add_success));
                        Intent rt = new Intent();
                        // The caller reads the created record's id from the "id" extra of the
                        // RESULT_OK intent; finish follows so the result is delivered.
                        rt.putExtra("id", id);
                        AddVehicleActivity.this.setResult(RESULT_OK, rt);
                        AddVehicleActivity.this.finish();
                    }

                    @Override
                    protected void onFailure(String desc) {
                        // The activity stays open on failure, so the user can retry with the same
                        // field values.
                        AddVehicleActivity.this.hideProgressDialog();
                        AddVehicleActivity.this.showSnack(desc);
                    }
                });
    }

    /**
     * Enabled exactly when carName is non-null; the other fields do not affect it.
     */
    public void updateCompleteButton() {
        if (carName != null) {
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }

    /**
     * Holds no data of its own; each row is drawn from the activity's fields, so notifyItemChanged
     * on a position is enough to refresh it.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindValue(position);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameText;
        private TextView nameSubText;
        private TextView valueText;
        private View divider;

        /**
         * The whole row is clickable, and the holder itself handles the click, using its current
         * adapter position.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            nameSubText = (TextView) itemView.findViewById(R.id.name_sub);
            valueText = (TextView) itemView.findViewById(R.id.value);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the label and value for the row at position; only the series row shows the
         * sub-label, and every other row hides it.
         */
        private void bindValue(int position) {
            switch (position) {
                case ITEM_SERIES:
                    nameText.setText(R.string.vehicle_series);
                    nameSubText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(carName)) {
                        valueText.setText(carName);
                    } else {
                        valueText.setText(com.mibetro.midrive.base.R.string.edit_empty);
                    }
                    break;
                case ITEM_PLATE:
                    nameText.setText(R.string.vehicle_plate);
                    nameSubText.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(plate)) {
                        valueText.setText(plate);
                    } else {
                        valueText.setText(com.mibetro.midrive.base.R.string.edit_empty);
                    }
                    break;
                case ITEM_MILEAGE:
                    nameText.setText(R.string.vehicle_mile);
                    nameSubText.setVisibility(View.GONE);
                    // The -1 starting value, or a null, both show the empty placeholder instead of
                    // a negative distance.
                    if (mileage == null || mileage < 0) {
                        valueText.setText(com.mibetro.midrive.base.R.string.edit_empty);
                    } else {
                        // Integer division back to km, e.g. 12000 m gives "12km"; since mileage is
                        // only ever set as km * 1000 nothing is lost.
                        valueText.setText(mileage / 1000 + "km");
                    }
                    break;
                case ITEM_BUY_TIME:
                    nameText.setText(R.string.vehicle_buy_time);
                    nameSubText.setVisibility(View.GONE);
                    if (buyTime != null) {
                        // The pattern comes from a string resource, so the displayed date order
                        // follows the app's localized format.
                        DateFormat df = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
                        valueText.setText(df.format(new Date(buyTime)));
                    } else {
                        valueText.setText(com.mibetro.midrive.base.R.string.edit_empty);
                    }
                    break;
            }
            // Only the last row hides its divider, e.g. with ITEM_COUNT 4, positions 0 to 2 show
            // it and position 3 does not.
            divider.setVisibility(getAdapterPosition() < ITEM_COUNT - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The switch has no default, so a position outside 0 to 3 (such as NO_POSITION) opens
            // nothing.
            int pos = getAdapterPosition();
            switch (pos) {
                case ITEM_SERIES://车系
                    final TextInputDialog inputDialog = new TextInputDialog(AddVehicleActivity.this);
                    inputDialog.setTitle(getString(R.string.car_name_title));
                    inputDialog.setHint(getString(R.string.input_car_name_hint));
                    inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                    // With a minimum length of 1 the callback can only set a non-empty name, which
                    // is what enables the complete button.
                    inputDialog.setMaxLength(20);
                    inputDialog.setMinLength(1);
                    inputDialog.setListener(new TextInputDialog.TextInputListener() {
                        @Override
                        public void onTextInput(String content) {
                            carName = content;
                            // Position 0 is ITEM_SERIES.
                            adapter.notifyItemChanged(0);
                            updateCompleteButton();
                        }
                    });
                    inputDialog.show();
                    break;
                case ITEM_PLATE://车牌
                    CarPlateDialog dialog = new CarPlateDialog(AddVehicleActivity.this);
                    dialog.setListener(new CarPlateDialog.PlateCallback() {
                        @Override
                        public void onConfirm(String result) {
                            plate = result;
                            adapter.notifyItemChanged(ITEM_PLATE_INDEX);
                            updateCompleteButton();
                        }
                    });
                    dialog.show();
                    break;
                case ITEM_MILEAGE://里程
                    TextInputDialog mileDialog = new TextInputDialog(AddVehicleActivity.this);
                    mileDialog.setTitle(getString(R.string.vehicle_mile));
                    mileDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mileDialog.setHint(getString(R.string.input_mileage_hint));
                    // Six digits caps input at 999999 km.
                    mileDialog.setMaxLength(6);
                    mileDialog.setMinLength(1);
                    mileDialog.setListener(new TextInputDialog.TextInputListener() {
                        @Override
                        public void onTextInput(String content) {
                            // A parse failure leaves km at -1, so the check below skips the update
                            // and the previous mileage is kept.
                            int km = -1;
                            try {
                                km = Integer.parseInt(content);
                            } catch (Exception e) {
                            }
                            if (km >= 0) {
                                // The long literal makes the multiply 64-bit, e.g. 999999 km
                                // becomes 999999000 m without int overflow risk.
                                mileage = km * 1000L;
                                adapter.notifyItemChanged(2);
                                updateCompleteButton();
                            }
                        }
                    });
                    mileDialog.show();
                    break;
                case ITEM_BUY_TIME://购车时间
                    DateInputDialog dateDialog = new DateInputDialog(AddVehicleActivity.this);
                    // The picker opens on today's date rather than a previously chosen buyTime.
                    dateDialog.setDate(System.currentTimeMillis());
                    dateDialog.setTitle(getString(R.string.shopping_time));
                    dateDialog.setDateListener(new DateInputDialog.DateSetListener() {
                        @Override
                        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = Calendar.getInstance();
                            // Resetting to the epoch first fixes the hour, minute, second and
                            // millisecond fields, so the same date always yields the same
                            // timestamp.
                            c.setTimeInMillis(0);
                            // The subtraction treats monthOfYear as 1-based, since Calendar months
                            // start at 0; e.g. 3 for March becomes 2.
                            c.set(year, monthOfYear - 1, dayOfMonth);
                            buyTime = c.getTimeInMillis();
                            adapter.notifyItemChanged(3);
                            updateCompleteButton();
                        }
                    });
                    dateDialog.show();
                    break;
            }
        }
    }
}
