/*
 * Parking-monitor guide step built on StationaryCarGuideFragment. refreshMenu rebuilds
 * menuAdapter's list. For a Mai4800HisiDashCam on a DeviceGuideActivity it builds a grouped
 * layout: a crash section and an event-detection section, each with sensitivity and response items
 * tied to its switch. Any other camera gets a shorter fixed list. buildParkMonitorObservable
 * chains a request, in a fixed order, for each of three switches the presenter reports as not
 * enabled. GuardPatternBuilder's loadAsync reports true only when presenter.requestName yields a
 * non-empty name, and showStep always passes that builder's class upward.
 */
package com.mibetro.dashcam.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.activity.firstguide.GuideFragment;
import com.mibetro.dashcam.ui.activity.firstguide.StationaryCarSettingAdapter;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;

import io.reactivex.Completable;

public class ParkMonitorGuideFragment2 extends StationaryCarGuideFragment {

    public static class GuardPatternBuilder extends GuideFragment.GuideStep<ParkMonitorGuideFragment2> {

        @Override
        public GuardPatternBuilder setTitle4(String title) {
            super.setTitle4(title);
            return this;
        }

        @Override
        public void loadAsync(DeviceGuidePresenter presenter, Consumer<Boolean> callback) {
            // The callback receives false for a null or empty name, since TextUtils.isEmpty treats
            // both as empty.
            presenter.requestName(v -> notifyIfNotEmpty(callback, v));
        }

        private static void notifyIfNotEmpty(Consumer<Boolean> callback, String name) {
            callback.accept(!TextUtils.isEmpty(name));
        }

        @NonNull
        @Override
        public ParkMonitorGuideFragment2 createFragment() {
            Bundle bundle = buildArguments();
            ParkMonitorGuideFragment2 fragment = new ParkMonitorGuideFragment2();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public void showStep(Class cls) {
        // The passed class is ignored, so the superclass always acts on GuardPatternBuilder
        // whatever the caller supplies.
        super.showStep(GuardPatternBuilder.class);
    }

    @Override
    void refreshMenu() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        menuAdapter.clearItems();
        // Only a Mai4800HisiDashCam reached through a DeviceGuideActivity gets the grouped layout.
        // Any other camera or host activity falls to the else branch. Within each switch group the
        // Direction sequence runs TOP, then CENTER items, then BOTTOM; standalone items use ROUND.
        if (_mActivity instanceof DeviceGuideActivity && ((DeviceGuideActivity)_mActivity).getDashCam() instanceof Mai4800HisiDashCam) {
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PARK_MONITOR_RECORD_TIME, SettingMenuItem.Direction.ROUND)
                    .withTitleAndValue(getString(R.string.dc_park_monitor_record_time), getString(R.string.dc_parking_security_explain))
                    .addIntroduce(getString(R.string.dc_timed_shutdown_to_save_power)));
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                    .withInstant()
                    .rename(getString(R.string.dc_detect_crash_title))
                    .setSwitchChanged(true).addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));

            // Tied to PARK_MONITOR_TOTAL_SWITCH through dependOnSwtich4Display, as are the other
            // crash-group items below.
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY_MAX, "", SettingMenuItem.Direction.CENTER)
                    .withTitleAndValue(getString(R.string.dc_sensitivity), "").showDivideLine(true)
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH));
            // A null current value leaves the matching item out of the list, and these two lookups
            // also decide which item closes the crash group.
            Object surround = ((DeviceGuideActivity) _mActivity).getPresenter().getCurrentValue(SettingMenu.CAMERA_SURROUND_VIEW);
            Object sound = ((DeviceGuideActivity) _mActivity).getPresenter().getCurrentValue(SettingMenu.COllISION_PILOT_LAMP);
            // Example: with surround and sound both null, the crash strategy item takes BOTTOM and
            // carries the explanation text. If either exists, it takes CENTER without that text.
            // The surround view item, when present, then closes the group with BOTTOM and the
            // explanation.
            SettingMenuItem crashMenuItem = new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.CRASH_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc) , surround == null && sound == null ? SettingMenuItem.Direction.BOTTOM : SettingMenuItem.Direction.CENTER).withTitleAndValue(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
            if (surround == null && sound == null)
                crashMenuItem.addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain));
            menuAdapter.addItem(crashMenuItem);
            // The pilot lamp item is always CENTER, so it never closes the group itself.
            if (sound != null) {
                menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.COllISION_PILOT_LAMP, true, SettingMenuItem.Direction.CENTER)
                        .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH));
            }
            if (surround != null) {
                menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.CAMERA_SURROUND_VIEW, true, SettingMenuItem.Direction.BOTTOM)
                        .dependOnSwtich4Display(SettingMenu.PARK_MONITOR_TOTAL_SWITCH).addIntroduce(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain)));
            }
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.EVENT_DETECTION, true, SettingMenuItem.Direction.TOP)
                    .setSwitchChanged(true).addIntroduce(getString(R.string.dc_car_park_montor_explain)));
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY, "", SettingMenuItem.Direction.CENTER)
                    .withTitleAndValue(getString(R.string.dc_sensitivity), "").showDivideLine(true)
                    .dependOnSwtich4Display(SettingMenu.EVENT_DETECTION));
            // Same rule for the event group: when the activity pilot lamp has a value, its item
            // closes the group with BOTTOM. Otherwise the response strategy item does.
            boolean hasActivityPilotLamp = ((DeviceGuideActivity)_mActivity).getPresenter().getCurrentValue(SettingMenu.ACTIVITY_PILOT_LAMP) != null;
            SettingMenuItem activityResponseMenuItem = new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc) ,
                    hasActivityPilotLamp ? SettingMenuItem.Direction.CENTER : SettingMenuItem.Direction.BOTTOM).withTitleAndValue(getString(R.string.dc_setting_park_monitor_crash_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc))
                    .dependOnSwtich4Display(SettingMenu.EVENT_DETECTION);
            if (!hasActivityPilotLamp)
                activityResponseMenuItem.addIntroduce(getString(R.string.dc_car_park_montor_explain));
            menuAdapter.addItem(activityResponseMenuItem);
            if (hasActivityPilotLamp) {
                menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.ACTIVITY_PILOT_LAMP, true, SettingMenuItem.Direction.BOTTOM)
                        .dependOnSwtich4Display(SettingMenu.EVENT_DETECTION).addIntroduce(getString(R.string.dc_car_park_montor_explain)));
            }

            // Time lapse and PTZ stand alone with ROUND and depend on no switch.
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
            menuAdapter.addItem(
                    new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PTZ_WATCH, SettingMenuItem.Direction.ROUND)
                            .addIntroduce(getString(R.string.dc_park_monitor_ptz_work_default_position))
                            .rename(getString(R.string.dc_ptz_adjust_stop_position)));
        } else {
            // Shorter list for other cameras: it has no sensitivity or response items, and the
            // total switch gets an icon instead of an introduce text. MONITOR_LIGHT appears only
            // in this branch.
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, true, SettingMenuItem.Direction.TOP)
                    .withIcon(R.mipmap.dc_ic_vehicle_care)
                    .rename(getString(R.string.dc_detect_crash_title)));
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.EVENT_DETECTION, true, SettingMenuItem.Direction.BOTTOM).addIntroduce(getString(R.string.dc_car_park_montor_explain)));
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.MONITOR_LIGHT, true, SettingMenuItem.Direction.ROUND).addIntroduce(getString(R.string.dc_car_monitor_light_explain)));
            menuAdapter.addItem(new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.TIME_LAPSE, true, SettingMenuItem.Direction.ROUND)
                    .addIntroduce(getString(R.string.dc_car_time_lapse_explain)));
            menuAdapter.addItem(
                    new StationaryCarSettingAdapter.ExtendedMenuItem(SettingMenu.PTZ_WATCH, SettingMenuItem.Direction.ROUND)
                            .addIntroduce(getString(R.string.dc_park_monitor_ptz_work_default_position))
                            .rename(getString(R.string.dc_ptz_stop_guard_position)));
        }
    }

    @Override
     Completable buildParkMonitorObservable() {
        // Starting from an already completed Completable lets each needed request be appended with
        // andThen. If all three menus are enabled, the result completes at once.
        Completable temp = Completable.complete();
        if (!getPresenter().isMenuEnabled(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)) {
            // andThen runs the appended requests one after another in this order, and an error in
            // one stops those after it.
            temp = temp.andThen(buildMenuObservable(SettingMenu.PARK_MONITOR_TOTAL_SWITCH));
        }
        if (!getPresenter().isMenuEnabled(SettingMenu.EVENT_DETECTION)) {
            temp = temp.andThen(buildMenuObservable(SettingMenu.EVENT_DETECTION));
        }
        if (!getPresenter().isMenuEnabled(SettingMenu.MONITOR_LIGHT)) {
            // 监视指示灯
            temp = temp.andThen(buildMenuObservable(SettingMenu.MONITOR_LIGHT));
        }
        return temp;
    }
}
