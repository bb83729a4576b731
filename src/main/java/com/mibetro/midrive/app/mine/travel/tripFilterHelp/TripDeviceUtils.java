/*
 * Turns a flat list of trip beans into one screen item per device. Trips are grouped by DeviceKey,
 * and each group keeps its first bean and its newest timestamp. The first bean supplies the
 * display name, and the items are sorted newest first. Device lookups go through the platform
 * plugin found for the bean's type and module.
 */
package com.mibetro.midrive.app.mine.travel.tripFilterHelp;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for converting {@link WheelPathReDesignBean.ListBean} trips into device screen items.
 */
public final class TripDeviceUtils {

    private TripDeviceUtils() {
    }

    public static List<DeviceTripItem> buildDeviceTrips(Context context, List<WheelPathReDesignBean.ListBean> all) {
        // Keyed by device id and channel; each trip either opens a new group or raises the
        // existing group's newest time.
        Map<DeviceKey, TripGroup> map = new HashMap<>();
        // A null list yields an empty result.
        if (all != null) {
            for (WheelPathReDesignBean.ListBean t : all) {
                DeviceKey key = DeviceKey.of(t);
                TripGroup g = map.get(key);
                if (g == null) {
                    g = new TripGroup(t);
                    map.put(key, g);
                }
                // A trip's time is the larger of its start and end, e.g. start 1000 and end 4000
                // give 4000.
                long ts = Math.max(t.getStartTs(), t.getEndTs());
                if (ts > g.latestTs) g.latestTs = ts;
            }
        }

        List<DeviceTripItem> devices = new ArrayList<>();
        // HashMap order is unspecified, so the relative order of items with equal times is not
        // fixed even after the stable sort.
        for (Map.Entry<DeviceKey, TripGroup> e : map.entrySet()) {
            TripGroup g = e.getValue();
            String deviceName = getDeviceDisplayName(context, g.firstBean);
            devices.add(new DeviceTripItem(e.getKey(), deviceName, g.latestTs));
        }

        devices.sort(TripDeviceUtils::compareByLatest);
        return devices;
    }

    /**
     * True only when a plugin exists for the bean's type and module, the bean has a device id, and
     * that plugin returns a device for the id.
     */
    public static boolean isDeviceAvailable(Context context, WheelPathReDesignBean.ListBean bean) {
        DeviceType deviceType = new DeviceType();
        deviceType.setType(bean.getDeviceType());
        deviceType.setModule(bean.getDeviceModule());
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(context, deviceType);
        return plugin != null
                && bean.getDeviceId() != null
                && plugin.getDevice(bean.getDeviceId()) != null;
    }

    private static int compareByLatest(DeviceTripItem a, DeviceTripItem b) {
        // Arguments are swapped to sort descending: times 5 and 9 place the 9 item first.
        return Long.compare(b.time, a.time);
    }

    public static String getDeviceDisplayName(Context context, WheelPathReDesignBean.ListBean t) {
        DeviceType deviceType = new DeviceType();
        deviceType.setType(t.getDeviceType());
        deviceType.setModule(t.getDeviceModule());
        IPlatformPlugin plugin = AppUtils.findPluginForDevice(context, deviceType);
        // The plugin's name wins when non-empty; otherwise the category picks a string resource,
        // and unknown categories fall back to the device id or an empty string.
        if (plugin != null) {
            String name = plugin.getDeviceNameById((long) t.getDeviceChannel(), t.getDeviceId());
            if (!TextUtils.isEmpty(name)) return name;
        }

        int category = t.getDeviceCategory();
        switch (category) {
            case 2:
                return context.getString(R.string.smart_electrocar);
            case 3:
                return context.getString(R.string.plugin_select_device_type_smartmirror);
            case 1:
                return context.getString(R.string.dash_cam);
            default:
                return t.getDeviceId() != null ? t.getDeviceId() : "";
        }
    }

    /**
     * Representation of a trip's device grouping and label.
     */
    public static final class DeviceTripItem {
        public final DeviceKey key;
        public final String name;
        /**
         * Package-private; read here only by the sort.
         */
        final long time;

        DeviceTripItem(DeviceKey key, String name, long time) {
            this.key = key;
            this.name = name;
            this.time = time;
        }
    }

    private static final class TripGroup {
        /**
         * The first trip seen for a device; it alone decides the group's display name.
         */
        final WheelPathReDesignBean.ListBean firstBean;
        long latestTs;

        TripGroup(WheelPathReDesignBean.ListBean bean) {
            this.firstBean = bean;
            long ts = Math.max(bean.getStartTs(), bean.getEndTs());
            this.latestTs = ts;
        }
    }
}
