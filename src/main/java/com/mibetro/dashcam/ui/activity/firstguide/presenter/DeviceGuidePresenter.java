/*
 * Serves as the abstract base presenter for the device guide; subclasses supply connection
 * handling, state queries and setting writes for a device. Shared helpers translate a setting menu
 * between three forms: raw value strings from getValues, the current value from getCurrentValue,
 * and display strings from the menu. Park-monitor record time instead uses a numerically sorted
 * copy of getValueList and formatted labels. UI messages, progress dialogs and disposables are
 * forwarded to the activity. SettingValueCallback turns a response callback into a Single result.
 */
package com.mibetro.dashcam.ui.activity.firstguide.presenter;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.dashcam.ui.helper.VideoCodecTipHelper;
import com.mibetro.dashcam.ui.presenter.impl.DataLoadable;
import com.mibetro.dashcam.ui.view.FlowContainerDialog;
import com.mibetro.dashcam.utils.ParkMonitorTimeFormatter;
import com.mibetro.midrive.base.utils.AppLogger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ResponseCallback2;

public abstract class DeviceGuidePresenter {

    private static final String TAG = "DeviceGuidePresenter";
    DeviceGuideActivity activity;
    VideoCodecTipHelper settingHelper;

    public DeviceGuidePresenter(DeviceGuideActivity activity) {
        this.activity = activity;
        // activity must be assigned first because getDeviceModel reads the plugin name from it; a
        // subclass override of getDeviceModel runs here, before the subclass's own fields are
        // initialised.
        settingHelper = new VideoCodecTipHelper(activity,getDeviceModel(),activity.getCurrentDeviceId());
    }

    public abstract void bindDevice(DBDeviceInfo device);

    public abstract Completable prepareConnection();

    public abstract void restoreState(Bundle arguments);

    public abstract Bundle getArguments();

    public abstract Single<Boolean> checkConnection();

    public void finishGuide() {
        activity.hideProgressDialog();
    }

    public abstract void queryRecordState(Consumer<Boolean> consumer);

    public abstract void queryPowerState(Consumer<Boolean> consumer);

    public abstract void queryMonitorState(Consumer<Boolean> consumer);

    public abstract void setWifiEnabled(boolean enabled);

    public abstract Single<Boolean> setRearCameraEnabled(boolean enabled);

    public abstract Single<Boolean> setParkMonitorEnabled(boolean enabled);

    public abstract void requestName(Consumer<String> consumer);

    public abstract Single<Boolean> checkDeviceName(String name);

    public abstract void applyName(String name);

    public abstract void loadSettings(Consumer<Pair<List<String>, String>> consumer);

    public boolean isValueAt(SettingMenu menu, int value) {
        String[] values = getValues(menu);
        // Indexes outside the array return false; the current value must be an object equal to the
        // string entry, so a value of another type never matches.
        return values != null && value >= 0 && value < values.length
                && values[value].equals(getCurrentValue(menu));
    }

    public boolean isMenuEnabled(SettingMenu menu) {
        // The enabled rule differs by menu. Threshold 4 is enabled unless the current value sits
        // at index 3, and the total switch is enabled unless it sits at index 1. Every other menu
        // is enabled only at index 0.
        if (menu == SettingMenu.PARK_MONITOR_THRESHOLD_4) {
            return !isValueAt(menu, 3);
        }
        if (menu == SettingMenu.PARK_MONITOR_TOTAL_SWITCH) {
            return !isValueAt(menu, 1);
        }
        return isValueAt(menu, 0);
    }

    public void onReset() {

    }

    public void goNext() {
        // Shows the progress dialog; finishGuide is the base method that hides it again.
        activity.showProgressDialog();
    }

    public abstract String[] getValueList();

    public int getSelectedIndex(SettingMenu menu) {
        if (menu == SettingMenu.PARK_MONITOR_RECORD_TIME) {
            // Record time is indexed in the sorted list, so the index lines up with
            // getDisplayValues and getValueAt for the same menu.
            return indexOfValue(getSortedValues(), getCurrentValue(menu));
        }
        return indexOfValue(getValues(menu), getCurrentValue(menu));
    }

    // Sorted copy of the value list, compared as integers
    private String[] getSortedValues() {
        String[] values = getValueList();
        if (values == null) {
            return null;
        }
        // The clone keeps the array from getValueList in its original order; for example
        // {"30","5","10"} becomes {"5","10","30"}.
        String[] sortedValues = values.clone();
        Arrays.sort(sortedValues, (a, b) -> compareNumeric(a, b));
        return sortedValues;
    }

    private static int compareNumeric(String a, String b) {
        try {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        } catch (Exception ignored) {
            // A pair that fails to parse compares as equal instead of throwing.
            return 0;
        }
    }

    public List<String> getDisplayValues(SettingMenu menu) {
        if (menu == SettingMenu.PARK_MONITOR_RECORD_TIME) {
            String[] sortedValues = getSortedValues();
            // A null or empty sorted list falls through to the menu's own display strings.
            if (sortedValues != null && sortedValues.length > 0) {
                return Arrays.asList(ParkMonitorTimeFormatter.formatRecordTimes(sortedValues, activity));
            }
        }
        String[] displayValues = menu.getValuesDisplay();
        if (displayValues != null) {
            return Arrays.asList(displayValues);
        } else {
            return new ArrayList<>();
        }
    }

    public abstract String getCurrentName();

    public String getValueAt(SettingMenu menu, int index) {
        if (menu == SettingMenu.PARK_MONITOR_RECORD_TIME) {
            String[] sortedValues = getSortedValues();
            // Record time is bounds-checked and returns null when out of range. For other menus
            // the index must fall within getValues or the array access throws.
            if (sortedValues != null && index >= 0 && index < sortedValues.length) {
                return sortedValues[index];
            }
            return null;
        }
        if (getValues(menu) != null) {
            return getValues(menu)[index];
        }
        return null;
    }

    public String getDisplayValue(SettingMenu menu) {
        if (SettingMenu.PARK_MONITOR_RECORD_TIME == menu) {
            // Labels are formatted from the unsorted getValues, so label i pairs with value i in
            // the same order.
            return findDisplayValue(
                    ParkMonitorTimeFormatter.formatRecordTimes(getValues(menu), activity),
                    getValues(menu),
                    getCurrentValue(menu));
        }
        return findDisplayValue(menu.getValuesDisplay(), getValues(menu), getCurrentValue(menu));
    }

    private String findDisplayValue(String[] displayValues, String[] values, Object value) {
        // Null arrays or mismatched lengths give an empty string. For example, values {"0","1"},
        // labels {"A","B"} and current "1" give "B".
        if (displayValues == null || values == null || displayValues.length != values.length) {
            return "";
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return displayValues[i];
            }
        }
        return "";
    }

    public int indexOfValue(String[] values, Object value) {
        if (values != null) {
            // Returns 0 both when nothing matches and when values is null, which looks the same as
            // a match at the first entry.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public String getDeviceModel() {
        return activity.getPluginName();
    }

    public abstract Single<Boolean> saveSetting(SettingMenu menu, String value);

    public void showMessage(@StringRes int message) {
        activity.showSnackById(message);
    }

    public void showSnack(String message) {
        activity.showSnack(message);
    }

    public void addDisposable(Disposable disposable) {
        activity.addDisposable(disposable);
    }

    protected void completeGuide(boolean success) {
        if (success) {
            AppLogger.debugTag(TAG, "completeUserGuide success");
            activity.scheduleCompleteGuide();
        } else {
            AppLogger.debugTag(TAG, "completeUserGuide error");
            // On failure, only this one model name shows a network error and stays in the guide;
            // every other model completes the guide anyway.
            if ("MAIHisiDashCam2".equals(getDeviceModel())) {
                showSnack(activity.getString(R.string.dc_net_error));
            } else {
                activity.scheduleCompleteGuide();
            }
        }
    }

    public abstract Object getCurrentValue(SettingMenu menu);

    public DashCam getDashCam() {
        return activity.getDashCam();
    }

    public abstract String[] getValues(SettingMenu menu);

    public int getDefaultIndex(SettingMenu menu, boolean enabled) {
        if (menu == SettingMenu.PARK_MONITOR_THRESHOLD_4) {
            // Defaults mirror isMenuEnabled: threshold 4 uses 1 when enabled and 3 when disabled,
            // and other menus use 0 and 1.
            return enabled ? 1 : 3;
        }
        return enabled ? 0 : 1;
    }

    public abstract String getTitle();

    public static class SettingValueCallback implements ResponseCallback2<Boolean> {

        SingleEmitter<Boolean> emitter;
        Runnable successAction;

        SettingValueCallback(SingleEmitter<Boolean> emitter, Runnable successAction) {
            this.emitter = emitter;
            this.successAction = successAction;
        }

        @Override
        public void onFailure(int i, String s) {
            // The error code and message are dropped; subscribers receive only a generic
            // exception.
            emitter.onError(new Exception("setSettingValue error"));
        }

        @Override
        public void onResponse(Boolean s) {
            // The success action runs before the emitter completes, so its effects are in place
            // when subscribers see the result; a false response still arrives as a success value.
            if (successAction != null) {
                successAction.run();
            }
            emitter.onSuccess(s);
        }
    }

    public abstract FlowContainerDialog createSettingView(DataLoadable dataLoadable);

}
