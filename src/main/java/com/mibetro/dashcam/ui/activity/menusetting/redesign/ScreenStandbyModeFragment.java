/*
 * Lets the user pick the screen standby mode from a list and sends the choice to the host's
 * presenter. Display names and device values come from two string arrays paired by index, so both
 * arrays must keep the same length and order. prepareData takes the presenter and the HisiMenu
 * from the host, then finds the selected row from the menu's current screen-off type. On a
 * successful change the menu and selection are updated and the host is asked to return its result;
 * both success and failure then close the host.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.BaseSettingFragment;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.ui.activity.menusetting.contract.ScreenStandbyListener;

import java.util.Arrays;

public class ScreenStandbyModeFragment extends BaseSettingFragment {

    private ScreenStandbyModeActivity activity;
    private ModeListAdapter adapter;

    /**
     * Display labels shown in the list; index i matches values[i].
     */
    private String[] names;
    /**
     * Device-side values; the chosen one is sent to the presenter and, on success, stored in the
     * menu.
     */
    private String[] values;

    private HisiMenu menu;
    private ScreenStandbyListener presenter;

    /**
     * Row highlighted in the list; it stays 0 when the host has no menu.
     */
    private int selectedIndex;

    private void loadSettings() {
        names = getResources().getStringArray(R.array.screen_standby_mode_names);
        values = getResources().getStringArray(R.array.screen_standby_mode_values);
        menu = activity.hisiMenu;
        if (menu != null) {
            // The current screen-off type is matched against values, not names, to find the row to
            // highlight.
            selectedIndex = DashCamUtils.indexOfString(values, menu.getScreenoff_type());
        }
    }

    public static ScreenStandbyModeFragment newInstance() {
        ScreenStandbyModeFragment fragment = new ScreenStandbyModeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SettingItemAdapter createAdapter() {
        adapter = new ModeListAdapter();
        return adapter;
    }

    @Override
    protected void loadData() {
        items.clear();
        // The rows are built from names, so loadSettings must already have filled it when this
        // runs.
        items = Arrays.asList(names);
    }

    public void onModifyFail() {
        // Hides the circle progress and reports failure without touching the menu or the
        // selection.
        hideCircleProgress();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    public void onModifyResult(Boolean success, String value) {
        hideCircleProgress();
        if (success) {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
            // Success updates the cached menu and moves the highlight to the new value's row
            // before the list is redrawn.
            menu.setScreenoff_type(value);
            selectedIndex = DashCamUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            activity.returnResult();
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
        // Runs on both success and failure, so the screen closes either way.
        DashCamUtils.finishActivity(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a ScreenStandbyModeActivity.
        activity = (ScreenStandbyModeActivity) context;
    }

    @Override
    public void prepareData() {
        // Runs when the view is made, after the host's onCreate has set its presenter and menu,
        // also for a fragment restored while that onCreate was still running.
        presenter = activity.presenter;
        loadSettings();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The title, header image and texts are set again each time the fragment becomes visible.
        _mActivity.setTitle(getString(R.string.dc_screen_standby_mode_title));
        topImage.setImageResource(R.mipmap.dc_ic_screen_power);
        topText.setText(R.string.dc_screen_standby_mode_desc);
        descText.setText(R.string.dc_screen_standby_mode_explain);
    }

    private class ModeListAdapter extends SettingItemAdapter<String> {

        public ModeListAdapter() {
            super(ScreenStandbyModeFragment.this.items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting2;
        }

        @Override
        protected void bindItem(SettingItemAdapter.ViewHolder holder, final String item, final int position) {
            // Each row is first drawn unselected, because a recycled holder may still show an
            // earlier row's selection; only the selected row is then restyled.
            holder.setVisible(R.id.selected_iv, View.GONE)
                    .setText2(R.id.name, items.get(position))
                    .setTextColor2(R.id.name, getResources().getColor(com.mibetro.midrive.base.R.color.textColorTertiary))
                    .setBackground2(R.id.setting_item_rl, ContextCompat.getDrawable(activity, R.drawable.bg_setting_item_unselected))
                    .setOnClick(R.id.setting_item_rl, v -> onItemClick(position, v));

            if (selectedIndex == position) {
                holder.setVisible(R.id.selected_iv, View.VISIBLE)
                        .setTextColor2(R.id.name, getResources().getColor(R.color.colorAccent))
                        .setBackground2(R.id.setting_item_rl, ContextCompat.getDrawable(activity, R.drawable.bg_setting_item_selected));
            }
        }

        private void onItemClick(int position, View view) {
            // Tapping the row that is already selected closes the screen and reports success
            // without contacting the presenter.
            if (position == selectedIndex) {
                DashCamUtils.finishActivity(getActivity());
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                return;
            }
            // Sends values[position], the device value paired with the tapped name.
            presenter.onModeSelected(values[position]);
        }
    }
}
