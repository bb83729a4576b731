/*
 * Shows the cloud electronic dog switches as a list and sends each toggle to the device through
 * electronicDogController. The row list comes from
 * getDashCam().getSettingConfig().getElectronicDogMenus(hisiMenu, ...) and sits below a one-row
 * header, with both joined by a ConcatAdapter. A row click computes the toggled "0"/"1" value into
 * pendingValue and calls notifyMenuChange, which forwards it to the controller. The controller
 * answers through the public on...Result methods, which write the value into hisiMenu, redraw the
 * rows and call saveMenuResult so the caller gets the updated menu JSON. For VersionFlagOneBis,
 * turning the main switch on first needs a 4G check and the agreement screen (request code 10),
 * and the change is resent from onActivityResult.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.GetStatus4g;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.CloudElectronicDogPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.ElectronicDogPresenter;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ElectronicDogController;

import java.util.ArrayList;
import java.util.List;

public class SettingCloudElectronicDogActivity extends BleSettingActivity {
    /**
     * Assigned in onCreate only when connectionType is VersionFlagOneBis or VersionFlagTwoBis; for
     * any other value it stays null, yet initViews, notifyMenuChange and onActivityResult call it
     * without a check.
     */
    ElectronicDogController electronicDogController;
    /**
     * start launches this screen with this code, and onActivityResult also treats results carrying
     * it as returning ADAS attributes.
     */
    private static final int REQUEST_CODE = 1;
    public static final String ADAS_ATTR = "adasAttr";
    /**
     * Has the same value as ADAS_ATTR; this key is the one used for the intent extra, the saved
     * state and returned results.
     */
    public static final String ADAS_ATTR_KEY = "adasAttr";
    /**
     * Rows shown by MenuAdapter, rebuilt by refreshMenu; adapter positions index straight into it.
     */
    private final List<SettingMenu> settingMenus = new ArrayList<>();
    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;
    private ConcatAdapter concatAdapter;
    private HisiDeviceAttr deviceAttr;
    /**
     * Outer-activity reference, used as the Context inside the view holders and as the launcher in
     * openAgreement.
     */
    private final Activity activity = this;
    private TextView privacyTv, privacyTv2;
    /**
     * Kept in step with hisiMenu's edog_auth by setAgreedValue and onActivityResult, and handed to
     * the agreement screen so it can show the current state.
     */
    private boolean agreed = false;

    /**
     * Packs the menu JSON, connection type, ADAS attribute JSON and device id, and starts for
     * result, so the caller receives the intent built by saveMenuResult.
     */
    public static void start(Activity context, String deviceId, String menu, int connectionType, String adasAttr) {
        Intent intent = new Intent(context, SettingCloudElectronicDogActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", connectionType);
        intent.putExtra(ADAS_ATTR_KEY, adasAttr);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_recyclerview_with_privacy_agreement);
        setTitle(getString(R.string.dc_setting_cloud_electronic_dog_title));
        String adasAttrStr = null;
        // A restored state takes precedence over the intent; a missing key there yields "" so the
        // parse below is skipped and deviceAttr stays null.
        if (savedInstanceState != null) {
            adasAttrStr = savedInstanceState.getString(ADAS_ATTR_KEY, "");

        } else {
            adasAttrStr = getIntent().getStringExtra(ADAS_ATTR_KEY);
        }
        if (!TextUtils.isEmpty(adasAttrStr)) {
            deviceAttr = JSON.parseObject(adasAttrStr, HisiDeviceAttr.class);
        }
        // The controller implementation depends on the connection type; it must be set before
        // initViews, which calls updateEdogAuth on it.
        if (connectionType == DashCamConstants.VersionFlagOneBis) {
            electronicDogController = new CloudElectronicDogPresenter(this);
        }
        if (connectionType == DashCamConstants.VersionFlagTwoBis) {
            electronicDogController = new ElectronicDogPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
        // initViews must run first because refreshMenu uses privacyTv, privacyTv2 and menuAdapter,
        // which it creates.
        initViews();
        refreshMenu();


    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current hisiMenu as JSON under the same "menu" key that start uses.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // agreed and edog_auth are taken from any agreement result (code 10 or 20) that carries
        // data, whatever the result code, before the branches below.
        if (data == null) {
            return;
        }
        if (requestCode == 10 || requestCode == 20) {
            agreed = data.getBooleanExtra("isAgree", false);
            hisiMenu.setEdog_auth(agreed ? "1" : "0");
        }
        // A REQUEST_CODE result with a non-empty ADAS JSON copies six ADAS fields into hisiMenu
        // and republishes the result.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String adasAttr = data.getStringExtra(ADAS_ATTR_KEY);
            if (!TextUtils.isEmpty(adasAttr)) {
                HisiAdasAttr hisiAdasAttr = JSON.parseObject(adasAttr, HisiAdasAttr.class);
                hisiMenu.setAdas_on(hisiAdasAttr.getAdas_on());
                hisiMenu.setAdas_environment_lable(hisiAdasAttr.getAdas_environment_lable());
                hisiMenu.setAdas_lane_departure(hisiAdasAttr.getAdas_lane_departure());
                hisiMenu.setAdas_limber_crash(hisiAdasAttr.getAdas_limber_crash());
                hisiMenu.setAdas_limber_launch(hisiAdasAttr.getAdas_limber_launch());
                hisiMenu.setAdas_people_crash(hisiAdasAttr.getAdas_people_crash());
                saveMenuResult();
            }
        }
        // Code 10 comes from onAgreementRequired after a passing 4G check, so for
        // VersionFlagOneBis the pendingValue set on the tap ("1") is now sent as the
        // ELECTRONIC_DOG change.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            electronicDogController.updateEdogAuth(hisiMenu.getEdog_auth());
            if (connectionType == DashCamConstants.VersionFlagOneBis) {
                notifyMenuChange(pendingValue, SettingMenu.ELECTRONIC_DOG);
            }

        }
        // Code 20 comes from the agreement link, so only the auth value is pushed and no switch
        // changes.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            electronicDogController.updateEdogAuth(hisiMenu.getEdog_auth());
        }
    }

    /**
     * Last toggle value from onClick, kept across the 4G check and agreement screen so
     * onActivityResult can send it afterwards.
     */
    String pendingValue = "";


    /**
     * Hides the privacy texts first, then shows them only when the rebuilt list has
     * GROUP_EDOG_BROADCAST; only menuAdapter is notified, so the header row is not rebound.
     */
    private void refreshMenu() {
        settingMenus.clear();
        setPrivacyVisible(false);
        for (SettingMenuItem settingMenuItem : getDashCam().getSettingConfig().getElectronicDogMenus(hisiMenu,
                getType2(), getModule(), getChannel())) {
            settingMenus.add(settingMenuItem.getSettingMenu());
        }
        if (settingMenus.contains(SettingMenu.GROUP_EDOG_BROADCAST)) {
            setPrivacyVisible(true);
        }
        menuAdapter.notifyDataSetChanged();
    }



    /**
     * Positions here are local to this adapter, so the header row in front of it in the
     * ConcatAdapter does not shift indexes into settingMenus.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return settingMenus != null ? settingMenus.size() : 0;
        }
    }

    /**
     * Holders are recycled across row types, so bindView sets visibility and listeners again for
     * every case.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, valueView, explainView;
        View arrowView;
        ImageView switchView;
        View divider, settingLayout;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            divider = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
            settingLayout = itemView.findViewById(R.id.setting_ll);

        }

        /**
         * For each switch row, the icon shows open only when the hisiMenu field is "1"; a null
         * hisiMenu or empty field shows closed and removes the click listener so the row cannot be
         * toggled.
         */
        public void bindView(int position) {
            SettingMenu settingMenu = settingMenus.get(position);
            arrowView.setVisibility(View.GONE);
            valueView.setText("");
            switch (settingMenu) {
                // Header-like row: smaller primary-colored title, no switch, and the item itself
                // made non-clickable.
                case GROUP_EDOG_BROADCAST:
                    nameView.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_title);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    nameView.setTextColor(ContextCompat.getColor(activity, com.mibetro.midrive.base.R.color.textColorPrimary));
                    explainView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ELECTRONIC_DOG:
                    nameView.setText(R.string.dc_setting_cloud_electronic_dog_open);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_cloud_electronic_dog_open_explain);
                    divider.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_on())) {
                        switchView.setImageResource("1".equals(hisiMenu.getEdog_on()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(this);
                    } else {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(null);//始终默认显示关闭，并且禁止点击
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    nameView.setText(R.string.dc_eclouddog_road_facility);
                    explainView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_ratelimit_enable())) {
                        switchView.setImageResource("1".equals(hisiMenu.getEdog_ratelimit_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(this);
                    } else {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(null);//始终默认显示关闭，并且禁止点击
                    }
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    nameView.setText(R.string.dc_eclouddog_electronic_eye);
                    explainView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_photo_enable())) {
                        switchView.setImageResource("1".equals(hisiMenu.getEdog_photo_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(this);
                    } else {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(null);//始终默认显示关闭，并且禁止点击
                    }
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    nameView.setText(R.string.dc_eclouddog_road_condition);
                    explainView.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    switchView.setVisibility(View.VISIBLE);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getEdog_roadconditions_enable())) {
                        switchView.setImageResource("1".equals(hisiMenu.getEdog_roadconditions_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(this);
                    } else {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(null);//始终默认显示关闭，并且禁止点击
                    }
                    break;
            }
            // Whatever its type, the last row gets the broadcast explanation and no divider; with
            // four rows, position 3 meets 3 >= 4 - 1.
            if (position >= settingMenus.size() - 1) {//最后一个特殊处理
                explainView.setVisibility(View.VISIBLE);
                explainView.setText(R.string.dc_setting_cloud_electronic_dog_broadcast_explain);
                divider.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition is relative to MenuAdapter, not the ConcatAdapter, so it
            // lines up with settingMenus despite the header.
            SettingMenu settingMenu = settingMenus.get(getBindingAdapterPosition());
            switch (settingMenu) {
                case ELECTRONIC_DOG:
                    // Toggles from the current value: "1" becomes "0", and anything else,
                    // including null or "0", becomes "1".
                    pendingValue = "1".equals(hisiMenu.getEdog_on()) ? "0" : "1";
                    if (connectionType == DashCamConstants.VersionFlagOneBis) {
                        // Turning on first requires the 4G check
                        if ("1".equals(pendingValue)) {
                            onFourGCheck();
                        } else {
                            notifyMenuChange(pendingValue, settingMenu);
                        }
                    }
                    if (connectionType == DashCamConstants.VersionFlagTwoBis) {
                        notifyMenuChange(pendingValue, settingMenu);
                    }
                    break;
                case ELECTRONIC_DOG_RATELIMIT:
                    pendingValue = "1".equals(hisiMenu.getEdog_ratelimit_enable()) ? "0" : "1";
                    notifyMenuChange(pendingValue, settingMenu);
                    break;
                case ELECTRONIC_DOG_PHOTO:
                    pendingValue = "1".equals(hisiMenu.getEdog_photo_enable()) ? "0" : "1";
                    notifyMenuChange(pendingValue, settingMenu);
                    break;
                case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                    pendingValue = "1".equals(hisiMenu.getEdog_roadconditions_enable()) ? "0" : "1";
                    notifyMenuChange(pendingValue, settingMenu);
                    break;
            }
        }
    }

    /**
     * The ConcatAdapter puts the single header row ahead of the menu rows. updateEdogAuth is
     * called with the current edog_auth, which requires electronicDogController and hisiMenu to be
     * set already.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycleView);
        privacyTv = findViewById(R.id.privacy_tv);
        privacyTv2 = findViewById(R.id.privacy_tv2);
        privacyTv2.setText(R.string.dc_setting_cloud_electronic_dog_agreement);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        menuAdapter = new MenuAdapter();
        concatAdapter = new ConcatAdapter(new HeaderAdapter(), menuAdapter);
        recyclerView.setAdapter(concatAdapter);
        electronicDogController.updateEdogAuth(hisiMenu.getEdog_auth());
        // The agreement link opens the agreement screen with request code 20.
        privacyTv2.setOnClickListener(this::onAgreementClick);
    }

    /**
     * Always exactly one row with fixed text and icon; the position argument is ignored.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull HeaderViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public HeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.setting_top_tv);
                iconView = itemView.findViewById(R.id.setting_top_iv);
            }

            public void bindView(int position) {
                titleView.setText(R.string.dc_setting_cloud_electronic_dog_explain);
                iconView.setImageResource(R.mipmap.dc_ic_electronic_dog);
            }
        }

    }

    /**
     * Both privacy texts always share one visibility.
     */
    private void setPrivacyVisible(boolean isVisible) {
        privacyTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        privacyTv2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void onAgreementClick(View view) {
        openAgreement(20);
    }

    /**
     * Any value other than "1" counts as not agreed.
     */
    public void setAgreedValue(String value) {
        hisiMenu.setEdog_auth(value);
        agreed = "1".equals(value);
    }

    private void onFourGCheck() {
        requestFourGStatus();
    }

    // Opens the agreement only when the device reports 4G as online
    private void requestFourGStatus() {
        // Both callbacks hide the progress dialog. An error shows nothing more, while a response
        // that is null or not "1" shows the 4G dialog instead of the agreement.
        new GetStatus4g(this, new ResponseCallback<Status4g>() {
            @Override
            public void onError(int code, String message) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(Status4g status4g) {
                hideProgressDialog();
                if (status4g != null && "1".equals(status4g.getStatus4G())) {
                    onAgreementRequired();
                } else {
                    showFourGDialog();
                }
            }
        }).send();
    }

    /**
     * Informational only: the single button has a null listener, so it just closes the dialog.
     */
    public void showFourGDialog() {
        MessageDialog d = new MessageDialog(this);
        d.setDialogTitle(getString(R.string.dc_setting_cloud_electronic_4g_dialog_title));
        d.setMessage(getString(R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        d.setRightButton(getString(R.string.dc_i_know), null);
        d.show();
    }

    /**
     * The progress dialog stays up until one of the on...Result methods or onModifyFailed hides
     * it.
     */
    private void notifyMenuChange(String value, SettingMenu id) {
        showProgressDialog();
        switch (id) {
            case ELECTRONIC_DOG_RATELIMIT:
                electronicDogController.setEdogRateLimit(value);
                break;
            case ELECTRONIC_DOG_PHOTO:
                electronicDogController.setEdogPhoto(value);
                break;
            case CLOUD_ELECTRONIC_DOG_ROAD_CONDITION:
                electronicDogController.setRoadCondition(value);
                break;
            case ELECTRONIC_DOG:
                electronicDogController.setEdogOn(value);
                break;
        }
    }

    /**
     * Reached after the 4G check succeeds; code 10 makes onActivityResult resend pendingValue.
     */
    public void onAgreementRequired() {
        openAgreement(10);
    }

    /**
     * Passes the current agreed flag; the chosen request code comes back in onActivityResult and
     * decides whether a switch change follows.
     */
    private void openAgreement(int requestCode) {
        SetCloudDogAgreementAct.start(activity, getCurrentDeviceId(), agreed, requestCode, connectionType);
        overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }

    /**
     * Order matters: the auth is stored first so that saveMenuResult serializes it and the status
     * text reflects it.
     */
    public void onAgreementResult(String value) {
        setAgreedValue(value);
        saveMenuResult();
        updateAgreementText();
    }

    private void updateAgreementText() {
        if (agreed) {
            privacyTv.setText(R.string.dc_setting_cloud_electronic_dog_had_joined_status);

        } else {
            privacyTv.setText(R.string.dc_setting_cloud_electronic_dog_not_join_status);
        }
    }

    /**
     * A successful switch-off also sends "0" through notifyEdogOff. refreshMenu rebuilds the list
     * from the updated hisiMenu rather than only rebinding rows. A failure leaves hisiMenu
     * unchanged.
     */
    public void onEdogOnResult(Boolean success, String value) {
        hideProgressDialog();
        if (success) {
            if ("0".equals(value)) {
                electronicDogController.notifyEdogOff("0");
            }
            hisiMenu.setEdog_on(value);
            refreshMenu();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * Unlike onEdogOnResult, this only rebinds the existing rows; the list itself is not rebuilt.
     */
    public void onEdogPhotoResult(Boolean success, String value) {
        hideProgressDialog();
        if (success) {
            hisiMenu.setEdog_photo_enable(value);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    public void onEdogRateLimitResult(Boolean success, String value) {
        hideProgressDialog();
        if (success) {
            hisiMenu.setEdog_ratelimit_enable(value);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    public void onRoadConditionResult(Boolean success, String value) {
        hideProgressDialog();
        if (success) {
            hisiMenu.setEdog_roadconditions_enable(value);
            menuAdapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            saveMenuResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    public void onModifyFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * Serializes the whole hisiMenu under "menu" with RESULT_OK; it is called after every accepted
     * change so the caller always gets the latest state.
     */
    private void saveMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setKeptResult(Activity.RESULT_OK, intent);
    }
}
