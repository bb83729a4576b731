/*
 * Shows the parking monitor step of the device guide, choosing between two layouts from the result
 * of a connection check. onViewCreated calls the presenter's goNext and subscribes to
 * checkConnection. A true result inflates the on stub and builds a settings list. A false result
 * or an error finishes the guide on the presenter and inflates the off stub, filled with the tip
 * text and icon from the arguments. The list comes from refreshMenu, which rebuilds every row from
 * the presenter's current name string parsed as JSON. It runs again after a default park monitor
 * value is written and whenever the adapter calls back. The status bar switches between white and
 * a light grey across the on state, onResume, the next click and onDestroyView.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.StationaryCarSettingAdapter;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import androidx.annotation.Nullable;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

public class StationaryCarGuideFragment extends GuideFragment {

    private static final String FRAGMENT_TAG = "StationaryCarFragment";

    private static final String ARG_TIP_TEXT = "key";
    private static final String ARG_ICON_RES = "key_1";
    private static final String ARG_EDIT_MODE = "key_2";

    /**
     * Stays null until showOnState runs; onResume relies on that to tell which state is on screen.
     */
    RecyclerView menuRecyclerView;
    StationaryCarSettingAdapter menuAdapter;
    /**
     * Placeholders for the two states. ViewStub.inflate works only once, so each stub can be
     * inflated at most once per view.
     */
    private ViewStub offContainer;
    private ViewStub onContainer;

    public static class Builder extends GuideStep<StationaryCarGuideFragment> {

        @DrawableRes
        int iconResId;
        /**
         * Defaults to empty, so showOffState keeps the layout's own tip unless a text is set.
         */
        String tipText = "";
        boolean editMode;

        /**
         * Reports true only when the name is neither null nor empty.
         */
        private static void notifyNonEmpty(Consumer<Boolean> observer, String name) {
            observer.accept(!TextUtils.isEmpty(name));
        }

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> observer) {
            presenter.requestName(name -> notifyNonEmpty(observer, name));
        }

        @Override
        @NonNull
        public StationaryCarGuideFragment createFragment() {
            // An unset icon id is stored as 0, which showOffState treats as not set.
            Bundle args = buildArguments();
            args.putString(ARG_TIP_TEXT, tipText);
            args.putInt(ARG_ICON_RES, iconResId);
            args.putBoolean(ARG_EDIT_MODE, editMode);
            StationaryCarGuideFragment fragment = new StationaryCarGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setIconResId(@DrawableRes int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setTipText(String tipText) {
            this.tipText = tipText;
            return this;
        }

        public Builder setEditMode(boolean editMode) {
            this.editMode = editMode;
            return this;
        }

        @Override
        public Builder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }
    }

    private boolean isEditMode() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean(ARG_EDIT_MODE, false);
        }
        return false;
    }

    private void onOffNextClick(View view) {
        showStep(Builder.class);
    }

    /**
     * Restores white before moving on, because the on state may have switched the bar to grey.
     */
    private void onOnNextClick(View view) {
        setStatusBarColor(com.mibetro.midrive.base.R.color.white);
        showStep(Builder.class);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_device_guide_set_sationary_car, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBarColor(com.mibetro.midrive.base.R.color.white);
        onContainer = (ViewStub) view.findViewById(R.id.on_container);
        offContainer = (ViewStub) view.findViewById(R.id.off_container);
        getPresenter().goNext();
        // Each emission routes to exactly one of the two stubs, and an error takes the same path
        // as a false result.
        addDisposable(getPresenter().checkConnection()
                .subscribe(boolean_isAlive -> onSwitchChanged(boolean_isAlive),
                        throwable -> onSwitchError(throwable)));
    }

    private void onSwitchChanged(Boolean boolean_isAlive) throws Exception {
        if (_mActivity instanceof DeviceGuideActivity) {
            // For cameras of category 3 only, the title uses dc_guard_pattern when the check
            // returns true and dc_praking_monitor_title otherwise.
            if (((DeviceGuideActivity) _mActivity).getDashCam().getDashCamCategory() == 3) {
                setTitleText(getString(boolean_isAlive ?
                        R.string.dc_guard_pattern :
                        R.string.dc_praking_monitor_title));
            }
        }
        if (boolean_isAlive) {
            // The two 2200 Hisi models keep the white bar; every other model gets the grey
            // dc_bg_color_f7f7f7.
            if (!(((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCam) && !(((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCamIntl)) {
                setStatusBarColor(R.color.dc_bg_color_f7f7f7);
            }
            showOnState();
        } else {
            // When the check returns false, the presenter's guide is finished before the off
            // layout appears.
            getPresenter().finishGuide();
            showOffState();
        }
    }

    private void onSwitchError(Throwable throwable) throws Exception {
        getPresenter().finishGuide();
        showOffState();
    }

    private void showOffState() {
        View view = offContainer.inflate();
        ImageView iconImageView = (ImageView) view.findViewById(R.id.acc_off_icon);
        TextView tipsView = (TextView) view.findViewById(R.id.acc_off_tips);
        Bundle args = getArguments();
        if (args != null) {
            String tipText = args.getString(ARG_TIP_TEXT, "");
            int iconResId = args.getInt(ARG_ICON_RES, 0);
            // The layout's own tip and icon stay when the tip text is empty or the icon id is 0 or
            // less.
            if (!TextUtils.isEmpty(tipText)) {
                tipsView.setText(tipText);
            }
            if (iconResId > 0) {
                iconImageView.setImageResource(iconResId);
            }
        }

        view.findViewById(R.id.next).setOnClickListener(v -> {
            onOffNextClick(v);
        });
    }

    private void showOnState() {
        View view = onContainer.inflate();
        View rvParent = view.findViewById(R.id.rv_parent);
        // For the two 2200 Hisi models the list background is set to white, matching the white bar
        // kept for them.
        if (((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCam || ((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCamIntl) {
            rvParent.setBackgroundColor(ContextCompat.getColor(_mActivity, com.mibetro.midrive.base.R.color.white));
        }
        view.findViewById(R.id.next).setOnClickListener(v -> {
            onOnNextClick(v);
        });

        menuRecyclerView = (RecyclerView) view.findViewById(R.id.device_guide_set_stationary_car_rv);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        menuRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setupMenu();
    }

    private void setupMenu() {
        // refreshMenu is handed to the adapter as a method reference, so the adapter can ask for a
        // full rebuild of the rows.
        menuAdapter = new StationaryCarSettingAdapter(getGuideActivity(), this::refreshMenu);
        // Rows are filled before the adapter is attached, so the first layout already has them.
        refreshMenu();
        menuRecyclerView.setAdapter(menuAdapter);
        // For 4800 Hisi cameras no default is written: the guide is finished at once and the rows
        // built above stay as they are.
        if (_mActivity instanceof DeviceGuideActivity && ((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai4800HisiDashCam) {
            getPresenter().finishGuide();
            return;
        }
        // The success and error handlers do the same work, so the list is rebuilt from the
        // presenter's state after the write attempt either way.
        addDisposable(buildParkMonitorObservable().subscribe(() -> onLoadSuccess(), throwable -> onLoadError(throwable)));
    }

    private void onLoadSuccess() throws Exception {
        getPresenter().finishGuide();
        refreshMenu();
        menuAdapter.notifyDataSetChanged();
    }

    private void onLoadError(Throwable error) throws Exception {
        getPresenter().finishGuide();
        refreshMenu();
        menuAdapter.notifyDataSetChanged();
    }

    // Writes a default park monitor threshold when the menu is not enabled yet.
    Completable buildParkMonitorObservable() {
        DeviceGuidePresenter presenter = getPresenter();
        final SettingMenu parkThrottleMenu = SettingMenu.PARK_MONITOR_THRESHOLD_4;
        if (!presenter.isMenuEnabled(parkThrottleMenu)) {
            return buildMenuObservable(parkThrottleMenu);
        }
        // When the menu is already enabled, nothing is written and Completable.complete() is returned.
        return Completable.complete();
    }

    /**
     * Clears and rebuilds every row. Callers outside setupMenu's first fill must notify the
     * adapter themselves, as onLoadSuccess and onLoadError do.
     */
    void refreshMenu() {
        menuAdapter.clearItems();
        SettingMenu parkThrottleMenu = SettingMenu.PARK_MONITOR_THRESHOLD_4;
        MenuSettings menuSettings = null;
        // The current name is JSON text whose shape depends on the presenter type.
        String current = getPresenter().getCurrentName();

        final int presenterType = getPresenterType();

        HisiMenu hisiMenu = null;
        // Type 2 parses it as MenuSettings and always uses the total switch. Any other type parses
        // it as HisiMenu and uses the total switch only when collision_detection_enable is
        // non-empty, otherwise it keeps PARK_MONITOR_THRESHOLD_4. At most one of the two parsed
        // objects is non-null.
        if (2 == presenterType) {
            parkThrottleMenu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
            menuSettings = JSON.parseObject(current, MenuSettings.class);
        } else {
            hisiMenu = JSON.parseObject(current, HisiMenu.class);
            if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getCollision_detection_enable())) {
                parkThrottleMenu = SettingMenu.PARK_MONITOR_TOTAL_SWITCH;
            }
        }
        // Outside edit mode, a leading record time row is added when the parsed object carries a
        // duration: a non-empty parking limit for type 2, or a non-empty default duration
        // otherwise. Example: a non-2 type whose HisiMenu has collision_detection_enable set and
        // default_duration empty gets no record row, then a total switch row.
        if (!isEditMode() && (!TextUtils.isEmpty(hisiMenu != null ? hisiMenu.getDefault_duration() : null)
                || !TextUtils.isEmpty(menuSettings != null ? menuSettings.getParkingLimitHours() : null))) {
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(
                    SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.ROUND)
                    .withTitleAndValue(getString(R.string.dc_park_monitor_record_time), getString(R.string.dc_parking_security_explain))
                    .addIntroduce(getString(R.string.dc_timed_shutdown_to_save_power)));
        }

        // The detection row is always added, as an instant switch at the top of its group.
        menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(
                parkThrottleMenu, SettingMenuItem.Direction.TOP)
                .withSwitch()
                .withInstant()
                .setSwitchChanged(true)
                .rename(getString(R.string.dc_detect_crash_title))
                .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
        // The crash response row follows only when the presenter reports the chosen menu enabled.
        // When that menu is a switch, the row is shown only alongside it.
        if (getPresenter().isMenuEnabled(parkThrottleMenu)) {
            StationaryCarSettingAdapter.ExtendedMenuItem crashMenu =
                    new StationaryCarSettingAdapter.ExtendedMenuItem(
                            SettingMenu.CRASH_RESPONSE_STRATEGY,
                            SettingMenuItem.Direction.BOTTOM);
            if (parkThrottleMenu.isSwitch()) {
                crashMenu.dependOnSwtich4Display(parkThrottleMenu);
            }
            menuAdapter.addItem(crashMenu
                    .withTitleAndValue(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .showDivideLine(true)
                    .addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
        }

        SettingMenu timeLapseMenu = SettingMenu.TIME_LAPSE;
        // The time lapse row stands alone as a ROUND row unless edit mode turns it into the top of
        // a group.
        StationaryCarSettingAdapter.ExtendedMenuItem timeLapseItem = new StationaryCarSettingAdapter.ExtendedMenuItem(
                timeLapseMenu, true, SettingMenuItem.Direction.ROUND);

        menuAdapter.addItem(timeLapseItem
                .withInstant()
                .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
        // In edit mode, with time lapse enabled, a record time row is added below it and shown
        // only with that switch. The leading record row needs non-edit mode, so a list never holds
        // both.
        if (isEditMode()) {
            timeLapseItem.setDirection(SettingMenuItem.Direction.TOP);
            timeLapseItem.setSwitchChanged(true);
            if (getPresenter().isMenuEnabled(timeLapseMenu)) {
                StationaryCarSettingAdapter.ExtendedMenuItem timeLapseRecordMenu =
                        new StationaryCarSettingAdapter.ExtendedMenuItem(
                                SettingMenu.PARK_MONITOR_RECORD_TIME,
                                SettingMenuItem.Direction.BOTTOM);
                timeLapseRecordMenu.dependOnSwtich4Display(timeLapseMenu);
                menuAdapter.addItem(timeLapseRecordMenu
                        .withTitleAndValue(getString(R.string.dc_park_monitor_record_time), getString(R.string.dc_parking_security_explain))
                        .showDivideLine(true)
                        .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
            }
        }
    }

    Completable buildMenuObservable (SettingMenu menu) {
        DeviceGuidePresenter presenter = getPresenter();
        int index;
        // The second argument is true when the menu is not yet enabled, which is the only case in
        // which buildParkMonitorObservable calls this method.
        index = presenter.getDefaultIndex(menu, !presenter.isMenuEnabled(menu));
        final String value = presenter.getValueAt(menu, index);
        // The boolean from saveSetting is dropped, so a false result still completes; only an
        // error reaches onLoadError.
        return presenter.saveSetting(menu, value)
                .flatMapCompletable(success -> emptyObservable(success));
    }

    private static CompletableSource emptyObservable(Boolean isSuccess) throws Exception {
        return Completable.complete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // menuRecyclerView is set only in the on state, so the grey bar comes back on resume only
        // there, and never for the 2200 Hisi models.
        if (menuRecyclerView != null && !(((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCam) && !(((DeviceGuideActivity) _mActivity).getDashCam() instanceof Mai2200HisiDashCamIntl)) {
            setStatusBarColor(R.color.dc_bg_color_f7f7f7);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the bar white for whatever page follows this one.
        setStatusBarColor(com.mibetro.midrive.base.R.color.white);
    }

    /**
     * Resolves the color id and passes it to setTitleBarColors. Activities that are not a
     * BaseProjectActivity are left untouched.
     */
    private void setStatusBarColor(int colorId) {
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).setTitleBarColors(getResources().getColor(colorId));
        }
    }
}
