/*
 * Describes one dash-cam model as a variant of Mai2820HisiDashCamIntl. It is a lazily created
 * singleton whose overrides supply the plugin id, firmware-update settings, matched device type,
 * 4G card order, Wi-Fi SSID prefix, icons and feature flags. Everything not overridden here comes
 * from the parent chain.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2821HisiDashCamIntl extends Mai2820HisiDashCamIntl {

    private static final String TAG = "Mai2821HisiDashCamIntl";
    /**
     * Held per class, so this singleton is separate from any instance the parent's own getInstance
     * creates.
     */
    private static Mai2821HisiDashCamIntl sInstance;

    private Mai2821HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls still create one instance; the context from the
     * first call is kept and later context arguments are ignored.
     */
    public static synchronized Mai2821HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2821HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2821DashCamIntl";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // A new config is built on each call, so setting the electronic-dog file name and channel
        // below changes only this returned object.
        OtaConfig config = new OtaConfig(3, "FW_DR2821", "DR2821",
                "FW_DR2821_4G", "DR2821_4G");
        config.otaElectronicDogFileName = "DR2821_EDOG";
        config.otaElectronicDogChannel = 108001001L;
        return config;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list holding a single module/type pair is built on each call, so callers share no
        // state through it.
        List<DeviceType> list = new ArrayList<>();
        DeviceType supportType = new DeviceType();
        supportType.setModule(105001);
        supportType.setType(105);
        list.add(supportType);
        return list;
    }

    @Override
    public List<CardType> get4gCardItem() {
        // Entries are added in the order the cards are listed; the list is rebuilt on each call.
        List<CardType> list = new ArrayList<>();
        list.add(CardType.P2P);
        list.add(CardType.LOC);
        list.add(CardType.FENCE);
        list.add(CardType.ALARM);
        list.add(CardType.TRAFFIC);
        list.add(CardType.OUT_POWER);
        return list;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2830;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A800SE2_"};
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2821_intl,
                R.drawable.dc_master_small_logo_2821_intl,
                R.drawable.mai_color_logo2};
    }

    @Override
    public boolean supportElectronicDogData() {
        return true;
    }


    @Override
    public boolean support4G(Long videoId) {
        return true;
    }

    @Override
    public Integer devicePowerIcon() {
        return R.drawable.dc_ic_2820_wifi_power;
    }
}
