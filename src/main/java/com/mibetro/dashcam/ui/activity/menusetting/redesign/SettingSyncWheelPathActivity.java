package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import com.mibetro.midrive.base.ui.ClickGuard;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.synchronizedPath.SyncHelper;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步行车轨迹
 */
public class SettingSyncWheelPathActivity extends BaseDeviceActivity {

    /**
     * Both constants are "menu". The same key carries the menu in, out as the result, and from
     * saved state.
     */
    public static final String EXTRA_MENU_KEY = "menu";
    public static final String EXTRA_MENU = "menu";
    private static final int SYNC_WHEELPATH_REQUEST_CODE = 1;
    private List<SettingMenu> menuItems = new ArrayList<>();
    private AutoSyncController presenter;
    private RecyclerView recyclerView;
    private WheelPathAdapter adapter;
    private HisiMenu menu;
    private SyncHelper syncHelper;
    private SettingSyncWheelPathActivity activity = this;

    public static void start(Activity activity, String deviceId, String menu) {
        final Intent intent = new Intent(activity, SettingSyncWheelPathActivity.class);
        intent.putExtra(EXTRA_MENU_KEY, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, SYNC_WHEELPATH_REQUEST_CODE);
    }

    private void startSync() {
        syncHelper.startSync();
    }

    private void initMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuItems.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_sync_wheelpath);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(getString(R.string.dc_setting_sync_wheelpath_name));
        findViewById(R.id.setting_desc).setVisibility(View.GONE);
        TextView settingBotttom = findViewById(R.id.setting_bottom);
        // The sync tip is shown only on 4G-capable devices that are not the general type.
        // Otherwise its visibility is left as the layout declares it.
        if (getDashCam().support4G(getChannel()) && !DashCamUtils.isGeneralDeviceType()) {
            settingBotttom.setVisibility(View.VISIBLE);
        }
        settingBotttom.setText(R.string.dc_setting_sync_wheelpath_tip);
        settingBotttom.setTextColor(ResourcesCompat.getColor(getResources(),
                com.mibetro.midrive.base.R.color.textColorTertiary, null));

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WheelPathAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setKeptResult(Activity.RESULT_OK, data);
    }

    /**
     * Flips the local switch state only. The menu and the activity result are left untouched, so
     * the caller is not told of this change.
     */
    public void onSwitchSuccess() {
        hideProgressDialog();
        presenter.getPathModel().setSwitchOpen(!presenter.getPathModel().isSwitchOpen());
        adapter.notifyDataSetChanged();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
    }

    /**
     * Flips the switch state first, then writes its on/off label into the menu, so the returned
     * menu matches what the switch now shows. Both callbacks assume the model still holds the
     * state from before the toggle.
     */
    public void onSwitchChanged() {
        hideProgressDialog();
        presenter.getPathModel().setSwitchOpen(!presenter.getPathModel().isSwitchOpen());
        menu.setAutosync_enable(DashCamUtils.getOnOffLabel(presenter.getPathModel().isSwitchOpen()));
        adapter.notifyDataSetChanged();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
        returnResult();
    }

    public void onSwitchFail() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_setting_sync_wheelpath_title);
        String menuString;
        // Saved state wins over the launching intent. An absent or empty string leaves menu null,
        // and that null is what the presenter receives.
        if (savedInstanceState != null) {
            menuString = savedInstanceState.getString(EXTRA_MENU_KEY, "");
        } else {
            menuString = getIntent().getStringExtra(EXTRA_MENU_KEY);
        }
        if (!TextUtils.isEmpty(menuString)) {
            menu = JSON.parseObject(menuString, HisiMenu.class);
        }
        syncHelper = new SyncHelper(this)
                .setSource(getPluginName(), deviceId, getDevice().getUserId());
        // The presenter must exist before the first bind, because AUTO_SYNC_WHEELPATH rows read
        // its path model.
        presenter = new AutoSyncController(this, menu, this:: onSwitchSuccess, this:: onSwitchChanged, this:: onSwitchFail);
        initViews();
        // As with the adapter, the list is filled after the adapter is attached, with no notify,
        // and relies on the first layout pass coming later.
        initMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (menu != null) {
            outState.putString(EXTRA_MENU_KEY, JSON.toJSONString(menu));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public class WheelPathAdapter extends RecyclerView.Adapter<WheelPathAdapter.WheelPathViewHolder> {

        @Override
        public void onBindViewHolder(WheelPathAdapter.WheelPathViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public WheelPathAdapter.WheelPathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WheelPathAdapter.WheelPathViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return getMenuItemsOf(SettingSyncWheelPathActivity.this) == null ? 0 : getMenuItemsOf(SettingSyncWheelPathActivity.this).size();
        }

        public class WheelPathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            View containerView;

            public WheelPathViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.name);
                valueView = (TextView) itemView.findViewById(R.id.value);
                explainView = (TextView) itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                containerView = itemView.findViewById(R.id.setting_ll);
            }

            public void bindView(int position) {
                SettingMenu dcSettingMenu = (SettingMenu) getMenuItemsOf(SettingSyncWheelPathActivity.this).get(position);
                // Recycled holders can carry state from another row, so the explain view and value
                // text are reset on every bind.
                explainView.setVisibility(View.VISIBLE);
                valueView.setText("");
                switch (dcSettingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        titleView.setText(R.string.dc_setting_auto_sync_wheelpath_name);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        explainView.setText(R.string.dc_setting_auto_sync_wheelpath_name_explain);
                        if (getPresenterOf(SettingSyncWheelPathActivity.this).getPathModel().isSwitchOpen()) {
                            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_open);
                        } else {
                            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        }
                        containerView.setOnClickListener(this);
                        break;
                    case SYNC_WHEELPATH_IMMEDIATELY:
                        titleView.setText(R.string.dc_setting_sync_wheelpath_immediately_name);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_setting_sync_wheelpath_immediately_explain);
                        containerView.setOnClickListener(this);
                        break;

                }
                // Hides the divider on the last row. With two items, row 1 has none.
                if (position >= getMenuItemsOf(SettingSyncWheelPathActivity.this).size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onClick(View view) {
                // Drops repeated taps so a double tap cannot send two toggles or start two syncs.
                if (ClickGuard.isRapidClick())
                    return;

                SettingMenu dcSettingMenu =
                        (SettingMenu) getMenuItemsOf(SettingSyncWheelPathActivity.this).get(getAbsoluteAdapterPosition());
                switch (dcSettingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        // Hidden by whichever of onSwitchSuccess, onSwitchChanged or onSwitchFail
                        // the presenter calls.
                        showProgressDialog();
                        getPresenterOf(SettingSyncWheelPathActivity.this).toggleAutoSync();
                        break;

                    case SYNC_WHEELPATH_IMMEDIATELY:
                        // Immediate sync shows no progress dialog here; syncHelper drives it.
                        triggerSync(SettingSyncWheelPathActivity.this);
                        break;
                }
            }

        }
    }

    /**
     * Static accessors that let the nested adapter and holder reach activity state.
     */
    static List getMenuItemsOf(SettingSyncWheelPathActivity settingSyncWheelPathActivity) {
        return settingSyncWheelPathActivity.menuItems;
    }

    static AutoSyncController getPresenterOf(SettingSyncWheelPathActivity settingSyncWheelPathActivity) {
        return settingSyncWheelPathActivity.presenter;
    }

    static void triggerSync(SettingSyncWheelPathActivity settingSyncWheelPathActivity) {
        settingSyncWheelPathActivity.startSync();
    }
}
