/*
 * Shows a dash cam's ADAS settings as a list and writes each change to the device. A `HisiMenu`
 * arrives as JSON from the intent or from saved state and is the shared state that every row
 * reads. The first row is an on/off switch; the alert and display rows appear only while ADAS is
 * on. Switching on first checks that GPS is attached; a switch change sends flag one and then
 * re-reads the ADAS attributes, and a display change sends flag two. After each successful change,
 * or each menu returned by the alert sub-page, the updated menu is set as this activity's result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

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

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiAdasAttr;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsAttachStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.MultiStringFlagRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import callback.ResponseCallback2;

public class AdasSettingActivity extends BaseDeviceActivity {
    /**
     * Request code for the alert sub-page; `onActivityResult` accepts a returned menu only under
     * this code.
     */
    private static final int REQUEST_ADAS_MENU = 0x01;

    /**
     * Rows currently shown; the adapter reads this list directly, so it must be refilled only
     * through `buildMenuItems`, which also notifies the adapter.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    /**
     * Parallel to `environmentLabelValues`: index i is the label shown to the user for the device
     * value at index i.
     */
    private String[] environmentLabelNames;
    /**
     * Device values sent in flag two and compared against the menu's environment label.
     */
    private String[] environmentLabelValues;

    private RecyclerView recyclerView;
    private AdasMenuAdapter adapter;

    /**
     * Null when no menu JSON was supplied; rows then render with empty values and no click
     * handling.
     */
    private HisiMenu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));
        String menuJson = null;
        if(savedInstanceState != null) {
            // Saved state is read in preference to the intent so that changes made after launch
            // survive recreation.
            menuJson = savedInstanceState.getString("menu", "");
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }
        if(!TextUtils.isEmpty(menuJson)) {
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        // Both arrays are loaded before the list is built, because binding a display row indexes
        // into them.
        environmentLabelNames = getResources().getStringArray(R.array.adas_environment_lable_names);
        environmentLabelValues = getResources().getStringArray(R.array.hisi_adas_environment_lable_values);
        // The adapter is created in `initRecyclerView`, so that call must come first;
        // `buildMenuItems` calls `notifyDataSetChanged` on it.
        initRecyclerView();
        buildMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menu));
    }

    /**
     * The switch row is always first; alert and display rows follow only when adas_on is exactly
     * "1". For example "0", an empty value or a null menu leave a single row.
     */
    private void buildMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.ADAS);
        if(menu != null && !TextUtils.isEmpty(menu.getAdas_on())) {
            if ("1".equals(menu.getAdas_on())) {
                menuItems.add(SettingMenu.ADAS_ALERT);
                menuItems.add(SettingMenu.ADAS_DISPLAY);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new AdasMenuAdapter();
        recyclerView.setAdapter(adapter);
        // The GPS help banner is shown only for devices with an external GPS module, and opens the
        // GPS help page.
        if (getDashCam().externalGpsModule()) {
            ((TextView) findViewById(R.id.gps_help_info)).setText(R.string.dc_gps_adas_helper);
            findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(createDeviceIntent(GpsHelperActivity.class));
                }
            });
        } else {
            findViewById(R.id.gps_help).setVisibility(View.GONE);
        }
    }

    /**
     * Stores RESULT_OK with the current menu as JSON, so the calling screen receives the latest
     * state; it is called after every successful change.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menu));
        setKeptResult(RESULT_OK, intent);
    }

    /**
     * `showProgress` is false when the caller already opened the progress dialog, as the GPS check
     * before switching on does, so the dialog is not opened twice.
     */
    private void saveMenuSetting(final String saveValue, final SettingMenu itemMenu, boolean showProgress) {
        if (showProgress) {
            showProgressDialog();
        }
        // Captured before the request so the display callback can redraw just that row; it is -1
        // if the item is not in the list.
        final int index = menuItems.indexOf(itemMenu);
        switch (itemMenu) {
            // A switch change sends the new "0" or "1" as flag one, then fetches the full ADAS
            // attribute set. Five fields are copied from the fetched attributes, not from
            // `saveValue`, and the rows are rebuilt so the alert and display rows appear or
            // disappear.
            case ADAS:
                new MultiStringFlagRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        new GetHisiAdasAttr(AdasSettingActivity.this, new ResponseCallback2<HisiAdasAttr>() {
                            @Override
                            public void onError(int code, String msg) {
                                hideProgressDialog();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(HisiAdasAttr result) {
                                hideProgressDialog();
                                menu.setAdas_on(result.getAdas_on());
                                menu.setAdas_environment_lable(result.getAdas_environment_lable());
                                menu.setAdas_lane_departure(result.getAdas_lane_departure());
                                menu.setAdas_limber_crash(result.getAdas_limber_crash());
                                menu.setAdas_limber_launch(result.getAdas_limber_launch());
                                buildMenuItems();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                returnMenuResult();
                            }
                        }).send();
                    }
                }).sendFlagOne(saveValue);
                break;

            // A display change sends the label value as flag two. Only a true response updates the
            // local label and redraws the one row; false is reported as a failure and leaves the
            // menu unchanged.
            case ADAS_DISPLAY:
                new MultiStringFlagRequest(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        hideProgressDialog();
                        if (result) {
                            menu.setAdas_environment_lable(saveValue);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }
                }).sendFlagTwo(saveValue);
                break;
        }
    }

    /**
     * Row count and contents come straight from the activity's `menuItems` and `menu`.
     */
    public class AdasMenuAdapter extends RecyclerView.Adapter<AdasMenuViewHolder> {

        @Override
        public void onBindViewHolder(AdasMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public AdasMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdasMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dc_item_setting_old, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    public class AdasMenuViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public AdasMenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Switch and arrow visibility are reset before each bind because holders are recycled
         * between rows; the switch row then overrides them.
         */
        public void bindView(int position) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu itemMenu = menuItems.get(position);
            switch (itemMenu) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    // Without an adas_on value the switch is drawn closed and clicks are disabled,
                    // so no toggle is sent from an unknown state.
                    if (menu == null || TextUtils.isEmpty(menu.getAdas_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        // Only "1" draws the switch as open; any other non-empty value draws it
                        // closed.
                        switchView.setImageResource("1".equals(menu.getAdas_on()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;

                case ADAS_DISPLAY:
                    nameView.setText(R.string.dc_adas_display_title);
                    if (menu != null && !TextUtils.isEmpty(menu.getAdas_environment_lable())) {
                        // A label value that is not in the values array maps to index 0, so the
                        // first name is shown rather than an exception.
                        valueView.setText(environmentLabelNames[indexOfEnvironmentLabel(menu.getAdas_environment_lable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    if (menu == null) {
                        itemView.setOnClickListener(null);
                    } else {
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // The divider is hidden under the last row. With three rows, position 2 satisfies 2 >=
            // 3 - 1.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final SettingMenu itemMenu = menuItems.get(getAdapterPosition());
            switch (itemMenu) {
                case ADAS:
                    if (menu != null && !TextUtils.isEmpty(menu.getAdas_on())) {
                        // Flips the state: "1" becomes "0", and any other non-empty value becomes
                        // "1".
                        final String targetValue = "1".equals(menu.getAdas_on()) ? "0" : "1";
                        // Only switching on needs GPS attached. The progress dialog opened here
                        // stays up into `saveMenuSetting`, which is called with `showProgress`
                        // false.
                        if ("1".equals(targetValue)) {
                            //开启
                            showProgressDialog();
                            new GpsAttachStatusRequest(AdasSettingActivity.this, new ResponseCallback2<Boolean>() {
                                @Override
                                public void onError(int i, String s) {
                                    hideProgressDialog();
                                    showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean aBoolean) {
                                    if (aBoolean) {
                                        saveMenuSetting(targetValue, itemMenu, false);
                                    } else {
                                        hideProgressDialog();
                                        MessageDialog differentDialog = new MessageDialog(AdasSettingActivity.this);
                                        differentDialog.setMessage(getString(R.string.dc_gps_close_adas_alert));
                                        differentDialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), null);
                                        differentDialog.show();
                                    }
                                }
                            }).sendQuery();


                        } else {
                            saveMenuSetting(targetValue, itemMenu, true);
                        }
                    }
                    break;

                case ADAS_DISPLAY:
                    if (menu != null && !TextUtils.isEmpty(menu.getAdas_environment_lable())) {
                        // Offers the display names with the current label preselected through the
                        // same index lookup used when binding.
                        List<String> values = Arrays.asList(environmentLabelNames);
                        int selected = indexOfEnvironmentLabel(menu.getAdas_environment_lable());
                        SelectDialog selectDialog = new SelectDialog(AdasSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.dc_adas_display_title));
                        selectDialog.setConfirmMode(true);
                        selectDialog.setOptionsWithSelected(values, selected);
                        selectDialog.setItemListener(new SelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // `which` indexes the names, and the value at the same index is
                                // sent to the device.
                                saveMenuSetting(environmentLabelValues[which], itemMenu, true);
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                case ADAS_ALERT:
                    if (menu != null) {
                        // The alert page receives the current menu as JSON, and its edited copy
                        // comes back through `onActivityResult`.
                        Intent intent = createDeviceIntent(AdasAlertSettingActivity.class);
                        intent.putExtra("menu", JSON.toJSONString(menu));
                        startActivityForResult(intent, REQUEST_ADAS_MENU);
                    }
                    break;
            }
        }
    }

    /**
     * Linear search over the device values. It returns 0 when there is no match, never -1, so
     * callers can index the names array directly.
     */
    public int indexOfEnvironmentLabel(String value) {
        for (int i = 0; i < environmentLabelValues.length; i++) {
            if (environmentLabelValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the local menu untouched. An accepted menu replaces the
        // local one and is passed on as this activity's result; the rows are not rebuilt here.
        if (requestCode == REQUEST_ADAS_MENU && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("menu");
            if (!TextUtils.isEmpty(result)) {
                menu = JSON.parseObject(result, HisiMenu.class);
                returnMenuResult();
            }
        }
    }
}
