/*
 * Shows the event-detection settings for a dash cam: a master switch and, when the inherited
 * hisiMenu carries a parking sensitivity value, a sensitivity row. onCreate builds the list views
 * first, then picks a presenter from the connection type and fills the menu rows. Row taps go
 * through dispatchMenuAction to the presenter, and the public on… methods then hide the progress
 * dialog, update hisiMenu, redraw the list and store the menu as JSON in the result intent.
 * hisiMenu, showSuccessSnack and sensitivityIndex are shared between the row binding, the dialogs
 * and these result methods.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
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
import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.EventDetectionPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.present.SettingEventDetectionPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ActionCallback;
import com.mibetro.dashcam.ui.activity.menusetting.contract.EventDetectContract;
import app.view2.QuickViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SettingEventDetectionActivity extends BleSettingActivity {

    public static final String EVENT_DETECT_TYPE = "4";
    private static final int REQUEST_CODE = 1;
    private List<SettingMenu> menus = new ArrayList<>();
    private RecyclerView recyclerView;
    private EventDetectAdapter adapter;
    /**
     * Set only when the connection type matches one of the two flags checked in initPresenter;
     * otherwise it stays null.
     */
    EventDetectContract presenter;
    private Context context;
    /**
     * Cleared by setDetectionOff and set again by saveParkingEnable; onSwitchChanged reads it to
     * decide whether a value other than the "one" constant gets a success snack.
     */
    private boolean showSuccessSnack = true;
    /**
     * Position of the current sensitivity within the menu's hisi values. It is recomputed each
     * time the sensitivity row is bound and is used as the preselected choice in the sensitivity
     * dialog.
     */
    private int sensitivityIndex;

    /**
     * Passes the menu JSON, connection type and device id as extras and starts for result with
     * code 1, so the caller receives the updated menu JSON in its result intent.
     */
    public static void launch(Activity context, String deviceId, String menuMsg, int conType) {
        Intent intent = new Intent(context, SettingEventDetectionActivity.class);
        intent.putExtra("menu", menuMsg);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Must run after initViews, because loadMenus fills the list that the already attached adapter
     * reads from.
     */
    private void initPresenter() {
        this.context = this;
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagOneBis) {
            presenter = new EventDetectionPresenter(this);
        }
        // The second connection type also resolves the device through BleDeviceManager, using the
        // record stored in DeviceDatabase for this device id.
        if (BleSettingActivity.connectionType == DashCamConstants.VersionFlagTwoBis) {
            presenter = new SettingEventDetectionPresenter(this, BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, DeviceDatabase.getInstance(this).getDeviceById(deviceId)));
        }
        loadMenus();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_event_detect);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_event_detect_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new EventDetectAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * One of the two actions given to the wire-open alert. It sends the zero value to turn
     * detection back off and mutes the success snack for the following off result.
     */
    private void setDetectionOff() throws Exception {
        showSuccessSnack = false;
        presenter.setEventDetection(DashCamConstants.VersionDefaultZero);
    }

    /**
     * The other alert action. It keeps the enabled value locally without sending anything more to
     * the device, then refreshes the list and sets the result.
     */
    private void saveParkingEnable(String enable) throws Exception {
        showSuccessSnack = true;
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
        hisiMenu.setParking_activity_enable(enable);
        adapter.notifyDataSetChanged();
        returnResult();
    }

    /**
     * The switch needs no option index, so -1 is passed; the switch case in dispatchMenuAction
     * never reads it.
     */
    private void onSwitchClicked(SettingMenu menu, View v) {
        dispatchMenuAction(-1, menu);
    }

    private void onSensitivitySelected(SettingMenu menu, int index) {
        dispatchMenuAction(index, menu);
    }

    /**
     * The dialog lists the display names and preselects sensitivityIndex. The chosen index is
     * later used to pick the hisi value at the same position.
     */
    private void onSensitivityClicked(SettingMenu menu, View view) {
        DashCamUtils.showChoiceDialogNoMessage(this, getString(R.string.dc_sensitivity), sensitivityIndex,
                menu.getValuesDisplay(), index -> onSensitivitySelected(menu, index));
    }

    private void setItemEnabled(QuickViewHolder viewHolder, boolean enabled) {
        viewHolder.findView(R.id.setting_ll).setEnabled(enabled);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    /**
     * Shows the progress dialog before the presenter call; the result callbacks below hide it
     * again.
     */
    private void dispatchMenuAction(int index, SettingMenu menu) {
        showProgressDialog();
        switch (menu) {
            case EVNET_DETECT_TOTAL_SWITCH:
                // Sends the value that DashCamUtils.getAltTagPrimary derives from the current
                // enable flag.
                presenter.setEventDetection(DashCamUtils.getAltTagPrimary(hisiMenu.getParking_activity_enable()));
                break;
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                // The index must lie within getHisiValues(), since it picks the value sent to the
                // device by position.
                presenter.setParkingSensitivity(menu.getHisiValues()[index]);
                break;
            default:
                break;
        }
    }

    /**
     * Binds one row from menus. The switch row shows its open or closed icon from the current
     * enable flag. The sensitivity row shows its current display value and is disabled while
     * detection is off.
     */
    private void bindItem(QuickViewHolder holder, int i) {
        final SettingMenu menu = menus.get(i);
        holder.setText(R.id.name, menu.getNameString());
        if (menu.isSwitch()) {
            holder.setVisible(R.id.list_arrow, false).setVisible(R.id.btn_switch, true).setImageResource(R.id.btn_switch, DashCamUtils.isEnabledValue(hisiMenu.getParking_activity_enable()) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open : com.mibetro.midrive.base.R.mipmap.ic_switch_close)
                    .setOnClickListener(R.id.setting_ll, v -> onSwitchClicked(menu, v));
        } else if (menu.isSens()) {
            sensitivityIndex = DashCamUtils.indexOfString(menu.getHisiValues(), hisiMenu.getParking_activity_sens());
            holder.setVisible(R.id.list_arrow, true).setVisible(R.id.btn_switch, false).setText(R.id.value, menu.getValuesDisplay()[sensitivityIndex]).setText(R.id.setting_explain, getString(R.string.dc_event_senser_explain)).setOnClickListener(R.id.setting_ll, v -> onSensitivityClicked(menu, v));
            setItemEnabled(holder, DashCamUtils.isEnabledValue(hisiMenu.getParking_activity_enable()));
        }
        // Hides the divider on the last row. With two rows, row 1 matches because 1 >= 2 - 1.
        if(i >= adapter.getItemCount() - 1) {
            holder.setVisible(R.id.divide, false);
        }
    }

    /**
     * The master switch is always the first row. A sensitivity row is added only when hisiMenu has
     * a non-empty parking sensitivity, and a Mai2200HisiDashCamIntl camera gets the four-level
     * variant instead of the common one.
     */
    public void loadMenus() {
        this.menus.clear();
        this.menus.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
        if (!TextUtils.isEmpty(hisiMenu.getParking_activity_sens())) {
            SettingMenu menuItem = SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY;
            DashCam camera = getDashCam();
            if (camera != null && camera instanceof Mai2200HisiDashCamIntl) {
                menuItem = SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY;
            }
            this.menus.add(menuItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_event_detection);
        // initViews runs before initPresenter so that the adapter exists before the menu rows are
        // filled.
        initViews();
        initPresenter();
    }

    public void onSwitchChanged(String value, ActionCallback cb) {
        hideProgressDialog();
        if (DashCamConstants.VersionDefaultOne.equals(value)) {
            // Switching on needs the user's confirmation first
            DialogHelper.showWireOpenAlert(this, this::setDetectionOff, () -> saveParkingEnable(value), getPluginName());
        } else {
            if (showSuccessSnack) {
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            }
            // Any value other than the "one" constant is stored straight away and returned to the
            // caller.
            hisiMenu.setParking_activity_enable(value);
            adapter.notifyDataSetChanged();
            returnResult();
        }
    }

    public void onSwitchFailed() {
        hideProgressDialog();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    /**
     * Runs the callback before redrawing, so the list shows its changes. If the callback throws,
     * the stack trace is printed and the success snack and result are still applied.
     */
    public void onOperationDone(Boolean success, ActionCallback cb) {
        hideProgressDialog();
        if (success) {
            try {
                cb.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * The error is a string resource id. The dialog has one acknowledge button with no listener.
     */
    public void showErrorDialog(int error) {
        hideProgressDialog();
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(context.getString(error));
        dialog.setSingleButton(context.getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    /**
     * Shows one row per entry in menus using dc_item_setting; all binding is left to bindItem.
     */
    public class EventDetectAdapter extends RecyclerView.Adapter<QuickViewHolder> {

        @Override
        public void onBindViewHolder(QuickViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public QuickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QuickViewHolder(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menus == null ? 0 : menus.size();
        }
    }
}
