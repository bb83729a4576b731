/*
 * Shows the ADAS settings screen for one dash cam: a switch row and, while the device reports ADAS
 * on, an alert-settings row and a lens-calibration row. The device's menu state arrives as a JSON
 * HisiMenu string. onCreate parses it, and rebuildMenuList turns it into menuList, which the inner
 * adapter and view holder read. Row clicks either send a flag request to the device, open the
 * alert settings, or open a camera angle check. Their results come back through onActivityResult.
 * Changes to hisiMenu from the switch request and from the alert screen are serialized back as
 * this activity's result, so the launching screen receives the new state.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.MultiStringFlagRequest;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import callback.ResponseCallback2;


public class SettingAdasActivity extends BaseDeviceActivity {
    /**
     * Request code under which launch opens this screen; onActivityResult also treats a RESULT_OK
     * reply carrying this code as the return from the alert settings screen.
     */
    public static final int REQUEST_CODE_SETTING_ADAS = 1;
    /**
     * Intent and saved-state key for the HisiMenu JSON. It is used for the input read in launch
     * and onCreate and for the result written by setMenuResult.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Key of the HisiAdasAttr JSON read from a returned alert-settings result.
     */
    public static final String EXTRA_ADAS_ATTR = "adasAttr";
    private RecyclerView recyclerView;
    private AdasMenuAdapter adapter;

    /**
     * Rows currently shown, rebuilt from hisiMenu; the adapter reads this list directly, so every
     * change to it must be followed by a notify call.
     */
    private List<SettingMenu> menuList = new ArrayList<>();
    /**
     * Device menu state parsed from JSON. It stays null when no menu string was supplied, and then
     * bindView gives the rows no click listeners.
     */
    private HisiMenu hisiMenu;

    // Request and result codes exchanged with the camera angle check screens
    public static final int REQUEST_CAMERA_LENS_CALIBRATION_SWITCH = 10;
    public static final int RESULT_CAMERA_LENS_CALIBRATION = 20;
    /**
     * These two share the values 10 and 20 with the pair above, so the comparisons in
     * onActivityResult match whichever name is used.
     */
    public static final int REQUEST_CAMERA_ANGLE_CHECK_ADAS = 10;
    public static final int RESULT_CAMERA_ANGLE_CHECK_ADAS = 20;

    /**
     * Starts this screen for a result under REQUEST_CODE_SETTING_ADAS, passing the menu JSON and
     * the device id; the caller gets the updated menu JSON back under EXTRA_MENU.
     */
    public static void launch(Activity activity,  String deviceId,String menuValue) {
        Intent i = new Intent(activity, SettingAdasActivity.class);
        i.putExtra(EXTRA_MENU, menuValue);
        i.putExtra("deviceId",deviceId);
        activity.startActivityForResult(i,REQUEST_CODE_SETTING_ADAS);
    }

    /**
     * The switch row is always listed first. The alert and calibration rows appear only while
     * adas_on is exactly "1", so with adas_on "0" or a null menu the screen has one row, otherwise
     * three.
     */
    private void rebuildMenuList() {
        menuList.clear();
        menuList.add(SettingMenu.ADAS);
        if (hisiMenu != null &&!TextUtils.isEmpty(hisiMenu.getAdas_on()) && "1".equals(hisiMenu.getAdas_on())) {
            // Inside this branch adas_on is already "1", so this flag is always true and the alert
            // row is always added here.
            boolean supportSetADASWarn = "1".equals(hisiMenu.getAdas_on());
            if (supportSetADASWarn) {
                menuList.add(SettingMenu.ADAS_ALERT);
            }
            menuList.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        }
        // Needs adapter to exist, which is why onCreate runs initViews before this method.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_adas);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_adas_explain);
        TextView tv = (TextView) findViewById(R.id.setting_bottom);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The underlined footer text opens the ADAS guide for the current device.
        tv.setOnClickListener(this::openGuideHelper);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new AdasMenuAdapter();
        recyclerView.setAdapter(adapter);
    }


    private void openGuideHelper(View view) {
        SettingCommonHelperActivity.start(this, getCurrentDeviceId(), HelperModel.GUIDE_ADAS);
    }

    public class AdasMenuAdapter extends RecyclerView.Adapter<AdasMenuViewHolder> {

        @Override
        public void onBindViewHolder(AdasMenuViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public AdasMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdasMenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuList != null ? menuList.size() : 0;
        }
    }

    public class AdasMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        TextView explainView;
        View settingLayout;

        public AdasMenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = (TextView) itemView.findViewById(R.id.setting_explain);
            settingLayout=itemView.findViewById(R.id.setting_ll);
        }

        public void bindView(int position) {
            // Each row type sets the visibility of the switch, arrow and explanation itself,
            // because a recycled holder keeps whatever a previous row set.
            SettingMenu menu = menuList.get(position);
            switch (menu) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_switch);
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    valueView.setText("");
                    explainView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    // With no menu or an empty adas_on, the switch is drawn closed and the row
                    // gets no click listener, so an unknown state cannot be toggled.
                    if(hisiMenu != null &&!TextUtils.isEmpty(hisiMenu.getAdas_on())){
                        if ("1".equals(hisiMenu.getAdas_on())) {
                            SpannableString summarySpan = new SpannableString(getString(R.string.dc_setting_adas_switch_open_explain));
                            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_open);
                            explainView.setText(sb.append(summarySpan));
                        } else {
                            SpannableString summarySpan = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain));
                            // When ADAS is off, a second explanation is appended and coloured with
                            // the dc_color_ff8500 resource across its whole length.
                            SpannableString summarySpan2 = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain2));
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.dc_color_ff8500));
                            summarySpan2.setSpan(redSpan, 0, summarySpan2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                            explainView.setText(sb.append(summarySpan).append(summarySpan2));
                        }
                        settingLayout.setOnClickListener(this);
                    }else {
                        switchView.setImageResource(com.mibetro.midrive.base.R.mipmap.ic_switch_close);
                        settingLayout.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert);
                    valueView.setText("");
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.GONE);
                    // The alert and calibration rows are clickable only when a menu was parsed.
                    if(hisiMenu != null){
                         settingLayout.setOnClickListener(this);
                    }else {
                        settingLayout.setOnClickListener(null);
                    }
                    break;
                case ADAS_CAMERA_LENS_CALIBRATION:
                    nameView.setText(R.string.dc_setting_adas_camera_lens_calibration);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_adas_camera_lens_calibration_explain);
                    if(hisiMenu != null){
                        settingLayout.setOnClickListener(this);
                    }else {
                        settingLayout.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider under the last row. With three rows, position 2 is >= 2, so only
            // that row loses it.
            if (position >= menuList.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The clicked row is looked up by its current adapter position, so the action follows
            // menuList even after the list was rebuilt.
            SettingMenu menu = menuList.get(getAbsoluteAdapterPosition());
            switch (menu) {
                case ADAS:
                    if(hisiMenu != null &&!TextUtils.isEmpty(hisiMenu.getAdas_on())){
                        // Turning ADAS off is sent straight to the device. Turning it on first
                        // asks the user to calibrate the camera, and the switch is set to "1" only
                        // after that check returns RESULT_CAMERA_ANGLE_CHECK_ADAS in
                        // onActivityResult.
                        if("1".equals(hisiMenu.getAdas_on())){
                            changeAdasSwitch("0", menu, true);
                        }else {
                            MessageDialog dialog = new MessageDialog(SettingAdasActivity.this);
                            dialog.setDialogTitle(SettingAdasActivity.this.getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                            dialog.setMessage(SettingAdasActivity.this.getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                            dialog.setLeftButton(SettingAdasActivity.this.getString(com.mibetro.midrive.base.R.string.cancel), null);
                            dialog.setRightButton(SettingAdasActivity.this.getString(R.string.dc_setting_adas_camera_lens_calibration_start_correct), this::launchCameraAngleCheck);
                            dialog.show();
                        }
                    }

                    break;
                case ADAS_ALERT:
                    if(hisiMenu != null){
                        // Copies the seven ADAS fields into a HisiAdasAttr and passes it, together
                        // with the whole menu, as JSON; the edited values come back through
                        // onActivityResult.
                        HisiAdasAttr attr = new HisiAdasAttr();
                        attr.setAdas_on(hisiMenu.getAdas_on());
                        attr.setAdas_environment_lable(hisiMenu.getAdas_environment_lable());
                        attr.setAdas_lane_departure(hisiMenu.getAdas_lane_departure());
                        attr.setAdas_limber_launch(hisiMenu.getAdas_limber_launch());
                        attr.setAdas_limber_crash(hisiMenu.getAdas_limber_crash());
                        attr.setAdas_people_crash(hisiMenu.getAdas_people_crash());
                        attr.setAdas_nonmotor_vehicle(hisiMenu.getAdas_nonmotor_vehicle());

                        SettingAdasAlertSettingActivity.start(SettingAdasActivity.this, getCurrentDeviceId(), JSON.toJSONString(attr),JSON.toJSONString(hisiMenu));
                    }
                    break;
                case ADAS_CAMERA_LENS_CALIBRATION:
                    // Category 3 devices use CameraAngleCheckActivity, other devices the device
                    // angle check screen. Both calls pass RESULT_CAMERA_LENS_CALIBRATION (20),
                    // which onActivityResult matches as a request code to run
                    // refreshAdasAfterCalibration instead of turning the switch on.
                    if (getDashCam().getDashCamCategory() == 3) {
                        CameraAngleCheckActivity.start(SettingAdasActivity.this, getCurrentDeviceId(), RESULT_CAMERA_LENS_CALIBRATION);
                    } else {
                        SettingDeviceCameraAngleCheckActivity.start(SettingAdasActivity.this, getCurrentDeviceId(), 1, RESULT_CAMERA_LENS_CALIBRATION);
                    }
                    break;
            }
        }

        /**
         * Right-button action of the enable dialog. It passes
         * REQUEST_CAMERA_LENS_CALIBRATION_SWITCH (10), which onActivityResult matches to turn ADAS
         * on after a successful check.
         */
        private void launchCameraAngleCheck(View view) {
            if (getDashCam().getDashCamCategory() == 3) {
                CameraAngleCheckActivity.start(SettingAdasActivity.this, getCurrentDeviceId(), REQUEST_CAMERA_LENS_CALIBRATION_SWITCH);
            } else {
                SettingDeviceCameraAngleCheckActivity.start(SettingAdasActivity.this, getCurrentDeviceId(), 1, REQUEST_CAMERA_LENS_CALIBRATION_SWITCH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply with data is taken as the alert settings result. hisiMenu is
        // dereferenced below; the alert row that leads here is only listed when a menu was parsed.
        if (requestCode == REQUEST_CODE_SETTING_ADAS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String attrStr = data.getStringExtra(EXTRA_ADAS_ATTR);
                if(!TextUtils.isEmpty(attrStr)){
                    HisiAdasAttr attr = JSON.parseObject(attrStr,HisiAdasAttr.class);
                    // Only the seven ADAS fields are overwritten; the rest of hisiMenu keeps its
                    // values.
                    hisiMenu.setAdas_on(attr.getAdas_on());
                    hisiMenu.setAdas_environment_lable(attr.getAdas_environment_lable());
                    hisiMenu.setAdas_lane_departure(attr.getAdas_lane_departure());
                    hisiMenu.setAdas_limber_crash(attr.getAdas_limber_crash());
                    hisiMenu.setAdas_limber_launch(attr.getAdas_limber_launch());
                    hisiMenu.setAdas_people_crash(attr.getAdas_people_crash());
                    hisiMenu.setAdas_nonmotor_vehicle(attr.getAdas_nonmotor_vehicle());
                }
                String hisiMenuStr = data.getStringExtra("hisimenu");
                if (!TextUtils.isEmpty(hisiMenuStr)) {
                    HisiMenu sMenu = JSON.parseObject(hisiMenuStr,HisiMenu.class);
                    // Only restrictionboard is taken from the returned full menu.
                    hisiMenu.setRestrictionboard(sMenu.getRestrictionboard());
                }
                // Publishes the merged menu so the launching screen sees the alert changes.
                setMenuResult();
            }
        }else if (requestCode == REQUEST_CAMERA_LENS_CALIBRATION_SWITCH) {
            // A successful angle check started from the enable dialog now sends the switch-on
            // request, with the progress dialog shown.
            if (resultCode == RESULT_CAMERA_ANGLE_CHECK_ADAS) {
                changeAdasSwitch("1", SettingMenu.ADAS, true);
            }
        } else if (requestCode == RESULT_CAMERA_LENS_CALIBRATION) {
            if (resultCode == RESULT_CAMERA_ANGLE_CHECK_ADAS) {
                refreshAdasAfterCalibration();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_adas);
        setTitle(getString(R.string.dc_setting_adas_title));
        String valueStr;
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so a menu changed before recreation
            // and written by onSaveInstanceState is not replaced by the original launch value.
            valueStr = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            valueStr = getIntent().getStringExtra(EXTRA_MENU);
        }
        // An empty or missing string leaves hisiMenu null, which gives a single, non-clickable
        // switch row.
        if(!TextUtils.isEmpty(valueStr)){
            hisiMenu = JSON.parseObject(valueStr, HisiMenu.class);
        }
        // initViews must run first because rebuildMenuList notifies the adapter that initViews
        // creates.
        initViews();
        rebuildMenuList();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current menu, including changes made by requests, so onCreate can restore it.
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
    }

    /**
     * Sends the HisiCardFlagRequest with "1" after a calibration check started from the
     * calibration row. Both callbacks only hide the progress dialog, and the Boolean outcome
     * changes no state and no rows.
     */
    private void refreshAdasAfterCalibration() {
        HisiCardFlagRequest request = new HisiCardFlagRequest(SettingAdasActivity.this, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(final int code, final String msg) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(final Boolean aBoolean) {
                hideProgressDialog();
                if (aBoolean) {
                } else {
                }
            }
        });
        request.sendCommand("1");
    }

    private void setMenuResult() {
        Intent intent = new Intent();
        // Uses the same EXTRA_MENU key as the launch input, so the caller reads back a full
        // HisiMenu JSON.
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setKeptResult(RESULT_OK, intent);
    }

    /**
     * Only the ADAS menu is handled. It sends value through MultiStringFlagRequest and, on a
     * response, stores it in hisiMenu, rebuilds the rows and publishes the result. An error leaves
     * hisiMenu untouched and shows a failure snack.
     */
    private void changeAdasSwitch(final String value,final SettingMenu menu,boolean anim){
        if (anim) {
            showProgressDialog();
        }
        switch (menu) {
            case ADAS:
                MultiStringFlagRequest multiStringFlagRequest = new MultiStringFlagRequest(SettingAdasActivity.this, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        hideProgressDialog();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideProgressDialog();
                        // Any response counts as success whatever its Boolean value. On rebuild,
                        // "1" adds the alert and calibration rows and "0" removes them.
                        hisiMenu.setAdas_on(value);
                        rebuildMenuList();
                        showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                        setMenuResult();
                    }
                });
                multiStringFlagRequest.sendFlagOne(value);
                break;
        }
    }

}
