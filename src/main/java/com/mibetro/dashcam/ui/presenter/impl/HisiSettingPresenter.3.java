package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAudioAlert;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestM;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

public class HisiSettingPresenter extends BaseSettingPresenter {

    private HisiMenu hisiMenu;
    private HisiDeviceAttr deviceAttr;
    private AutoSyncController menuPresenter;
    private String wifiPassword;

    @Override
    public boolean isSupportedDevice() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(menuJson)) {
                // The menu is parsed from the intent only once; later calls reuse the cached
                // object even if the intent extra changes.
                if (hisiMenu == null)
                    hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
                // A device counts as supported only when the rear camera lists both an H.264 and
                // an HEVC format entry.
                return hisiMenu != null
                        && hisiMenu.getVideo_format_support() != null
                        && hisiMenu.getVideo_format_support().getRear() != null
                        && hisiMenu.getVideo_format_support().getRear().getH264() != null
                        && hisiMenu.getVideo_format_support().getRear().getHevc() != null;
            }
        }
        return false;
    }

    @Override
    public void onPrepare() {
        // The delayed task is queued only until device attributes have been received.
        if (deviceAttr == null) {
            dispatchTask(new BaseSettingPresenter.DelayedTask(0, 10,
                    1000L, 2, this::runIfNotPtzPrompted));
        }
    }

    public void loadDeviceAttr() {
        new DeviceAttrRequest(activity, new InteractorCallbacks.ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // Any error other than -3 still moves on to loading the Wi-Fi password.
                if(errorCode == -3){//device connected other phone
                    activity.runOnUiThread(this::showOtherConnected);
                }else{
                    loadWifiPassword();
                }
            }

            @Override
            public void onResponse(HisiDeviceAttr entity) {
                // A null entity ends the chain here, so neither the password nor the menu is
                // loaded.
                if (entity != null) {
                    deviceAttr = entity;
                    loadWifiPassword();
                }
            }

            private void showOtherConnected(){
                activity.showOtherConnectedDialog();
            }
        }).requestDeviceAttr();
    }

    @Override
    public void onRefresh() {
        // Only the first missing piece is requested, in the order attributes, password, menu. Each
        // request starts 400 ms after the progress dialog appears.
        if (deviceAttr == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDeviceAttr();
                }
            }, 400);
        } else {
            if (TextUtils.isEmpty(wifiPassword)) {
                activity.showProgressDialog();
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWifiPassword();
                    }
                }, 400);
            } else if (hisiMenu == null) {
                activity.showProgressDialog();
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMenu();
                    }
                }, 400);
            }
        }
        // This runs in addition to the staged load above, so with type 129 and an empty menu,
        // loadMenu is requested twice.
        if (getDataType() == 113) {
            loadGpsEnabledState();
        } else if (getDataType() == 129) {
            loadMenu();
        }
    }

    public void loadMenu() {
        new GetHisiMenu(activity, new InteractorCallbacks.ResultCallback<HisiMenu>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu entity) {
                activity.hideProgressDialog();
                if (entity != null) {
                    hisiMenu = entity;
                    // 配置默认语言
                    if (DashCamUtils.isGeneralDeviceType()) {
                        // The voice-control default language takes precedence over the general
                        // default. The preference is written only when at least one of them is
                        // present.
                        if (entity.getVoicecontrollanguage_default() != null || entity.getLanguage_default() != null) {
                            String language = "";
                            if (entity.getVoicecontrollanguage_default() != null) {
                                language = entity.getVoicecontrollanguage_default();
                            } else if (entity.getLanguage_default() != null) {
                                language = entity.getLanguage_default();
                            }
                            // Any value containing the traditional-Chinese label is stored as the
                            // plain Chinese label.
                            if (language.contains(activity.getString(com.mibetro.dashcam.R.string.dc_language_traditional_chinese))) {
                                language = activity.getString(com.mibetro.dashcam.R.string.dc_language_chinese);
                            }
                            SharedPrefsUtil.putDefault(activity, "saved.app.intl.default_language", language);
                        }
                    }
                    // 动态更新界面
                    DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), entity, deviceAttr);
                    // The list is rebuilt only after the enabled settings have been uploaded with
                    // the new menu and the current attributes.
                    adapter.setData(buildMenuItems());
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    public void loadDeviceAttrThen(Consumer<Boolean> consumer) {
        new DeviceAttrRequest(activity, new InteractorCallbacks.ResultCallback<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error the consumer receives false. On a null response it is never called.
                consumer.accept(false);
            }

            @Override
            public void onResponse(HisiDeviceAttr entity) {
                if (entity != null) {
                    deviceAttr = entity;
                    // The consumer is notified before the Wi-Fi password request starts.
                    consumer.accept(true);
                    loadWifiPassword();
                }
            }
        }).requestDeviceAttr();
    }

    /**
     * This changes only local state. It assumes menuPresenter and hisiMenu are already set and
     * that the device change was made by the caller.
     */
    public void toggleAutoSync() {
        activity.hideProgressDialog();
        menuPresenter.getPathModel().setSwitchOpen(!menuPresenter.getPathModel().isSwitchOpen());
        hisiMenu.setAutosync_enable(DashCamUtils.getOnOffLabel(menuPresenter.getPathModel().isSwitchOpen()));
        adapter.refreshMenu(SettingMenu.AUTO_SYNC_WHEELPATH);
        activity.showSnack(activity.getString(R.string.modify_success));
        refresh();
    }

    /**
     * The flag is true when the device reports nomove_autoshutdown_time. The same test decides
     * which local field is updated on success.
     */
    public void setAutoShutdown(String time, SettingMenu menu) {
        new SetAudioAlert(activity, new InteractorCallbacks.ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
                // settingMenu is refreshed on every outcome, using the field rather than the menu
                // parameter.
                onMenuChanged(settingMenu);
            }

            @Override
            public void onResponse(Boolean entity) {
                activity.hideProgressDialog();
                if (entity) {
                    // Devices without a no-move shutdown time keep this value in
                    // parking_entertime.
                    if (hisiMenu.getNomove_autoshutdown_time() != null) {
                        hisiMenu.setNomove_autoshutdown_time(time);
                    } else {
                        hisiMenu.setParking_entertime(time);
                    }
                    adapter.refreshMenu(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
                onMenuChanged(settingMenu);
            }
        }).sendWithFlag(time, hisiMenu.getNomove_autoshutdown_time() != null);
    }

    public void setParkingSensitivity(String level, SettingMenu menu) {
        activity.showProgressDialog();
        new StringFlagRequestM(activity, new InteractorCallbacks.ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // The shared failure path hides the progress dialog and shows the failure snack.
                showModifyFailed();
            }

            @Override
            public void onResponse(Boolean entity) {
                activity.hideProgressDialog();
                if (entity) {
                    hisiMenu.setParking_activity_sens(level);
                    adapter.refreshMenu(menu);
                    // Level "4" also shows the over-high-temperature alert, but only after the
                    // device accepts it.
                    if("4".equals(level)){
                        DialogHelper.showOverHighTempAlert(activity);
                    }
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).sendStringFlag(level);
    }

    public void showModifyFailed(){
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }


}
