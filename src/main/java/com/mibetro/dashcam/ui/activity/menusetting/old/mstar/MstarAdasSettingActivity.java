/*
 * Shows the device's ADAS settings as a list of rows and sends each change to the camera, keeping
 * a local MenuSettings copy parsed from the "menu" JSON extra or from saved state. buildMenus
 * decides which SettingMenu rows exist, and the adapter and view holder read the activity's menus,
 * menuSettings and label/value arrays to draw them. The switch row is sent through
 * ArgOkProbeRequest and the display row through SetCameraOption via toggleMenu; the alert row
 * opens MstarAdasAlertSettingActivity for a result. After every confirmed change, the whole
 * menuSettings is serialized back into the "menu" result extra, so the caller always receives the
 * latest state.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.mstar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkProbeRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetCameraOption;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarAdasSettingActivity extends BaseDeviceActivity {
    private static final int REQUEST_CODE_SETTING = 1;
    private RecyclerView recyclerView;
    private MstarAdasSettingAdapter adapter;
    /**
     * Rows currently shown; a row's index here is its adapter position, and buildMenus rebuilds it
     * from scratch.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private MenuSettings menuSettings;
    /**
     * This array and mstarAdasValues are parallel: the label at index i is shown for the device
     * value at index i, and indexOfValue finds that shared index.
     */
    private String[] adasEnvironmentLabels;
    private String[] mstarAdasValues;
    /**
     * Set by the display dialog just before toggleMenu runs; toggleMenu copies it into a final
     * local, so the callback stores the same value that was sent.
     */
    private String pendingAdasMark;

    /**
     * The ADAS row is always present; the alert and display rows are added only when the ADAS
     * value is exactly "ON". So a null menuSettings or "OFF" gives one row, and "ON" gives three.
     * Because it notifies the adapter, initRecyclerView must have run first.
     */
    private void buildMenus() {
        menus.clear();
        menus.add(SettingMenu.ADAS);
        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS()) && "ON".equals(menuSettings.getADAS())) {
            menus.add(SettingMenu.ADAS_ALERT);
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));
        String menu;
        // Saved state wins over the intent, so changes confirmed before the activity was recreated
        // are not lost; the key matches onSaveInstanceState.
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }
        // With no JSON, menuSettings stays null and bindView leaves every row without a click
        // listener.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        // Both arrays are loaded before the list is built because bindView and indexOfValue index
        // into them.
        adasEnvironmentLabels = getResources().getStringArray(R.array.adas_environment_lable_names);
        mstarAdasValues = getResources().getStringArray(R.array.mstar_adas_values);
        initRecyclerView();
        buildMenus();


    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MstarAdasSettingAdapter();
        recyclerView.setAdapter(adapter);

        TextView hintView = findViewById(R.id.gps_help_info);
        // The shared layout's hint text is not used on this screen.
        hintView.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
    }


    private void returnMenuResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menuSettings));
        // The result holds the full serialized settings, including changes made on the alert
        // screen, so each call replaces any earlier result with the current state.
        setKeptResult(RESULT_OK, data);
    }

    /**
     * Sends the flipped value, or for ADAS_DISPLAY the chosen mark, to the device and changes
     * local state only when the response is true. Both callbacks hide the progress dialog. index
     * is captured before the request, so the row refreshed later is the one at the clicked
     * position.
     */
    private void toggleMenu(final SettingMenu menu, boolean showDialog) {
        if (showDialog) showProgressDialog();
        final int index = menus.indexOf(menu);
        switch (menu) {
            case ADAS://switch
                new ArgOkProbeRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean resp) {
                        hideProgressDialog();
                        if (resp) {
                            // Flips "ON" to "OFF" and anything else to "ON". This is the same
                            // expression used for the request argument, evaluated before the
                            // response, so local state ends up matching what the device accepted.
                            // buildMenus then adds or removes the two sub-rows.
                            menuSettings.setADAS("ON".equals(menuSettings.getADAS()) ? "OFF" : "ON");
                            buildMenus();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).checkOkProbe("ON".equals(menuSettings.getADAS()) ? "OFF" : "ON");
                break;
            // Nothing is sent for this row; onClick opens a separate screen for it instead.
            case ADAS_ALERT://page
                break;
            case ADAS_DISPLAY:
                final String mark = pendingAdasMark;
                new SetCameraOption(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean resp) {
                        hideProgressDialog();
                        if (resp) {
                            menuSettings.setAdasMark(mark);
                            // Only this row is rebound, because changing the mark does not change
                            // which rows exist.
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).request(mark);
                break;
        }
    }


    public class MstarAdasSettingAdapter extends RecyclerView.Adapter<MstarAdasSettingViewHolder> {

        @Override
        public void onBindViewHolder(MstarAdasSettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MstarAdasSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MstarAdasSettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public int getItemCount() {
            // The null check returns zero rows instead of throwing.
            return menus == null ? 0 : menus.size();
        }
    }

    public class MstarAdasSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public MstarAdasSettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled, so the default arrow-not-switch look is reset on every bind
            // before a case overrides it.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            final SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    // With a known ADAS value the switch image follows it and taps are enabled;
                    // with none, a closed switch is drawn and the listener is cleared, so taps do
                    // nothing.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("ON".equals(menuSettings.getADAS()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    if (menuSettings != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_DISPLAY:
                    nameView.setText(R.string.dc_adas_display_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        // An unknown mark falls back to index 0, so the first label is shown
                        // rather than an out-of-range lookup.
                        valueView.setText(adasEnvironmentLabels[indexOfValue(menuSettings.getAdasMark())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider under the last row: with three rows, position 2 is at least 3 - 1,
            // so it has none.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the current list even after
            // buildMenus has changed it.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ADAS:
                    // The same checks as in bindView guard the toggle, since it reads
                    // menuSettings.getADAS() to compute the new value.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        toggleMenu(menu, true);
                    }
                    break;
                case ADAS_ALERT:
                    if (menuSettings != null) {
                        // The child screen gets the current settings and returns its edited copy
                        // to onActivityResult under REQUEST_CODE_SETTING.
                        Intent intent = createDeviceIntent(MstarAdasAlertSettingActivity.class);
                        intent.putExtra("menu", JSON.toJSONString(menuSettings));
                        startActivityForResult(intent, REQUEST_CODE_SETTING);
                    }
                    break;
                case ADAS_DISPLAY:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        // The dialog opens with the current mark preselected, using the same
                        // fallback to 0 as the label.
                        final int selectedIndex = indexOfValue(menuSettings.getAdasMark());
                        SelectDialog dialog = new SelectDialog(MstarAdasSettingActivity.this);
                        dialog.setTitle(getString(R.string.dc_adas_display_title));
                        dialog.setConfirmMode(true);
                        dialog.setOptionsWithSelected(Arrays.asList(adasEnvironmentLabels), selectedIndex);
                        dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The chosen label position is used directly as an index into the
                                // parallel values array.
                                pendingAdasMark = mstarAdasValues[position];
                                toggleMenu(menu, true);
                            }
                        });
                        dialog.show();
                    }
                    break;
            }

        }
    }


    /**
     * Returns the index of the value in the Mstar ADAS values, or 0 if it is not found.
     */
    public int indexOfValue(String value) {
        // A linear scan that returns the first match.
        for (int i = 0; i < mstarAdasValues.length; i++) {
            if (mstarAdasValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return that carries data replaces menuSettings; a cancelled return
        // leaves the current settings and result unchanged.
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK && data != null) {
            menuSettings = JSON.parseObject(data.getStringExtra("menu"), MenuSettings.class);
            returnMenuResult();
        }
    }
}
