/*
 * Keeps a process-wide map from each camera's plugin string to a weak reference to its DashCam,
 * and answers lookups by SSID, BLE support, supported device type, category or plugin. Searches
 * walk the map values and skip references whose camera has been collected, so only cameras still
 * held elsewhere are found. It also caches one CategoryGroup per category, which presents that
 * category as a DeviceProfile for launching its guide and showing its icon and name.
 */
package com.mibetro.dashcam.manager;

import android.content.Context;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.CategoryGuideAcivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * dashcam管理器
 * 单例类，管理设备列表，并提供查找功能
 */
public class DashCamRegistry {
    private static final String TAG = "s";

    private Context context;
    /**
     * Keyed by getPlugin(); registering a second camera with the same plugin replaces the first.
     * Cleared references stay in the map and are skipped by the searches.
     */
    private ConcurrentHashMap<String, WeakReference<DashCam>> cameras = new ConcurrentHashMap<>();
    /**
     * Filled lazily by getCategoryGroup, one entry per category number.
     */
    private Map<Integer, CategoryGroup> categoryGroups = new HashMap<>();

    private static DashCamRegistry instance;

    public static synchronized DashCamRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DashCamRegistry(context);
        }
        return instance;
    }

    private DashCamRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns an empty list, not null, when no live camera matches.
     */
    public List<DashCam> findByWifiSsid(String ssid) {
        List<DashCam> list = new ArrayList<>();
        for (WeakReference<DashCam> camRef : cameras.values()) {
            if (camRef != null && camRef.get() != null && camRef.get().compareWifiSSid(ssid)) {
                list.add(camRef.get());
            }
        }
        return list;
    }

    public List<DashCam> findBleCams() {
        List<DashCam> list = new ArrayList<>();
        for (WeakReference<DashCam> camRef : cameras.values()) {
            if (camRef != null && camRef.get() != null && camRef.get().supportBLE()) {
                list.add(camRef.get());
            }
        }
        return list;
    }

    /**
     * 根据type和module查找设备
     */
    public DashCam findByTypeAndModule(int type, int module) {
        // Wraps the two numbers in a DeviceType and defers to findByDeviceType, which matches
        // through supportList's contains and thus DeviceType equality.
        DeviceType device = new DeviceType();
        device.setType(type);
        device.setModule(module);
        return findByDeviceType(device);
    }

    /**
     * 根据type和module查找设备
     */
    public DashCam findByDevice(DBDevice device) {
        if (device != null) {
            DeviceType type = new DeviceType();
            type.setModule(device.getModule());
            type.setType(device.getType());

            DashCam dashCam = findByDeviceType(type);

            // A match also has its default channel overwritten with the record's channel when that
            // channel is set, so this lookup changes the returned camera.
            if (dashCam != null && device.getChannel() != null) {
                dashCam.setDefaultChannel(device.getChannel());
            }

            return dashCam;
        }
        return null;
    }

    /**
     * 根据type和module查找设备
     */
    public DashCam findByDeviceType(DeviceType device) {
        // Returns the first live camera whose supportList contains the type. ConcurrentHashMap
        // iteration order is unspecified, so when several cameras support the type, which one is
        // returned is not fixed.
        for (WeakReference<DashCam> camRef : cameras.values()) {
            if (camRef != null && camRef.get() != null && camRef.get().supportList().contains(device)) {
                return camRef.get();
            }
        }

        return null;
    }

    /**
     * 根据plugin信息查找设备
     */
    public DashCam getByPlugin(String plugin) {
        // Direct map lookup; returns null both when the plugin was never registered and when its
        // camera has been collected.
        WeakReference<DashCam> camRef = cameras.get(plugin);
        if (camRef != null) {
            return camRef.get();
        }
        return null;
    }

    /**
     * 使用设备ID查找设备
     */
    @Deprecated
    public DashCam findByDeviceId(String deviceId) {
        // Resolves the stored device record by id first; an unknown id gives null.
        DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId);

        if (device != null) {
            DeviceType type = new DeviceType();
            type.setModule(device.getModule());
            type.setType(device.getType());
            return findByDeviceType(type);
        }
        return null;
    }

    public List<DashCam> findByCategory(int category) {
        List<DashCam> list = new ArrayList<>();
        for (WeakReference<DashCam> camRef : cameras.values()) {
            if (camRef != null && camRef.get() != null && camRef.get().getDashCamCategory() == category) {
                list.add(camRef.get());
            }
        }
        return list;
    }

    public CategoryGroup getCategoryGroup(int category) {
        CategoryGroup categoryGroup = categoryGroups.get(category);
        // Creates the group on the first request for a category and returns the same instance
        // afterwards.
        if (categoryGroup == null) {
            categoryGroup = new CategoryGroup(context, category);
            categoryGroups.put(category, categoryGroup);
        }
        return categoryGroup;
    }

    public void register(DashCam dashCam) {
        cameras.put(dashCam.getPlugin(), new WeakReference<DashCam>(dashCam));
    }

    /**
     * Adapts a category number to DeviceProfile: init opens the category guide, and the icon, name
     * and device code all derive from the category.
     */
    public static class CategoryGroup extends DeviceProfile {
        private Context context;

        private List<DeviceType> deviceTypes = new ArrayList<>();

        private int category;

        public CategoryGroup(Context context, int category) {
            this.context = context;
            this.category = category;
        }

        @Override
        public void init(Context context) {
            CategoryGuideAcivity.launch(context, category);
        }

        @Deprecated
        @Override
        public void setDevice(DeviceType deviceType) {
            // Types collected here feed only containsAnyDeviceType; they do not affect the icon,
            // name or code.
            deviceTypes.add(deviceType);
        }

        @Override
        public int getIconRes() {
            return DashCamUtils.getCategoryIcon(context, category);
        }

        @Override
        public String getDeviceName() {
            return DashCamUtils.getCategoryName(context, category);
        }

        @Override
        public int getDeviceCode() {
            return category;
        }

        @Deprecated
        public boolean containsAnyDeviceType(List<DeviceType> types) {
            for (DeviceType type : types) {
                if (deviceTypes.contains(type)) {
                    return true;
                }
            }
            return false;
        }
    }
}
