package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.interactor.hisicardvapi.DvrStateRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.JsonUtils;

public class HisiSettingPresenter extends BaseSettingPresenter {

    private HisiMenu menu;
    private HisiDeviceAttr deviceAttr;
    private boolean busy = false;
    private String wifiPassword;

    /**
     * On error the menu is still loaded, just without a Wi-Fi password. A response with no item or
     * no key leaves the menu unloaded.
     */
    public void loadWifiPassword() {
        new GetHisiWifiInfo(activity, new InteractorCallbacks.ResultCallback<HisiWifiInfo>() {
            @Override
            public void onError(int code, String message) {
                loadMenu();
            }

            @Override
            public void onResponse(HisiWifiInfo item) {
                if (item != null && item.getWhichkey() != null) {
                    wifiPassword = item.getWifikey();
                    loadMenu();
                }
            }
        }).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns an edited menu and device attributes as JSON extras. A missing or
        // empty extra keeps the current value rather than clearing it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            String hisiMenuJson = data.getStringExtra("menu");
            String deviceAttrJson = data.getStringExtra("deviceAttr");
            if (!TextUtils.isEmpty(hisiMenuJson)) {
                menu = JSON.parseObject(hisiMenuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrJson)) {
                deviceAttr = JSON.parseObject(deviceAttrJson, HisiDeviceAttr.class);
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == 5 && resultCode == 20) {
            activity.showProgressDialog();
            setAdasOn("1", SettingMenu.ADAS);
        } else if (requestCode == 4 && resultCode == 20) {
            sendStartupFlag();
        } else if (requestCode == 2 || requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                loadGpsEnabledState();
            }
            // For request 2 the electronic dog is switched on whatever the result code. GPS state
            // is reloaded only on RESULT_OK.
            if (requestCode == 2) {
                activity.showProgressDialog();
                setEdogOn("1", SettingMenu.CLOUD_ELECTRONIC_DOG);
            }
        }
    }

    @Override
    public String[] getSettingNames() {
        // An empty array rather than null lets callers iterate before the menu has loaded.
        return null != menu ? menu.getVoicecontrollanguage_support() : new String[0];
    }

    @Override
    public Intent createIntent(Class clazz, Integer position) {
        // These extras use the same keys that onActivityResult reads back, so the child screen can
        // round-trip its edits.
        Intent i = super.createIntent(clazz, position);
        if (null != menu) {
            i.putExtra("menu", JSON.toJSONString(menu));
        }
        if (deviceAttr != null) {
            i.putExtra("deviceAttr", JSON.toJSONString(deviceAttr));
        }
        if (null != wifiPassword) {
            i.putExtra("wifi_pwd", wifiPassword);
        }
        return i;
    }

    @Override
    public void setPendingCallback(Consumer<Boolean> callback) {
        new DvrStateRequest(activity, new InteractorCallbacks.ResultCallback<DvrState>() {
            @Override
            public void onError(int code, String message) {
                callback.accept(false);
            }

            @Override
            public void onResponse(DvrState item) {
                if (item != null) {
                    // The state is stored before the callback fires, so the callback can read it.
                    DvrStatusManager.getInstance(activity, activity.getPluginName()).setState(item);
                    callback.accept(true);
                } else {
                    callback.accept(false);
                }
            }
        }).send();
    }

    @Override
    public boolean isSupported() {
        return busy;
    }

    @Override
    public HisiMenu getHisiMenu() {
        // The parsed menu is cached. If parsing fails, menu stays null and the intent is parsed
        // again on the next call.
        if (null != menu) {
            return menu;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            String h = intent.getStringExtra("menu");
            if (!TextUtils.isEmpty(h)) {
                try {
                    if (null == menu) {
                        menu = JsonUtils.fromString(h, HisiMenu.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return menu;
            }
        }
        return null;
    }

    @Override
    public String[] getMenuTitles() {
        return null != menu ?  menu.getLanguage_support() : new String[0];
    }

}
