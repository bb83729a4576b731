/*
 * Supplies the settings screen with ordered lists of SettingMenuItem rows, one list per settings
 * page, for a connected DashCam. Most page methods return a fresh empty list here, so a subclass
 * overrides only the pages its device has; getMainMenus and getDefaultMenu return null instead.
 * The static helpers turn one SettingMenu into a row per display value and attach introduction
 * texts to those rows. The instance keeps the camera, the application context and an optional
 * HisiMenu; the HisiMenu is set by setHisiMenu before the page overrides that read it are called.
 */
package com.mibetro.dashcam.ui.activity.menusetting.config;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each page method builds a new list on every call, so callers may change the returned list
 * without affecting later calls.
 */
public abstract class BaseMenuConfig {

    // Matches values that do not start with "0" or "OFF"
    public static final String REGEX_NOT_ZERO_OR_OFF = "^(?!0|OFF)";
    // Matches values that do not start with "1" or "ON"
    public static final String REGEX_NOT_ONE_OR_ON = "^(?!1|ON)";

    /**
     * Holds the menu most recently passed to setHisiMenu or to the four-argument
     * getElectronicDogMenus; it stays null until one of them is called.
     */
    public HisiMenu hisiMenu;

    /**
     * Always taken from the application rather than from the caller, so holding it in this object
     * does not keep an activity alive.
     */
    public Context context;

    public DashCam cam;

    public BaseMenuConfig(DashCam cam) {
        this.context = BaseApplication.getAppContext();
        this.cam = cam;
    }

    /**
     * Reads the string through the application context instead of the context field, so static
     * helpers can use it without an instance.
     */
    public static String getString2(@StringRes int resId) {
        return BaseApplication.getAppContext().getString(resId);
    }

    /**
     * Builds one ROUND row per entry of the menu's display values, with i as each row's choice
     * index: a menu with three display values yields rows 0, 1 and 2. setOnlyChoice(true) is
     * called again for every row, and its return value is what each row is built from. A null
     * display array yields an empty list rather than null.
     */
    public static List<SettingMenuItem> buildChoiceItems(SettingMenu base) {
        List<SettingMenuItem> dataSource = new ArrayList<>();
        if (base.getValuesDisplay() != null) {
            for (int i = 0; i < base.getValuesDisplay().length; i++) {
                dataSource.add(new SettingMenuItem((base.setOnlyChoice(true)), i, SettingMenuItem.Direction.ROUND));
            }
        }
        return dataSource;
    }

    /**
     * Gives row i the text data[i] and returns the same list. It does this only when the list is
     * non-empty and data has at least as many entries as there are rows. With 3 rows and 4 texts,
     * the first three texts are used. With 3 rows and 2 texts, no row is changed. A null list is
     * returned as null.
     */
    public static List<SettingMenuItem> addIntroductions(List<SettingMenuItem> dataSource, String[] data) {
        if (dataSource != null && !dataSource.isEmpty() && data != null && dataSource.size() <= data.length) {
            for (int i = 0; i < dataSource.size(); i++) {
                dataSource.get(i).addIntroduce(data[i]);
            }
        }
        return dataSource;
    }

    /**
     * Returns null rather than an empty list, so callers that use the base page directly must
     * handle null.
     */
    public List<SettingMenuItem> getMainMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return null;
    }

    /**
     * The switch row comes first because the display row names it in dependOnSwtich4Display, which
     * ties whether the display row is shown to that switch. The two rows form one TOP/BOTTOM
     * group.
     */
    public List<SettingMenuItem> getPictureMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>(2);
        SettingMenu BreakPictureSwitch = SettingMenu.PICTURE_MODE_SWITCH;
        dataSource.add(new SettingMenuItem(BreakPictureSwitch, true, SettingMenuItem.Direction.TOP).setSwitchChanged(true));
        dataSource.add(new SettingMenuItem(SettingMenu.PICTURE_MODE_DISPLAY, SettingMenuItem.Direction.BOTTOM).dependOnSwtich4Display(BreakPictureSwitch).showDivideLine(true));

        return dataSource;
    }

    public List<SettingMenuItem> getUpdateMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getOtherMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getBatteryMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getFlaggedMenus(boolean supportHotspot) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getSpeedMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getTimeMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getWatermarkMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getGpsMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getLiveMenus(boolean supportDynamicSharpening) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVoiceMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getStorageMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getNetworkMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVideoMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkingMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAlarmMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getDisplayMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getP2pMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getSystemMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * Both the platform flag and the camera must agree. Because && short-circuits, cam is queried
     * only when the platform supports "wheel-path", but cam must be non-null whenever it does.
     */
    public boolean isWheelPathSupported() {
        return BaseApplication.fromContext(context).isSupportedPlatform("wheel-path") &&
                cam.supportOfflineWheelPath();
    }

    /**
     * Depends only on the device type reported by DashCamUtils, not on this instance's camera.
     */
    protected boolean isCommonFeatureEnabled() {
        return DashCamUtils.isGeneralDeviceType();
    }

    /**
     * Changes the given row in place, disabling it and replacing its value text with the
     * need_connenct_wifi string. It returns the same row so the call can sit inside a list add.
     */
    public SettingMenuItem disableItem(SettingMenuItem item) {
        item.setEnabled(false);
        item.setStaticValueDisplay(getString2(R.string.need_connenct_wifi));
        return item;
    }

    public void setHisiMenu(HisiMenu hisiMenu) {
        this.hisiMenu = hisiMenu;
    }

    public List<SettingMenuItem> getAdasMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAdasAlertMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getCameraMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * The boot-up page is the choice list of BOOT_UP_ALLOW_P2P_CHOICE, one row per display value,
     * built by buildChoiceItems.
     */
    public List<SettingMenuItem> getBootUpMenus() {
        return buildChoiceItems(SettingMenu.BOOT_UP_ALLOW_P2P_CHOICE);
    }

    public List<SettingMenuItem> getMotionMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getLanguageMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * Base voltage page holds a single ROUND row for VOLTAGE_PROTECT_NINE with an empty string as
     * its second argument.
     */
    public List<SettingMenuItem> getVoltageMenus(Integer transportation, Integer transportationUUID, final Long modelId) {
        List<SettingMenuItem> dataSource = new ArrayList<>();
        dataSource.add(new SettingMenuItem(SettingMenu.VOLTAGE_PROTECT_NINE, "", SettingMenuItem.Direction.ROUND));
        return dataSource;
    }

    /**
     * currentMenu is not stored here; only the four-argument getElectronicDogMenus writes it to
     * hisiMenu.
     */
    public List<SettingMenuItem> getHisiMenus(HisiMenu currentMenu, Integer transportation, Integer transportationUUID, final Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getTimeLapseMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getCollisionMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getGsensorMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getLicenseMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * An enabled row passes through untouched. A disabled one goes through disableItem, so it also
     * gets the Wi-Fi message as its value text.
     */
    public SettingMenuItem applyEnableState(boolean enabled, SettingMenuItem item) {
        return !enabled ? disableItem(item) : item;
    }

    public List<SettingMenuItem> getMicMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * Delegates to getMainMenus without using filterCameraMenu, so in this class it returns null
     * as well.
     */
    public List<SettingMenuItem> getMainMenusFiltered(Integer transportation, Integer transportationUUID, Long modelId, boolean filterCameraMenu) {
        return getMainMenus(transportation, transportationUUID, modelId);
    }

    public List<SettingMenuItem> getRouteMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * Null means no page is chosen as the default; callers must check for it.
     */
    @Nullable
    public SettingMenu getDefaultMenu() {
        return null;
    }

    /**
     * Builds a new map on each call. Key 0 maps to the park-monitor sensitivity menu and key 1 to
     * the event-detect sensitivity menu.
     */
    public Map<Integer, SettingMenu> getSensitivityMenus() {
        Map<Integer, SettingMenu> map = new HashMap<>();
        map.put(0, SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
        map.put(1, SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY);
        return map;
    }

    public List<SettingMenuItem> getDetectMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getExtraMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    /**
     * Same result as getString2; string() below and both getAllChoiceItem overloads are likewise
     * thin aliases of the helpers above.
     */
    public static String getString(@StringRes int resId) {
        return getString2(resId);
    }

    public static String string(@StringRes int resId) {
        return getString2(resId);
    }

    public static List<SettingMenuItem> getAllChoiceItem(SettingMenu base) {
        return buildChoiceItems(base);
    }

    public static List<SettingMenuItem> getAllChoiceItem(List<SettingMenuItem> dataSource, String[] data) {
        return addIntroductions(dataSource, data);
    }

    /**
     * Stores currentMenu first so that a subclass's three-argument override can read hisiMenu,
     * then returns that override's list. Swapping the two calls would let the override see the
     * previous menu.
     */
    public List<SettingMenuItem> getElectronicDogMenus(HisiMenu currentMenu, Integer transportation, Integer transportationUUID, Long modelId) {
        setHisiMenu(currentMenu);
        return getElectronicDogMenus(transportation, transportationUUID, modelId);
    }

    public List<SettingMenuItem> getAudioMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVoiceControlMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getWdrMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAutoSyncMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getBoolAdasAlertMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getCloudElectronicDogMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getElectronicDogMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getEventDetectMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getEventDetectionMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getIrLedMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getMonitorLightMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getP1nMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getP1nNMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkEntertimeChoices(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkMonitorEnterTimeMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getParkMonitorMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getScreenStandbyMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVoltageProtectMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getVolumeMenus(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> buildTurnOnOffAlertItems(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> buildVolumeItems(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getCommonTimeLapseItems(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }

    public List<SettingMenuItem> getAlarmMenus2(Integer transportation, Integer transportationUUID, Long modelId) {
        return new ArrayList<>();
    }
}
