/*
 * Shows a dash-cam setting screen for the speed watermark and, on one plugin, the speed unit,
 * backed by a HisiMenu passed in as JSON. onCreate restores that menu, and loadMenus fills
 * menuList, which MenuAdapter and MenuViewHolder render as a row per entry. A click either toggles
 * the watermark or opens a unit picker that goes through applySetting. Each change is sent to the
 * device first, and local state changes only after a successful reply. After that, the updated
 * menu JSON is stored as the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

import android.app.Activity;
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
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSpeedUnitQuery;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSpeedUnitSetter;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiWatermarkSetter;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import callback.ResponseCallback2;

/**
 * 测速位置水印
 */
public class SpeedPositionWatermarkActivity extends BaseDeviceActivity {

    public static final String KEY_MENU = "menu";
    private static final int REQUEST_CODE = 1;
    public static String ON_VALUE = "1";

    private RecyclerView recyclerView;

    private List<SettingMenu> menuList = new ArrayList<>();
    private MenuAdapter menuAdapter;

    private String speedUnit;
    private String[] speedUnitNames;
    private String[] speedUnitValues;

    private HisiMenu hisiMenu;

    private SettingAdapter.OnSettingClickListener onItemClickListener;

    /**
     * Starts the screen for a result under REQUEST_CODE; the caller receives the possibly modified
     * menu JSON back under KEY_MENU.
     */
    public static void launch(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SpeedPositionWatermarkActivity.class);
        intent.putExtra(KEY_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_position_watermark);
        setTitle(getString(R.string.speed_water_mark_settings));
        String menuStr;
        // A saved state wins over the intent extra, so a watermark toggled before recreation is
        // not lost. An empty or missing string leaves hisiMenu null, which bindView treats as
        // switched off.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(KEY_MENU, "");
        } else {
            menuStr = getIntent().getStringExtra(KEY_MENU);
        }
        if (!TextUtils.isEmpty(menuStr)) {
            hisiMenu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // Both arrays are read by index together, so a name and its value must sit at the same
        // position in the two resources.
        speedUnitNames = getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = getResources().getStringArray(R.array.speed_unit_values);
        // The adapter must exist before loadMenus, because that method calls
        // menuAdapter.notifyDataSetChanged.
        initRecyclerView();
        loadMenus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when a menu was parsed; otherwise a restore falls back to an empty string
        // and leaves hisiMenu null.
        if (hisiMenu != null) {
            outState.putString(KEY_MENU, JSON.toJSONString(hisiMenu));
        }
    }

    private void loadMenus() {
        // The watermark row is always first; the unit row can only be appended after it, and only
        // on one plugin.
        menuList.clear();
        menuList.add(SettingMenu.SPEED_WATERMARK);
        //根据显示的菜单，抓取相应的菜单信息
        if ("Mai2500HisiDashCamIntl".equals(getPluginName())) {
            new HisiSpeedUnitQuery(this, new ResponseCallback2<String>() {
                @Override
                public void onResponse(String s) {
                    hideProgressDialog();
                    // An empty reply leaves the unit row out, so the list keeps only the watermark
                    // row.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    speedUnit = s;
                    //这里添加菜单
                    menuList.add(SettingMenu.SPEEDUNIT);
                    menuAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int i, String s) {
                    hideProgressDialog();
                }
            }).fetchSpeedUnit();
            // Refreshes right after the query is issued, so the watermark row is shown without
            // waiting for the device's answer.
            menuAdapter.notifyDataSetChanged();
        }


    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        // The row count changes through notifyDataSetChanged only, never through item sizes, so a
        // fixed size is declared.
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuAdapter();
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Serialises the whole current hisiMenu as the result; it is called after each successful
     * device change, so the last success decides what the caller sees.
     */
    private void setMenuResult() {
        Intent intent = new Intent();
        intent.putExtra(KEY_MENU, JSON.toJSONString(hisiMenu));
        setKeptResult(RESULT_OK, intent);
    }

    /**
     * Linear search that falls back to 0 when src is absent or null. For example, src "1" in
     * {"0","1"} gives 1, while src "x" gives 0, so the first name is shown instead of failing.
     */
    public int findIndex(String src, String[] array) {
        int result = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(src)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void applySetting(final String setting, final SettingMenu menu) {
        //showProgress
        showProgressDialog();
        switch (menu) {
            case SPEEDUNIT:
                new HisiSpeedUnitSetter(this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        if (aBoolean) {
                            // The local unit changes only after the device confirms it, and the
                            // refresh then redraws the unit row with its new name.
                            speedUnit = setting;
                            menuAdapter.notifyDataSetChanged();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            //设置菜单存储值
                            setMenuResult();
                        } else {
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }
                }).applySpeedUnit(setting);
                break;
            default:
                break;
        }
    }

    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_old, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindView(int position) {
            // Holders are recycled, so the switch and arrow are reset on every bind before each
            // case decides what to show.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            switch (menuList.get(position)) {
                case SPEEDUNIT:
                    titleView.setText(R.string.dc_speed_unit);
                    itemView.setOnClickListener(this);
                    // The unit row only makes sense while the watermark is on ("1"). In any other
                    // state it is hidden and its click is removed, so a hidden row cannot open the
                    // picker.
                    if (hisiMenu != null && "1".equals(hisiMenu.getWatermark_on())) {
                        itemView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.dc_speed_unit);
                        // The stored value is mapped to its display name through the parallel
                        // arrays; an unknown value shows the first name.
                        valueView.setText(speedUnitNames[findIndex(speedUnit, speedUnitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SPEED_WATERMARK:
                    titleView.setText(R.string.speed_water_mark_settings);
                    // Clicks are enabled only when the menu holds a watermark value, so onClick
                    // can read hisiMenu without it being null.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWatermark_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(
                                "1".equals(hisiMenu.getWatermark_on()) ?
                                        com.mibetro.midrive.base.R.mipmap.ic_switch_open
                                        : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }
            // Hides the divider under the last row; with one row, position 0 is already the last.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Looks the row up by its current adapter position rather than the bound one, so it
            // follows list changes since binding.
            final SettingMenu menu = menuList.get(getAdapterPosition());
            switch (menu) {
                case SPEEDUNIT:
                    // Preselects the second option when speedUnit is "1" and the first one
                    // otherwise. This relies on the values array putting "1" at index 1.
                    int selected = "1".equals(speedUnit) ? 1 : 0;
                    SelectDialog dialog = new SelectDialog(SpeedPositionWatermarkActivity.this);
                    dialog.setTitle(getString(R.string.dc_speed_unit));
                    dialog.setConfirmMode(true);
                    dialog.setOptionsWithSelected(Arrays.asList(speedUnitNames), selected);
                    dialog.setItemListener(new SelectDialog.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The picked index is turned into the device value through
                            // speedUnitValues, not the display name.
                            applySetting(speedUnitValues[position], menu);
                        }
                    });
                    dialog.show();
                    break;
                case SPEED_WATERMARK:
                    new HisiWatermarkSetter(SpeedPositionWatermarkActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onResponse(Boolean aBoolean) {
                            hideProgressDialog();
                            if (aBoolean) {
                                // Flips the local value the same way the request did: "1" becomes
                                // "0", and any other value becomes "1". This keeps the screen in
                                // line with the device.
                                hisiMenu.setWatermark_on("1".equals(hisiMenu.getWatermark_on()) ?
                                        "0" : "1");
                                // The refresh also shows or hides the unit row, because bindView
                                // makes that row depend on the watermark state.
                                menuAdapter.notifyDataSetChanged();
                                setMenuResult();
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }
                    }).applyWatermark("1".equals(hisiMenu.getWatermark_on()) ?
                            "0" : "1");
                    break;
                default:
                    break;
            }
        }
    }
}
