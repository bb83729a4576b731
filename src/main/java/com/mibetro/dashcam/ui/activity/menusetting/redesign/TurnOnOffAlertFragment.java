/*
 * Shows one switch row for the device's sound setting, under a header image and text. onAttach
 * keeps the host activity, and onCreate takes its menu and builds the adapter. loadData puts the
 * single row key into items, and bindItem draws the switch from the menu's soundenable value. A
 * tap asks the host's presenter for the opposite value, and the result comes back through
 * onSoundSettingResult or showModifyFailure, which update the menu and the row.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BaseSettingFragment;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.midrive.base.R;

public class TurnOnOffAlertFragment extends BaseSettingFragment {
    private TurnOnOffAlertActivity activity;
    /**
     * This is the only row key: loadData adds it and bindItem matches on it.
     */
    private static final String TIP_SWITCH_KEY = "turn_on_off_tip_switch";
    private  SwitchSettingAdapter adapter;
    private HisiMenu menu;


    private void initData() {
        adapter=new SwitchSettingAdapter();
        // Keeps a reference to the host's menu object, so the row reads whatever value
        // onSoundSettingResult writes into it.
        menu = activity.menu;
    }

    @Override
    protected void loadData() {
        // Clearing first keeps the list at exactly one row when data is loaded again.
        items.clear();
        items.add(TIP_SWITCH_KEY);
    }

    @Override
    protected SettingItemAdapter createAdapter() {
        // Returns the adapter made in onCreate, so this is null if it is called before onCreate
        // runs.
        return adapter;
    }

    /**
     * 修改失败提示
     */
    public void showModifyFailure() {
        hideCircleProgress();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * 接收声音提示的修改结果
     *
     * @param result     结果
     * @param soundvalue 修改值
     */
    public void onSoundSettingResult(Boolean result, String soundvalue) {
        // The progress indicator is hidden for both outcomes. result is unboxed here, so it must
        // not be null.
        hideCircleProgress();
        if (result) {
            // Storing the new value and then rebinding makes the row show the new state and
            // capture it for the next tap.
            menu.setSoundenable(soundvalue);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            activity.returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    private class SwitchSettingAdapter extends SettingItemAdapter<String> {

        public SwitchSettingAdapter() {
            super(TurnOnOffAlertFragment.this.items);
        }

        @Override
        protected int getLayoutId() {
            return com.mibetro.dashcam.R.layout.dc_item_setting;
        }


        @Override
        protected void bindItem(ViewHolder holder, String item, int position) {
            switch (item) {
                case TIP_SWITCH_KEY:
                    holder.setText2(com.mibetro.dashcam.R.id.name, getString(com.mibetro.dashcam.R.string.dc_turn_on_off_alert_title));
                    if (null == menu || null == menu.getSoundenable()) {
                        holder.setImageRes(com.mibetro.dashcam.R.id.btn_switch, R.mipmap.ic_switch_close).setOnClick(com.mibetro.dashcam.R.id.setting_ll, null);
                    } else {
                        String soundenable = menu.getSoundenable();
                        holder.setVisible(com.mibetro.dashcam.R.id.list_arrow, View.GONE)
                                .setVisible(com.mibetro.dashcam.R.id.btn_switch, View.VISIBLE)
                                .setImageRes(com.mibetro.dashcam.R.id.btn_switch, "1".equals(soundenable) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                                .setOnClick(com.mibetro.dashcam.R.id.setting_ll,v -> {
                                    // soundenable is the value at bind time. It stays current
                                    // because a successful change rebinds the row.
                                    onSwitchClicked(soundenable,v);
                                });
                    }
                    break;
            }
        }
        private void onSwitchClicked(String soundenable, View v) {
            // Requests the opposite of the shown value: "1" becomes "0", and anything else becomes
            // "1".
            activity.presenter.changeSoundEnable("1".equals(soundenable) ? "0" : "1");
        }


    }


    @Override
public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a TurnOnOffAlertActivity or this cast throws ClassCastException.
        // initData and the click handler both depend on it.
        this.activity = (TurnOnOffAlertActivity) context;
    }


    @Override
public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after onAttach, so activity is already set when initData reads its menu.
        initData();
    }


    public static TurnOnOffAlertFragment newInstance() {
        TurnOnOffAlertFragment fragment = new TurnOnOffAlertFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void prepareData() {
        super.prepareData();
        // Fills the header views inherited from the base after the base's own preparation has run.
        _mActivity.setTitle(getString(com.mibetro.dashcam.R.string.dc_turn_on_off_alert_title));
        topImage.setImageResource(com.mibetro.dashcam.R.mipmap.dc_ic_turnonoff_tip);
        topText.setText(com.mibetro.dashcam.R.string.dc_turn_on_off_alert_desc);
    }

}
