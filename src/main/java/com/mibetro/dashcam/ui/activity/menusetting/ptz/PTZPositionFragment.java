/*
 * Settings page listing two PTZ camera positions, the default boot position and the stop-and-guard
 * position, each of which leads to an adjustment screen after an ADAS check. loadData fills the
 * shared item list with two string keys, and PositionItemAdapter maps each key to its texts and
 * click handler. A click goes through checkAdasThen, which reads the ADAS flag from the host's
 * hisiMenu. When ADAS is on and the user confirms, the ADAS settings screen opens instead; when it
 * is off, AdjustDefaultPositionFragment is pushed with the position type. The host reference comes
 * from onAttach, so every handler needs a PTZSettingActivity host.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.ui.activity.menusetting.base.BaseSettingFragment;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingAdasActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class PTZPositionFragment extends BaseSettingFragment {

    private PTZSettingActivity activity;
    /**
     * The item keys double as labels for the adapter's switch; the order in which loadData adds
     * them fixes the row order.
     */
    private static final String DEFAULT_LOCATION_KEY = "default_location";
    private static final String STOP_GUARD_KEY = "Stop_and_guard_position";


    public static PTZPositionFragment newInstance() {
        PTZPositionFragment fragment = new PTZPositionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected SettingItemAdapter createAdapter() {
        return new PositionItemAdapter();
    }

    @Override
    protected void loadData() {
        // The list is cleared before the two keys are added, so a repeated load does not duplicate
        // rows.
        topImage.setImageResource(R.drawable.dc_ic_ptz_setting_working_position);
        topText.setText(R.string.dc_ptz_custom_camera_default_position_desc);
        items.clear();
        items.add(DEFAULT_LOCATION_KEY);
        items.add(STOP_GUARD_KEY);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a PTZSettingActivity; the dialog,
        // title and launch code all read this field.
        activity = (PTZSettingActivity) context;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Sets the host's title each time this page becomes visible, not only on creation.
        activity.setTitle(getString(R.string.dc_ptz_position_setting));
    }


    /**
     * The adapter is built on the fragment's own items list, so the keys loadData adds are the
     * rows it binds.
     */
    private class PositionItemAdapter extends SettingItemAdapter<String> {
        public PositionItemAdapter() {
            super(PTZPositionFragment.this.items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(ViewHolder holder, String item, int position) {
            // A key other than the two constants falls through and leaves the row unbound.
            switch (item) {
                case DEFAULT_LOCATION_KEY:
                    holder.setText2(R.id.name, getString(R.string.dc_default_boot_position))
                    .setVisible(R.id.setting_explain, View.VISIBLE)
                    .setText2(R.id.setting_explain, getString(R.string.dc_ptz_default_boot_ppsition_desc))
                    .setOnClick(R.id.root, (v)->{
                        onDefaultBootClick(v);
                    })
                    ;
                    break;
                case STOP_GUARD_KEY:
                    // The stop-guard row is added last, and it hides its divider.
                    holder.setText2(R.id.name, getString(R.string.dc_ptz_stop_guard_position))
                    .setVisible(R.id.setting_explain, View.VISIBLE)
                    .setText2(R.id.setting_explain, getString(R.string.dc_ptz_stop_guard_position_desc))
                    .setOnClick(R.id.root, (v)->{
                        onStopGuardClick(v);
                    })
                    .setVisible(R.id.divide, View.GONE)
                    ;
                    break;

            }
        }

        private void onDefaultBootClick(View v) {
            checkAdasThen(this::onDefaultBootResult, getString(R.string.dc_default_boot_position));
        }

        /**
         * true means ADAS is on and the user pressed the dialog's setting button, so the ADAS
         * settings open with the menu as JSON; false means ADAS is off, so the adjust page opens
         * with type 0, empty strings and no finish callback.
         */
        private void onDefaultBootResult(Boolean confirmed) {
            if (confirmed) {
                SettingAdasActivity.launch(activity, activity.getCurrentDeviceId(),JSON.toJSONString(activity.hisiMenu) );
            } else {
                start(AdjustDefaultPositionFragment.newInstance(new AdjustPositionModel(0, "", ""), null));
            }
        }

        private void onStopGuardClick(View v) {
            checkAdasThen(this::onStopGuardResult, getString(R.string.dc_ptz_stop_guard_position));
        }

        /**
         * Same choice as onDefaultBootResult, but the adjust page gets type 1 for the stop-guard
         * position.
         */
        private void onStopGuardResult(Boolean confirmed) {
            if (confirmed) {
                SettingAdasActivity.launch(activity, activity.getCurrentDeviceId(),JSON.toJSONString(activity.hisiMenu) );
            } else {
                start(AdjustDefaultPositionFragment.newInstance(new AdjustPositionModel(1, "", ""), null));
            }
        }

        /**
         * Three outcomes. If the menu or its ADAS flag is missing or empty, nothing happens and cb
         * is never called. If the flag is "1", a dialog appears where only the right button calls
         * cb(true), and cancel leaves cb uncalled. Any other value, such as "0", calls cb(false)
         * at once. positionName fills the dialog message through String.format.
         */
        public void checkAdasThen(Consumer<Boolean> cb, String positionName){
            if (null == activity.hisiMenu || TextUtils.isEmpty(activity.hisiMenu.getAdas_on())) {
                return;
            }
            if ("1".equals(activity.hisiMenu.getAdas_on())) {
                MessageDialog dialog = new MessageDialog(activity);

                dialog.setDialogTitle(getString(R.string.dc_please_note));
                dialog.setMessage(String.format(getString(R.string.dc_ptz_note_adas_open), positionName));
                dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.setting), v->cb.accept(true));

                dialog.show();
            } else {
                cb.accept(false);
            }
        }

    }


}
