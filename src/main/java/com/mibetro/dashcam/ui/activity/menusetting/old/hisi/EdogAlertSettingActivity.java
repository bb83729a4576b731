/*
 * Shows a two-row settings list for the electronic dog alert's photo and speed-limit options. The
 * starting HisiEdogAttr arrives as JSON under the key "edogAttr", either from saved state or from
 * the launching intent. Each row shows the label that matches the current value, and tapping a row
 * opens a SelectDialog whose choice is sent out through FourStringFlagRequest. Only when that
 * request answers true is edogAttr changed, the row redrawn and the whole attribute handed back as
 * JSON in the activity result. The name and value arrays of each option are read as parallel
 * arrays, so one index links a label to its raw value.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.FourStringFlagRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import callback.ResponseCallback2;

public class EdogAlertSettingActivity extends BaseDeviceActivity {

    /**
     * Labels and raw values for the photo option, loaded from resources in onCreate; index i of
     * photoNames is shown for the value at index i of photoValues.
     */
    private String[] photoNames;
    private String[] photoValues;
    /**
     * Same pairing for the speed-limit option: ratelimitNames[i] labels ratelimitValues[i].
     */
    private String[] ratelimitNames;
    private String[] ratelimitValues;

    /**
     * Row order of the list; bindView, onClick and saveSetting all turn adapter positions into
     * options through this list, so position 0 is the photo row and 1 the speed-limit row.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    private RecyclerView recyclerView;
    private EdogItemAdapter adapter;
    /**
     * Current settings; stays null when no non-empty JSON arrived, and then both rows show empty
     * text and ignore taps.
     */
    private HisiEdogAttr edogAttr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_electronic_dog_alert_title));

        String edogAttrJson;
        // Saved state is checked first so that values changed before a recreation win over the
        // original intent extra.
        if(savedInstanceState != null) {
            edogAttrJson = savedInstanceState.getString("edogAttr", "");
        } else {
            edogAttrJson = getIntent().getStringExtra("edogAttr");
        }
        // An empty or missing string skips parsing and leaves edogAttr null.
        if(!TextUtils.isEmpty(edogAttrJson)) {
            edogAttr = JSON.parseObject(edogAttrJson, HisiEdogAttr.class);
        }

        // The arrays are loaded before initViews attaches the adapter, because binding a row
        // indexes into them.
        photoNames = getResources().getStringArray(R.array.edog_photo_names);
        photoValues = getResources().getStringArray(R.array.hisi_edog_photo_values);
        ratelimitNames = getResources().getStringArray(R.array.edog_ratelimit_names);
        ratelimitValues = getResources().getStringArray(R.array.hisi_edog_ratelimit_values);

        // Both rows are added before the adapter is created, so its first getItemCount already
        // returns 2.
        menuItems.add(SettingMenu.ELECTRONIC_DOG_PHOTO);
        menuItems.add(SettingMenu.ELECTRONIC_DOG_RATELIMIT);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the latest attribute, including changes the device accepted, under the same key
        // that onCreate reads back.
        outState.putString("edogAttr", JSON.toJSONString(edogAttr));
    }

    private void initViews () {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new EdogItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class EdogItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View arrowView;
        TextView nameView, valueView;
        View dividerView;

        public EdogItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * The value text is found by mapping the stored raw value to its index; for example a
         * photo value equal to photoValues[1] displays photoNames[1], and an unmatched value shows
         * photoNames[0] through the fallback in indexOfPhotoValue.
         */
        public void bindView(int position) {
            final SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    nameView.setText(R.string.dc_electronic_dog_photo_title);
                    if(edogAttr != null && !TextUtils.isEmpty(edogAttr.getEdog_photo_enable())) {
                        valueView.setText(photoNames[indexOfPhotoValue(edogAttr.getEdog_photo_enable())]);
                        // The click listener is set or cleared on every bind because holders are
                        // recycled; without the explicit null a row lacking data could keep an old
                        // listener.
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    nameView.setText(R.string.dc_electronic_dog_ratelimit_title);
                    if(edogAttr != null && !TextUtils.isEmpty(edogAttr.getEdog_ratelimit_enable())) {
                        valueView.setText(ratelimitNames[indexOfRatelimitValue(edogAttr.getEdog_ratelimit_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider under the last row only; with two rows, position 1 hides it and
            // position 0 shows it.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final SettingMenu menu = menuItems.get(getAdapterPosition());
            switch (menu) {
                case ELECTRONIC_DOG_PHOTO:
                    // Same guard as in bindView, so no dialog opens without a current value to
                    // preselect.
                    if(edogAttr == null || TextUtils.isEmpty(edogAttr.getEdog_photo_enable())) {
                        return;
                    }
                    int photoSelectedIndex = indexOfPhotoValue(edogAttr.getEdog_photo_enable());
                    SelectDialog photoDialog = new SelectDialog(EdogAlertSettingActivity.this);
                    photoDialog.setTitle(getString(R.string.dc_electronic_dog_photo_title));
                    photoDialog.setConfirmMode(true);
                    // The current value's index preselects its label, so the dialog opens on the
                    // setting now in force.
                    photoDialog.setOptionsWithSelected(Arrays.asList(photoNames), photoSelectedIndex);
                    photoDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The dialog position indexes photoNames, and the same position in
                            // photoValues gives the raw value to send; menu is the row that was
                            // tapped.
                            saveSetting(photoValues[position], menu);
                        }
                    });
                    photoDialog.show();
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    if(edogAttr == null || TextUtils.isEmpty(edogAttr.getEdog_ratelimit_enable())) {
                        return;
                    }
                    int ratelimitSelectedIndex = indexOfRatelimitValue(edogAttr.getEdog_ratelimit_enable());
                    SelectDialog ratelimitDialog = new SelectDialog(EdogAlertSettingActivity.this);
                    ratelimitDialog.setTitle(getString(R.string.dc_electronic_dog_ratelimit_title));
                    ratelimitDialog.setConfirmMode(true);
                    ratelimitDialog.setOptionsWithSelected(Arrays.asList(ratelimitNames), ratelimitSelectedIndex);
                    ratelimitDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Same mapping for the speed limit: the chosen label position picks
                            // the raw value from ratelimitValues.
                            saveSetting(ratelimitValues[position], menu);
                        }
                    });
                    ratelimitDialog.show();
                    break;
            }
        }


    }

    public class EdogItemAdapter extends RecyclerView.Adapter<EdogItemViewHolder> {
        @Override
        public void onBindViewHolder(EdogItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public EdogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EdogItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent,false));
        }

        @Override
        public int getItemCount() {
            // Returns 2 once onCreate has filled the list.
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    /**
     * Serializes the whole edogAttr, not just the changed field, so after several accepted changes
     * the caller gets the latest full state from the most recent call.
     */
    private void putAttrResult() {
        Intent intent = new Intent();
        intent.putExtra("edogAttr", JSON.toJSONString(edogAttr));
        setKeptResult(RESULT_OK, intent);
    }

    /**
     * Shows progress, then sends the value with the request method tied to the option. The row
     * index is worked out before sending so the callback redraws the row that changed.
     */
    private void saveSetting(String value, SettingMenu menu) {
        showProgressDialog();
        final int index = menuItems.indexOf(menu);
        switch (menu) {
            case ELECTRONIC_DOG_PHOTO:
                new FourStringFlagRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean flag) {
                        hideProgressDialog();
                        // Only a true flag commits the value locally; false or onError leave
                        // edogAttr and the row as they were, so the list keeps showing the last
                        // accepted value.
                        if (flag) {
                            // edogAttr is non-null here because onClick opens the dialog only when
                            // it exists.
                            edogAttr.setEdog_photo_enable(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            putAttrResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendFlagTwo(value);
                break;
            case ELECTRONIC_DOG_RATELIMIT:
                new FourStringFlagRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean flag) {
                        hideProgressDialog();
                        if (flag) {
                            edogAttr.setEdog_ratelimit_enable(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            putAttrResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendFlagThree(value);
                break;
        }
    }

    // Falls back to the first entry when the value is not known
    public int indexOfPhotoValue(String value) {
        // Linear scan calling equals on each array entry, so the first matching index wins;
        // callers pass only non-empty values taken from edogAttr.
        for (int i = 0; i < photoValues.length; i++) {
            if(photoValues[i].equals(value))
                return i;
        }
        return 0;
    }

    // Falls back to the first entry when the value is not known
    public int indexOfRatelimitValue(String value) {
        // The result indexes ratelimitNames in bindView, so that array needs at least as many
        // entries as ratelimitValues; a value matching entry 2 returns 2.
        for (int i = 0; i < ratelimitValues.length; i++) {
            if(ratelimitValues[i].equals(value))
                return i;
        }
        return 0;
    }
}
