/*
 * Shows a screen of on/off ADAS alert switches for one device and sends each change to that
 * device. onCreate takes the ADAS attributes and the menu state as JSON strings, from saved state
 * or else from the launching intent, parses them into adasAttr and hisiMenu, and fills menuList.
 * The adapter and view holder read menuList and the two models to draw each row; a row is
 * clickable only when its model value is present. A click computes the opposite value into the
 * shared newSwitchValue field and sends it in a request. On success the callback writes the value
 * back into the model, redraws the row and stores both models as JSON in the result intent for the
 * caller.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.mibetro.dashcam.interactor.hisicardvapi.MultiStringFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVolumeRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

import java.util.ArrayList;
import java.util.List;
import callback.ResponseCallback2;


/**
 * Extras keys are shared by start, setResultData and onSaveInstanceState, so the caller reads
 * results back under the same ADAS_ATTR_EXTRA and HISI_MENU_EXTRA names it used to launch.
 */
public class SettingAdasAlertSettingActivity extends BaseDeviceActivity {
    public static final String ADAS_ATTR_EXTRA = "adasAttr";
    public static final String HISI_MENU_EXTRA = "hisimenu";
    private static final int REQUEST_CODE_SETTING = 1;

    private TextView topTextView;
    private RecyclerView recyclerView;
    private HisiAdasAttr adasAttr;
    private HisiMenu hisiMenu;
    private SettingMenuAdapter adapter;
    private List<SettingMenu> menuList = new ArrayList<>();
    /**
     * Holds the value being sent by the latest click; each onClick overwrites it just before
     * sending, and the response callback reads it back to update the model, so it is shared by all
     * rows.
     */
    String newSwitchValue= "";


    /**
     * The caller passes both models already serialized as JSON; the activity is started for a
     * result so the caller can pick up changed values through setResultData.
     */
    public static void start(Activity activity,String deviceId,String adasAttrString,String hisiMenuString) {
        Intent intent = new Intent(activity, SettingAdasAlertSettingActivity.class);
        intent.putExtra(ADAS_ATTR_EXTRA, adasAttrString);
        intent.putExtra(HISI_MENU_EXTRA, hisiMenuString);
        intent.putExtra("deviceId",deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    /**
     * Reuses a common settings layout, so the description view is hidden and the top text is
     * aligned to the start for this screen.
     */
    private void initViews() {
        topTextView = findViewById(R.id.setting_top_tv);
        topTextView.setText(R.string.dc_setting_adas_alert_explain);
        topTextView.setGravity(Gravity.START);
        findViewById(R.id.setting_desc).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list has a fixed number of rows once onCreate has built menuList, so a fixed size
        // fits this screen.
        recyclerView.setHasFixedSize(true);
        adapter = new SettingMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * True only when the plugin name equals one of two exact strings; it decides whether the
     * speed-limit sign row is added in onCreate.
     */
    private boolean isSpeedLimitModel() {
        return "Mai1500HisiDashCam".equals(getPluginName()) || "Mai2200HisiDashCam".equals(getPluginName());
    }

    /**
     * Serializes the current adasAttr and hisiMenu into a fresh intent and hands it to
     * setKeptResult with RESULT_OK; it is called after every successful toggle so the latest state
     * is what the caller gets.
     */
    private void setResultData() {
        Intent data = new Intent();
        data.putExtra(ADAS_ATTR_EXTRA, JSON.toJSONString(adasAttr));
        data.putExtra(HISI_MENU_EXTRA, JSON.toJSONString(hisiMenu));
        setKeptResult(RESULT_OK, data);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent, so values changed by earlier toggles survive a
        // recreation instead of being reset to what the caller first sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.dc_adas_alert));
        String adasAttrString,hisiMenuString;
        if (savedInstanceState != null) {
            adasAttrString = savedInstanceState.getString(ADAS_ATTR_EXTRA, "");
            hisiMenuString = savedInstanceState.getString(HISI_MENU_EXTRA, "");
        } else {
            adasAttrString = getIntent().getStringExtra(ADAS_ATTR_EXTRA);
            hisiMenuString = getIntent().getStringExtra(HISI_MENU_EXTRA);
        }
        // Both models are parsed only when the ADAS string is non-empty; for example an empty
        // adasAttr string with a valid menu string leaves hisiMenu null too, so every row,
        // including the speed-limit one, draws as not clickable.
        if (!TextUtils.isEmpty(adasAttrString)) {
            adasAttr = JSON.parseObject(adasAttrString, HisiAdasAttr.class);
            hisiMenu = JSON.parseObject(hisiMenuString, HisiMenu.class);

        }
        //侧碰预警
        menuList.add(SettingMenu.ADAS_LIMBER_CRASH);
        // 偏离预警
        menuList.add(SettingMenu.ADAS_LANE_DEPARTURE);
        // 起步提醒
        menuList.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        //行人碰撞报警
        menuList.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);
        // The rider row is added only when the device reported a non-empty non-motor vehicle
        // value, so rows show in the order side crash, lane departure, launch, pedestrian, then
        // rider and speed limit when present.
        if (adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_nonmotor_vehicle())){
            //骑车人碰撞
            menuList.add(SettingMenu.ADAS_RIDER_COLLISION);
        }
        if (isSpeedLimitModel()) {
            //限速标牌提醒
            menuList.add(SettingMenu.SPEED_LIMIT_LABELS_REMIND);
        }

        // Views and the adapter are set up after menuList is complete, so the first layout pass
        // already sees every row.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the models as they are now, including toggles made on this screen, so onCreate
        // restores them under the same keys it reads from the intent.
        outState.putString(ADAS_ATTR_EXTRA, JSON.toJSONString(adasAttr));
        outState.putString(HISI_MENU_EXTRA, JSON.toJSONString(hisiMenu));
    }


    /**
     * Draws one row per entry in menuList; all row content comes from
     * SettingMenuViewHolder.bindView.
     */
    public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuViewHolder> {

        @Override
        public void onBindViewHolder(SettingMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public SettingMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return menuList != null ? menuList.size() : 0;
        }
    }

    /**
     * Each holder is its own click listener; bindView attaches or removes it per row depending on
     * whether the row's value is known.
     */
    public class SettingMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;
        TextView explainView;

        public SettingMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
        }

        /**
         * Holders are recycled, so the switch, arrow and value text are reset on every bind before
         * the row type sets its own content.
         */
        public void bindView(int position) {
            SettingMenu itemMenu = menuList.get(position);
            switchView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            valueView.setText("");
            switch (itemMenu) {
                //起步提醒
                case ADAS_LIMBER_LAUNCH:
                    titleView.setText(R.string.dc_adas_limber_launch_title);
                    explainView.setVisibility(View.GONE);
                    // A missing or empty value draws the switch closed and removes the click
                    // listener, so onClick never runs for a row whose value is unknown; only the
                    // exact string "1" draws it open, any other value draws it closed.
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_limber_launch())) {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_limber_launch()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;

                // 偏离预警
                case ADAS_LANE_DEPARTURE:
                    titleView.setText(R.string.dc_adas_lane_departure_title_common);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_lane_departure_explain);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_lane_departure())) {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_lane_departure()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;

                //侧碰预警
                case ADAS_LIMBER_CRASH:
                    titleView.setText(R.string.dc_adas_limber_crash_title);
                    explainView.setVisibility(View.GONE);
                    // The same rule applies to the rest of the rows: no value means no click
                    // listener for that row.
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_limber_crash())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_limber_crash()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;

                // 行人碰撞报警
                case ADAS_PEDESTRIAN_COLLISION:
                    titleView.setText(R.string.dc_setting_pedestrian_collision_alert);
                    explainView.setVisibility(View.GONE);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_people_crash())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_people_crash()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case SPEED_LIMIT_LABELS_REMIND:
                    titleView.setText(R.string.dc_setting_smart_sight_speed_limit_labels_remind);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain);
                    // This row reads hisiMenu rather than adasAttr, so its state depends on the
                    // menu model that onCreate parses alongside the ADAS attributes.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getRestrictionboard())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(hisiMenu.getRestrictionboard()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                //骑车人碰撞
                case ADAS_RIDER_COLLISION:
                    titleView.setText(R.string.dc_rider_crash_alert);
                    explainView.setVisibility(View.GONE);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_nonmotor_vehicle())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_nonmotor_vehicle()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;

                default:
                    break;
            }
            // Only the last row hides its divider; with four rows, positions 0 to 2 show it and
            // position 3, where 3 >= 4 - 1, does not.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read once and captured by the callbacks below, so the response
            // refreshes the row that was clicked.
            int position = getAbsoluteAdapterPosition();
            final SettingMenu itemMenu = menuList.get(position);
            switch (itemMenu) {
                //起步提醒
                case ADAS_LIMBER_LAUNCH:
                    // Toggles by value: "1" becomes "0", and any other value, such as "0", becomes
                    // "1". Each setting goes through its own send method, and both callback paths
                    // hide the progress dialog before showing a message.
                    newSwitchValue = "1".equals(adasAttr.getAdas_limber_launch()) ? "0" : "1";
                    new MultiStringFlagRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                // The model changes only after the device reports success; an
                                // error or a false response leaves the model and the row as they
                                // were and shows the failure message.
                                adasAttr.setAdas_limber_launch(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                // Refreshes the kept result right away, so the caller sees the
                                // change even if the user leaves with back.
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendFlagFive(newSwitchValue);

                    break;

                // 偏离预警
                case ADAS_LANE_DEPARTURE:
                    // Same toggle and callback pattern as the launch row, with the lane departure
                    // value and sendFlagThree.
                    newSwitchValue ="1".equals(adasAttr.getAdas_lane_departure()) ? "0" : "1";
                    new MultiStringFlagRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                adasAttr.setAdas_lane_departure(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendFlagThree(newSwitchValue);
                    break;

                //侧碰预警
                case ADAS_LIMBER_CRASH:
                    // Same pattern for the side crash value, sent with sendFlagFour.
                    newSwitchValue = "1".equals(adasAttr.getAdas_limber_crash()) ? "0" : "1";
                    new MultiStringFlagRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                adasAttr.setAdas_limber_crash(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendFlagFour(newSwitchValue);
                    break;

                // 行人碰撞报警
                case ADAS_PEDESTRIAN_COLLISION:
                    // Same pattern for the pedestrian value, sent with sendFlagSix.
                    newSwitchValue = "1".equals(adasAttr.getAdas_people_crash()) ? "0" : "1";
                    new MultiStringFlagRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                adasAttr.setAdas_people_crash(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendFlagSix(newSwitchValue);
                    break;
                case SPEED_LIMIT_LABELS_REMIND:
                    // Unlike the other rows, this one toggles hisiMenu's restrictionboard value
                    // and sends it through SetVolumeRequest.sendVolume instead of
                    // MultiStringFlagRequest.
                    newSwitchValue = "1".equals(hisiMenu.getRestrictionboard()) ? "0" : "1";
                    new SetVolumeRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                // On success the menu model is updated, so both the redrawn row
                                // and the result JSON carry the new value.
                                hisiMenu.setRestrictionboard(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendVolume(newSwitchValue);
                    break;

                case ADAS_RIDER_COLLISION:
                    // Same pattern for the non-motor vehicle value, sent with sendFlagSeven; this
                    // row exists only when that value was non-empty at creation.
                    newSwitchValue = "1".equals(adasAttr.getAdas_nonmotor_vehicle()) ? "0" : "1";
                    new MultiStringFlagRequest(SettingAdasAlertSettingActivity.this, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String msg) {
                            hideProgressDialog();
                            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean success) {
                            hideProgressDialog();
                            if (success) {
                                adasAttr.setAdas_nonmotor_vehicle(newSwitchValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                                setResultData();
                            } else {
                                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                            }
                        }
                    }).sendFlagSeven(newSwitchValue);
                    break;
                default:
                    break;
            }

        }
    }

}
