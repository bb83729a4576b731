/*
 * Abstract base that each device platform plugin extends to plug its devices, views and services
 * into the app. Subclasses must supply identity and icons, device lookup, update and deletion,
 * channel and version data, snapshot and detail UI, vehicle binding and OTA checks. The other
 * hooks have defaults that return false, null or empty results, or do nothing, so a plugin
 * overrides only what it supports. The base keeps two pieces of state: a default channel and an
 * optional override of the supported device list.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.map.model.TripRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

import callback.ActionCallback;
import callback.Consumer2;
import callback.Function;
import callback.ResultCallback;

public abstract class IPlatformPlugin {
    /**
     * Set and read only through overWriteSupportList and getOverWriteSupportList; null until set,
     * and the given list is stored as passed.
     */
    private List<Pair<DeviceType, List<Long>>> mOverWriteSupportList;

    /**
     * Returns true when the plugin consumed the scanned code; the default declines every code.
     */
    public boolean handleQRCode(Context context, String scan, ActionCallback callback) {
        return false;
    }

    public abstract String getPlugin();

    public abstract int getOrderIndex();

    public abstract String getPluginName();

    @DrawableRes
    public abstract int getPluginIcon();

    public abstract List<PlatformDevice> getDevices();

    /**
     * By default no device is found for a BLE device.
     */
    public PlatformDevice getDevice(BleDevice bleDevice) {
        return null;
    }

    /**
     * Returns a new empty list rather than null, so callers can iterate directly.
     */
    public List<PlatformDevice> getOfflineLocalDevices() {
        return new ArrayList<>();
    }

    public abstract PlatformDevice getDevice(String deviceId);

    public abstract PlatformDevice updateDevice(String deviceId);

    public abstract PlatformDevice updateDevice(String deviceId, PlatformDevice platformDevice);

    public abstract void deleteDevices();

    public abstract void deleteDevice(PlatformDevice device, ResultCallback<Boolean, String> resultCallback);

    public abstract void addDevice(Context context);

    public abstract Long getDeviceChannel(PlatformDevice platformDevice);

    /**
     * The base version ignores its arguments; setDefaultChannel still calls it, so an override
     * receives the channel for the first supported type.
     */
    @Deprecated
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
    }

    //是否支持删除设备
    public boolean supportDeleteDevice() {
        return true;
    }

    /**
     * Null until setDefaultChannel is first called.
     */
    private Long mDefaultChannel;

    public Long getDefaultChannel() {
        return mDefaultChannel;
    }

    public void setDefaultChannel(Long channel) {
        // Needs a non-empty supportList(): get(0) throws IndexOutOfBoundsException on an empty
        // list, and the field is then not stored.
        setDeviceChannel(supportList().get(0), channel);
        this.mDefaultChannel = channel;
    }

    public abstract List<DeviceType> supportList();

    public boolean support4G(Long channel) {
        return false;
    }

    public abstract String getDeviceVersion(PlatformDevice device);

    public String getDeviceSubVersion(PlatformDevice device) {
        // Fixed "a" unless a plugin overrides it.
        return "a";
    }

    public abstract Integer getDeviceType(PlatformDevice device);

    public abstract Integer getDeviceModule(PlatformDevice device);

    /**
     * By default both arguments are ignored and the plugin's name is returned.
     */
    public String getDeviceNameById(Long deviceId, String scn) {
        return getPluginName();
    }

    @Deprecated
    public boolean supportBleScanOnDevicePage() {
        return false;
    }

    public boolean needOtaForced(PlatformDevice device) {
        return false;
    }

    public boolean hasBind(BleDevice device) {
        return false;
    }

    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater inflater) {
        // Default chain: the three-argument form drops isOnline and calls this one, which defers
        // to getDeviceSnapshotView.
        return getDeviceSnapshotView(context, inflater);
    }

    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater inflater, boolean isOnline) {
        // isOnline is ignored here.
        return getDeviceSnapshotViewR3(context, inflater);
    }

    public abstract ObservableTask getDeviceSnapshotObservable(Context context, TaskQueue taskQueue, PlatformDevice device);

    public abstract DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater);

    public abstract Fragment getDeviceDetailFragment(PlatformDevice device);

    public abstract void debindDeviceAccountCar(long carId, PlatformDevice device, ResultCallback<Boolean, String> resultCallback);

    public abstract boolean deviceBindVehicle(long carId, PlatformDevice device, int position, ResultCallback<Boolean, String> resultCallback);

    public abstract void startH5Helper(Context context);

    public abstract void checkDeviceOta(final Consumer2<Boolean> consumer);

    public abstract boolean hasDeviceOta(PlatformDevice device);

    public abstract void clearCache(Context context);

    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg msg) {
        // Null means the plugin does not convert this message.
        return null;
    }

    public boolean supportElectronicDogData() {
        return false;
    }

    public void toDeviceUpgradeActivity(Context context, String upgradeUrl) {
    }

    public void startTripDetailsActivity(Context context, TripRecord tripRecord){
    }

    /**
     * Returns true only when the plugin handled the response; the default is false.
     */
    public boolean handlerWXResp(BaseProjectActivity activity, String result, int errcode, String errstr) {
        return false;
    }

    /**
     * No config key by default, and parseConfigJson does nothing unless overridden.
     */
    public String getConfigKey() {
        return null;
    }

    public void parseConfigJson(JSONObject json) {
    }

    public void overWriteSupportList(List<Pair<DeviceType, List<Long>>> overWriteSupportList) {
        this.mOverWriteSupportList = overWriteSupportList;
    }

    public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
        return mOverWriteSupportList;
    }

    /**
     * Null means the plugin offers no recognizer for BLE scan results; both overloads default to
     * null.
     */
    public Function<ScanResult, BleDevice> bleScanResultRecognizer() {
        return null;
    }

    public Function<ScanResult, BleDevice> bleScanResultRecognizer(boolean needExtraDataCheck) {
        return null;
    }

    public void bindBleDevice(Context context, BleDevice device) {
    }

    public void disconnectDeviceIfneed() {
    }

    // 设备详情更新
    public void updateDeviceDetail(boolean connected, int defaultChannel, int defaultAiduEnable, String defaultNetMode, String model) {
    }

    public void updateOfflineDeviceLocalData(int defaultChannel, int defaultAiduEnable, String wifiAutoConnect, boolean ledOnOff) {
    }

    // wifi热点相关
    public String getWifiSSIDPrefix() {
        // The single prefix defaults to null, while getWifiSSidPrefixs defaults to an empty array.
        return null;
    }

    public String[] getWifiSSidPrefixs() {
        return new String[]{};
    }

    //网络诊断
    public void netDiagnosis(String supportDeviceTokenKey) {
    }

    //离线状态本地设备上报
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String>  result) {
        // The default returns false without calling result.
        return false;
    }

    //离线状态设备上报状态
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> result) {
        return false;
    }

    /**
     * Null unless a plugin supplies a category.
     */
    public DeviceProfile getPlatformPluginCategory() {
        return null;
    }

    @DrawableRes
    public Integer getPluginBleFindIcon() {
        return null;
    }

    @DrawableRes
    public Integer getPluginBleFindPlaceHolderIcon() {
        return null;
    }

    @DrawableRes
    public abstract int getPluginSmallIcon();

    @DrawableRes public abstract int getPluginSimpleIcon();


    @DrawableRes
    public int[] getPluginMasterLogoRes() {
        return null;
    }


}
