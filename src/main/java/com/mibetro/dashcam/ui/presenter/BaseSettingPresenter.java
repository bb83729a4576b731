/*
 * Abstract base for dash-cam setting screens. The constructor reads the menu category from the
 * launching intent's data_type extra. It builds the matching item list from the device's
 * BaseMenuConfig and hands that list to the adapter, which gets this presenter as its value
 * source. Subclasses supply raw values, display strings and current values for each SettingMenu,
 * and the helpers here translate between them by position in parallel arrays. A retry loop runs
 * DelayedTask objects through deliverTask, scheduleTask and MessageHandler on the main looper
 * until retryCount reaches maxRetries or the activity goes away. The class also owns one progress
 * dialog and a time-zone picker that writes the chosen zone back through applyValue.
 */
package com.mibetro.dashcam.ui.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.manager.synchronizedPath.SyncHelper;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.ActionCallback;
import callback.Consumer2;

public abstract class BaseSettingPresenter implements SettingPresenterBase {

    /**
     * Intent extra key that carries the menu category; the constructor reads it and createIntent
     * writes it.
     */
    public static final String DATA_TYPE_KEY = "data_type";
    /**
     * TYPE_0 is the default category when the extra is absent, and it is the only one whose list
     * starts with a BG_LINE separator row.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int MENU_TYPE_102 = 102;
    public static final int MENU_TYPE_103 = 103;
    public static final int MENU_TYPE_104 = 104;
    public static final int MENU_TYPE_105 = 105;
    public static final int MENU_TYPE_106 = 106;
    public static final int MENU_TYPE_107 = 107;
    public static final int MENU_TYPE_108 = 108;
    public static final int MENU_TYPE_109 = 109;
    public static final int MENU_TYPE_110 = 110;
    public static final int MENU_TYPE_111 = 111;
    public static final int MENU_TYPE_112 = 112;
    public static final int MENU_TYPE_113 = 113;
    public static final int MENU_TYPE_114 = 114;
    public static final int MENU_TYPE_115 = 115;
    public static final int MENU_TYPE_116 = 116;
    public static final int MENU_TYPE_117 = 117;
    public static final int MENU_TYPE_118 = 118;
    public static final int MENU_TYPE_119 = 119;
    public static final int MENU_TYPE_120 = 120;
    public static final int MENU_TYPE_121 = 121;
    public static final int MENU_TYPE_122 = 122;
    public static final int MENU_TYPE_123 = 123;
    public static final int MENU_TYPE_124 = 124;
    public static final int MENU_TYPE_125 = 125;
    public static final int MENU_TYPE_126 = 126;
    public static final int MENU_TYPE_127 = 127;
    public static final int MENU_TYPE_128 = 128;
    public static final int MENU_TYPE_129 = 129;
    public static final int MENU_TYPE_130 = 130;
    public static final int MENU_TYPE_131 = 131;

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_5 = 5;

    /**
     * Static, so every presenter shares it and each constructor overwrites it; buildMenuItems
     * compares it with VersionFlagOneBis only for the TYPE_0 main menu.
     */
    private static int sourceMode = DashCamConstants.VersionFlagOneBis;

    /**
     * The single tracked progress dialog; showLoading and dismissLoading set it back to null after
     * dismissing it.
     */
    ProgressDialog loadingDialog;

    public BaseDeviceActivity activity;
    public SettingMenuAdapter adapter;

    /**
     * Carries DelayedTask messages; it is built on the activity's main looper, so handleMessage
     * runs on the UI thread.
     */
    public Handler handler;
    /**
     * Menu category taken from the intent; it stays TYPE_0 when there is no intent or no extra.
     */
    private int dataType = TYPE_0;
    public SettingMenu menu;
    /**
     * Holds the list from the last buildMenuItems call as it was before
     * DashCamUtils.filterSettingItems was applied.
     */
    public List<SettingMenuItem> menuItems;

    private SyncHelper syncHelper;

    /**
     * The mode is stored in the static sourceMode before buildMenuItems reads it. dataType and
     * activity must be set first, because buildMenuItems switches on the one and queries the
     * other. Subclass overrides that it calls, such as getHisiMenu and isSupportedDevice, run
     * before the subclass's own field initializers. handler and syncHelper are created only after
     * the menu is built, so buildMenuItems must not use them.
     */
    public BaseSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter adapter, int mode) {
        sourceMode = mode;
        if (activity.getIntent() != null) {
            dataType = activity.getIntent().getIntExtra(DATA_TYPE_KEY, TYPE_0);
        }
        this.activity = activity;
        this.adapter = adapter;
        // Registered before setMenuItems, so the presenter is already in place when the adapter
        // receives its items.
        adapter.setPresenter(this);
        this.adapter.setMenuItems(buildMenuItems());
        handler = new MessageHandler( this.activity.getMainLooper());
        // The SyncHelper is keyed by the plugin name, the device id and the device's user id.
        syncHelper = new SyncHelper(this.activity).setSource(
                this.activity.getPluginName(),
                this.activity.deviceId,
                this.activity.getDevice().getUserId());
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * 获取Hisi菜单列表
     */
    public HisiMenu getHisiMenu() {
        // The base returns null, and buildMenuItems passes this value to the config before any
        // menu getter runs; an override supplies a real menu there.
        return null;
    }

    public abstract String[] getMenuTitles();

    public abstract String[] getValueOptions(SettingMenu menu);

    public abstract String[] getFilteredValues(SettingMenu menu, boolean isAdapter);

    public abstract String formatValue(Object value, boolean isNeed, boolean isAdapter);

    public boolean isEnabled() {
        return true;
    }

    public boolean hasExtraAction() {
        return false;
    }

    /**
     * The base never invokes the callback.
     */
    public void checkSupport(Consumer<Boolean> callback) {
    }

    public abstract Object getCurrentValue(SettingMenu menu);

    public abstract void refresh();

    public abstract void onDataLoaded();

    public abstract void applyValue(SettingMenu menu, String value);

    public abstract void onMenuSelected(SettingMenu menu);

    /**
     * The comparison runs on the constant, so a null key gives false rather than throwing.
     */
    public boolean isTargetKey(String settingNameKey){
        return DashCamConstants.VersionDefaultOne.equals(settingNameKey);
    }

    public abstract String[] getValues(SettingMenu dashCamSettingName);

    public abstract boolean isSupportedDevice();

    public abstract String getTitle();

    public abstract String getSummary();

    public abstract String getHint();

    public abstract String[] getEntries();

    public abstract String[] getEntriesFor(boolean isAdapter);

    /**
     * Any dialog already shown is dismissed first, so only one is tracked. The new dialog cannot
     * be cancelled by the user, so dismissLoading must be called to close it.
     */
    public void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * Replaces the reference without dismissing a dialog already held.
     */
    public void setLoadingDialog(ProgressDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Forwards to the adapter so that rows depending on this menu can update.
     */
    public void onMenuChanged(SettingMenu menu) {
        adapter.notifyMenuDependents(menu);
    }

    public boolean isSupported() {
        return false;
    }

    public abstract String[] getOptionTitles();

    /**
     * Linear search using String.equals on each element, so elements must be non-null, and a value
     * of another type never matches (Integer 1 against "1" fails). Example: values {"off","on"}
     * with value "on" gives 1; a null array or no match gives -1.
     */
    public int indexOfValue(String[] values, Object value) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * values holds display strings and entries holds the raw values at the same positions; a match
     * on the raw value picks the display string at that index. Example: values {"Off","On"},
     * entries {"0","1"} and current "1" give "On". Null arrays, unequal lengths or no match give
     * an empty string.
     */
    private String findDisplayValue(String[] values, String[] entries, Object currentValue) {
        if (values != null && entries != null && values.length == entries.length) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(currentValue)) {
                    return values[i];
                }
            }
        }
        return "";
    }

    /**
     * Pairs the menu's display strings with the subclass's raw values from getValues; both must be
     * in the same order and of equal length, or the result is empty.
     */
    public String lookupDisplay(SettingMenu dashcamSettingName, Object currentValue) {
        return findDisplayValue(dashcamSettingName.getValuesDisplay(), getValues(dashcamSettingName), currentValue);
    }

    protected void onInit() {
    }

    protected void onMenuClick(SettingMenu menu) {
    }

    /**
     * 是否为第一值（索引0）
     */
    public boolean isFirstValue(SettingMenu dashCamSettingName) {
        return isValueAt(dashCamSettingName, 0);
    }


    /**
     * 是否等于某个值（指定索引）
     */
    public boolean isValueAt(SettingMenu dashCamSettingName, int index) {
        // The index is range-checked before the array is read. Example: with values {"0","1","2"},
        // index 3 gives false, and index 1 gives true only when getCurrentValue returns "1".
        String[] values = getValues(dashCamSettingName);
        return values != null && 0 <= index && index < values.length &&
                values[index].equals(getCurrentValue(dashCamSettingName));
    }

    /**
     * Rebuilds menuItems from scratch on each call, so repeated calls add no duplicates. Each
     * dataType selects one getter on the config, and several types share a getter: TYPE_3 and 110,
     * TYPE_4 and 114, TYPE_5 and 115, TYPE_8 and 102, TYPE_9 and 109, 100 and 101, and 119 and
     * 127. A null config or an unmatched type leaves the list empty before filtering.
     */
    public List<SettingMenuItem> buildMenuItems() {
        this.menuItems = new ArrayList<>();

        BaseMenuConfig dashcamSettingTypeConfig = activity.getDashCam().getSettingConfig();
        if (dashcamSettingTypeConfig != null) {

            // Set before the getter below is called, so any getter that reads it sees this
            // presenter's value.
            dashcamSettingTypeConfig.setHisiMenu(getHisiMenu());
            List<SettingMenuItem> list = null;

            switch (dataType) {
                case TYPE_0:
                    // Only the main menu puts a BG_LINE separator row ahead of the config's items.
                    menuItems.add(new SettingMenuItem(SettingMenu.BG_LINE));
                    // The last argument is true only when sourceMode equals VersionFlagOneBis,
                    // which is also its initial value.
                    list = dashcamSettingTypeConfig.getMainMenusFiltered(activity.getType2(), activity.getModule(), activity.getChannel(), sourceMode == DashCamConstants.VersionFlagOneBis);
                    break;
                case TYPE_1:
                    list = dashcamSettingTypeConfig.getVideoMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_2:
                    list = dashcamSettingTypeConfig.getCameraMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_3:
                    list = dashcamSettingTypeConfig.getExtraMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_4:
                    list = dashcamSettingTypeConfig.getAdasAlertMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_5:
                    list = dashcamSettingTypeConfig.getAdasMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_6:
                    list = dashcamSettingTypeConfig.getGsensorMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_7:
                    list = dashcamSettingTypeConfig.getCollisionMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_8:
                    list = dashcamSettingTypeConfig.getWatermarkMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_105:
                    list = dashcamSettingTypeConfig.getBatteryMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_106:
                    list = dashcamSettingTypeConfig.getAlarmMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_109:
                    list = dashcamSettingTypeConfig.getDetectMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_113:
                    list = dashcamSettingTypeConfig.getUpdateMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_116:
                    list = dashcamSettingTypeConfig.getGpsMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_117:
                    list = dashcamSettingTypeConfig.getSystemMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_118:
                    list = dashcamSettingTypeConfig.getP2pMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_100:
                case TYPE_101:
                    list = dashcamSettingTypeConfig.getDisplayMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case TYPE_9:
                    list = dashcamSettingTypeConfig.getDetectMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_102:
                    list = dashcamSettingTypeConfig.getWatermarkMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_103:
                    list = dashcamSettingTypeConfig.getOtherMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_104:
                    list = dashcamSettingTypeConfig.getVoiceMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_107:
                    list = dashcamSettingTypeConfig.getMotionMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_108:
                    list = dashcamSettingTypeConfig.getSpeedMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_114:
                    list = dashcamSettingTypeConfig.getAdasAlertMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_115:
                    list = dashcamSettingTypeConfig.getAdasMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_119:
                case MENU_TYPE_127:
                    list = dashcamSettingTypeConfig.getTimeMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_120:
                    list = dashcamSettingTypeConfig.getStorageMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_121:
                    list = dashcamSettingTypeConfig.getLicenseMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_122:
                    list = dashcamSettingTypeConfig.getRouteMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_123:
                    list = dashcamSettingTypeConfig.getTimeLapseMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_124:
                    list = dashcamSettingTypeConfig.getLanguageMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_125:
                    // Boot-up menus take no type, module or channel arguments.
                    list = dashcamSettingTypeConfig.getBootUpMenus();
                    break;
                case MENU_TYPE_111:
                    list = dashcamSettingTypeConfig.getNetworkMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_110:
                    list = dashcamSettingTypeConfig.getExtraMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_112:
                    list = dashcamSettingTypeConfig.getParkingMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_126:
                    list = dashcamSettingTypeConfig.getVoltageMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_128:
                    // Live menus depend only on whether the subclass reports a supported device.
                    list = dashcamSettingTypeConfig.getLiveMenus(isSupportedDevice());
                    break;
                case MENU_TYPE_129:
                    list = dashcamSettingTypeConfig.getPictureMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_130:
                    list = dashcamSettingTypeConfig.getMicMenus(activity.getType2(), activity.getModule(), activity.getChannel());
                    break;
                case MENU_TYPE_131:
                    // A null state counts as false. The flag is true only when the device is
                    // supported and the state's isRc21OrRc41 returns true.
                    DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
                    boolean isRc = state != null && state.isRc21OrRc41();
                    list = dashcamSettingTypeConfig.getFlaggedMenus(isSupportedDevice() && isRc);
                    break;


            }

            // A getter that returns null adds nothing, but the TYPE_0 separator row stays in the
            // list.
            if (list != null) {
                menuItems.addAll(list);
            }
        }
        // menuItems keeps the list from before this filter, while the caller (the constructor
        // passes it to the adapter) gets the filtered result.
        return DashCamUtils.filterSettingItems(activity, menuItems);
    }

    /**
     * Returns -1 when the current value is not among getValues or when the values are null.
     */
    public int indexOfCurrent(SettingMenu dashCamSettingName) {
        return indexOfValue(getValues(dashCamSettingName), getCurrentValue(dashCamSettingName));
    }

    public String[] getHiddenValues(SettingMenu dashCamSettingName) {
        return new String[0];
    }

    /**
     * On a device that isSupportedDevice rejects, a list longer than two is reduced to its second
     * entry; for example, {"a","b","c"} gives {"b"}. Lists of two or fewer come back whole even
     * then, and null becomes an empty array.
     */
    public String[] getLimitedValues(SettingMenu dashCamSettingName){
        String[] values = getValues(dashCamSettingName);
        if (!isSupportedDevice() && values != null && values.length > 2) {
            return new String[]{values[1]};
        }
        if(values ==null){
            return new String[0];
        }
        return values;
    }

    /**
     * Applies the same rule as getLimitedValues to the menu's display strings, so both results
     * stay at matching positions.
     */
    public String[] getLimitedDisplayValues(SettingMenu dashCamSettingName){
        String[] valuesDisplay = dashCamSettingName.getValuesDisplay();
        if (!isSupportedDevice() && valuesDisplay != null && valuesDisplay.length > 2) {
            return new String[]{valuesDisplay[1]};
        }
        if(valuesDisplay ==null){
            return new String[0];
        }
        return valuesDisplay;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the menu's array, so callers cannot add or
     * remove items; only the null case returns a growable ArrayList.
     */
    public List<String>  getValuesList(SettingMenu dashCamSettingName){
        String[] valuesDisplay = dashCamSettingName.getValuesDisplay();
        if(valuesDisplay != null){
            return Arrays.asList(valuesDisplay);
        }
        return new ArrayList<>();
    }

    /**
     * Returns an empty string when the current value has no matching raw value.
     */
    public String getDisplayValue(SettingMenu dashcamSettingName) {
        Object currentValue = getCurrentValue(dashcamSettingName);
        return lookupDisplay(dashcamSettingName, currentValue);
    }

    public abstract String[] getSettingNames();

    public String[] getDisabledValues(SettingMenu dashCamSettingName) {
        return new String[0];
    }

    /**
     * true maps to index 0 and false to 1, whatever the menu.
     */
    public int toggleIndex(SettingMenu dashCamSettingName, boolean bElementBool) {
        if (bElementBool) {
            return 0;
        }
        return 1;
    }

    /**
     * The index is not range-checked, so a position outside getValues throws
     * ArrayIndexOutOfBoundsException. The method returns null only when getValues is null, and the
     * value comes from the second getValues call.
     */
    public String getValueAt(SettingMenu settingName, int continuedValue) {
        if (getValues(settingName) != null) {
            return getValues(settingName)[continuedValue];
        }
        return null;
    }

    /**
     * A null type adds no extra, so the receiving presenter falls back to TYPE_0.
     */
    public Intent createIntent(Class cls, Integer type) {
        Intent intent = activity.createDeviceIntent(cls);
        if (type != null) {
            intent.putExtra(DATA_TYPE_KEY, type);
        }
        return intent;
    }

    /**
     * Entry point for a DelayedTask; handleMessage also comes back here for each retry.
     */
    public void dispatchTask(DelayedTask delayedTask) {
        dispatchTaskOnce(delayedTask, false);
    }

    /**
     * The activity check runs on every pass, so a retry chain stops once the activity is finishing
     * or destroyed.
     */
    public void dispatchTaskOnce(DelayedTask delayedTask, boolean once) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
        deliverTask(delayedTask);
        }
    }
    /**
     * A null token removes every callback and message on the handler, which ends all pending retry
     * chains.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * While the app is in the background, the callback is skipped and the task is only
     * rescheduled, which uses up one retry. In the foreground, the callback receives an action
     * that schedules the next pass when run; if the callback never runs it, the chain ends.
     * Exceptions are printed and swallowed, and one thrown before the action runs leaves nothing
     * scheduled.
     */
    public void deliverTask(DelayedTask delayedTask) {
        try {
            if(ActivityManager.getInstance().isInBackground()) {
                scheduleTask(delayedTask);
            }else {
                delayedTask.getCallback().accept(() -> runTask(delayedTask));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * retryCount is raised before the message is posted, so handleMessage sees the count including
     * this pass. Example: with retryCount 0 and maxRetries 3, messages go out with counts 1, 2 and
     * 3. At 3 the check 3 < 3 fails, so the task is delivered three times in all if the callback
     * runs its action each time.
     */
    private void scheduleTask(DelayedTask delayedTask){
        Message msg = Message.obtain();
        delayedTask.setRetryCount(delayedTask.getRetryValue() + 1);
        // The what value lets handleMessage drop queued messages of the same kind.
        msg.what = delayedTask.getWhatValue();
        msg.obj = delayedTask;
        handler.sendMessageDelayed(msg, delayedTask.getDelayMillis());
    }

    /**
     * This is the action handed to the callback; running it queues the next pass after
     * delayMillis.
     */
    private void runTask(DelayedTask delayedTask)  throws Exception{
        scheduleTask(delayedTask);
    }



    /**
     * The options are the display strings of SYSTEMTIME_BY_TIMEZONE. applyTimezone maps the chosen
     * position back to the raw value at the same index, so both arrays must share their order. The
     * picker ignores outside touches, and its single-click listener opens the no-time-zone
     * warning.
     */
    public void showTimezonePicker() {

        List<String> options =getValuesList(SettingMenu.SYSTEMTIME_BY_TIMEZONE);
        SelectDialog selectDialog = new SelectDialog(activity);
        selectDialog.setTitle(activity.getString(R.string.dc_time_zone_selection));
        selectDialog.setConfirmMode(true);
        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setSubTitle(activity.getString(R.string.dc_select_your_time_zone), com.mibetro.midrive.base.R.color.black_40_transparent);
        selectDialog.setOptions(options);
        selectDialog.setItemListener(this::applyTimezone);
        selectDialog.setSingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeZoneWarning(BaseSettingPresenter.this, selectDialog);
            }
        });
        selectDialog.show();

    }
    /**
     * A null raw-value array is skipped without writing anything, while an index past its end
     * throws inside getValueAt.
     */
    private void applyTimezone(int index) {
        String value = getValueAt(SettingMenu.SYSTEMTIME_BY_TIMEZONE, index);
        if(value !=null){
        applyValue(SettingMenu.SYSTEMTIME_BY_TIMEZONE, value);
        }
    }

    static void showTimeZoneWarning(BaseSettingPresenter presenter, SelectDialog selectDialog) {
        presenter.showNoTimeZoneDialog(selectDialog);
    }
    private static void dismissDialog(SelectDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Confirming closes the time-zone picker itself, not just this message; the cancel button is
     * given no listener.
     */
    private void showNoTimeZoneDialog(SelectDialog dialog) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setMessage(activity.getString(R.string.dc_if_no_time_zone_is_selected));
        messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), view -> dismissDialog(dialog, view));
        messageDialog.show();
    }

    /**
     * Clears every pending task message and callback in the same way as cancelPending, so no retry
     * reaches the activity after teardown.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Mutable record for one retried job: its counters, delay, message what and callback. The same
     * instance travels as msg.obj through every pass, so the increments made by scheduleTask
     * accumulate on it.
     */
    public static class DelayedTask{


        /**
         * Counts the passes already scheduled; scheduleTask raises it, and the loop continues
         * while it is below maxRetries.
         */
        private int retryCount;
        private int maxRetries;
        /**
         * Wait before each handleMessage pass, in milliseconds, as given to sendMessageDelayed.
         */
        private long delayMillis;
        private int what;
        private Consumer2<ActionCallback> callback;


        public DelayedTask(int retryCount, int maxRetries, long delayMillis, int what,Consumer2<ActionCallback> callback) {
            this.retryCount = retryCount;
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
            this.what = what;
            this.callback = callback;
        }

        /**
         * Static accessors used by MessageHandler; they read the same fields as the instance
         * getters.
         */
        static int getRetryCount(DelayedTask delayedTask) {
            return delayedTask.retryCount;
        }

        static int getMaxRetries(DelayedTask delayedTask) {
            return delayedTask.maxRetries;
        }

        static int getWhat(DelayedTask delayedTask) {
            return delayedTask.what;
        }

        public int getWhatValue() {
            return what;
        }

        public Consumer2<ActionCallback> getCallback() {
            return callback;
        }

        public int getRetryValue(){
            return this.retryCount;
        }
        public long getDelayMillis(){
            return this.delayMillis;
        }
        public int getMaxValue(){
            return this.maxRetries;
        }
        public void setWhat(int what){
            this.what = what;
        }
        public void setCallback(Consumer2<ActionCallback> callback){
            this.callback = callback;
        }
        public void setRetryCount(int retryCount){
            this.retryCount = retryCount;
        }
        public void setDelayMillis(long delayMillis){
            this.delayMillis = delayMillis;
        }
        public void setMaxRetries(int maxRetries){
            this.maxRetries = maxRetries;
        }

    }
    /**
     * An inner class, so it can reach the outer handler field and dispatchTask; it ignores
     * messages whose obj is not a DelayedTask.
     */
    public class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg == null ||!(msg.obj instanceof DelayedTask)){
                return;
            }
            DelayedTask delayedTask = (DelayedTask) msg.obj;
            int retryCount = DelayedTask.getRetryCount(delayedTask);
            int maxRetries = DelayedTask.getMaxRetries(delayedTask);
            int what = DelayedTask.getWhat(delayedTask);
            // Drops any other queued message with the same what, so only this pass continues; two
            // tasks that share a what cancel each other's pending pass.
            handler.removeMessages(what);
            // Uses the count already raised by scheduleTask, and the next pass goes through the
            // activity check in dispatchTaskOnce again.
            if (retryCount < maxRetries) {
                dispatchTask(delayedTask);
            }
        }
    }

    public void stopSync() {
        syncHelper.startSync();
    }


}
