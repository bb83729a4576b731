/*
 * Builds one device list from two JSON pipelines, merged by bind time. Each JSON object becomes a
 * PlatformDevice through the plugin registered for its type and module, or becomes an "unkown"
 * placeholder if no plugin matches. loadDevices pulls devices in batches and keeps one parsed
 * lookahead per pipeline in pendingFirst and pendingSecond between calls. In refresh mode it
 * chains each plugin's previous device into updateDevice, and once both pipelines are drained it
 * tells every plugin either to update or to delete its devices. The index-based getters and
 * deleteDevice2 look up the owning plugin through the device's plugin name. collectDevices instead
 * gathers the devices that plugins already hold and sorts them.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;

public class DeviceListManager {
    private Context context;

    /**
     * Keyed by plugin name, the same string PlatformDevice.getPlugin() returns.
     */
    private Map<String, IPlatformPlugin> pluginsByName;

    /**
     * Filled in the constructor; if two plugins list the same type, the one iterated last wins.
     */
    private Map<DeviceType, IPlatformPlugin> pluginByType = new HashMap<>();
    /**
     * Used only in refresh mode: for each plugin name, the device most recently produced by
     * updateDevice.
     */
    private Map<String, PlatformDevice> lastDeviceByPlugin = new HashMap<>();

    private DeviceListPipeLine firstPipeline;
    private DeviceListPipeLine secondPipeline;
    /**
     * Parsed but not yet added. Null means the last next() gave nothing; complete() tells whether
     * that pipeline is finished or only has nothing yet.
     */
    PlatformDevice pendingFirst;
    PlatformDevice pendingSecond;
    private List<PlatformDevice> devices = new ArrayList<>();


    private Boolean refreshMode;


    public DeviceListManager(Context context, boolean refreshMode, DeviceListPipeLine firstPipeline, DeviceListPipeLine secondPipeline) {
        this.context = context;
        this.refreshMode = refreshMode;
        pluginsByName = BaseApplication.fromContext(context).getPlatformPlugins();
        for (IPlatformPlugin p: pluginsByName.values()) {
            List<DeviceType> supportDeviceTypes = p.supportList();
            for (DeviceType t: supportDeviceTypes) {
                pluginByType.put(t, p);
            }
        }

        this.firstPipeline = firstPipeline;
        this.secondPipeline = secondPipeline;
    }
    /**
     * Returns null for null input, which loadDevices treats as "nothing available". A missing
     * "type" or "module" reads as 0.
     */
    private PlatformDevice parseDevice(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceType type = parseDeviceType(json);
        PlatformDevice platformDevice;
        IPlatformPlugin plugin = pluginByType.get(type);
        if (plugin != null) {
            if (refreshMode) {
                // Passes the plugin's previous device in and records the result, so the next
                // device from the same plugin builds on this one.
                platformDevice = plugin.updateDevice(json.toJSONString(), lastDeviceByPlugin.get(plugin.getPlugin()));
                lastDeviceByPlugin.put(plugin.getPlugin(), platformDevice);
            } else {
                platformDevice = plugin.updateDevice(json.toJSONString());
            }
        } else {
            platformDevice = createUnknownDevice(json);
        }
        return platformDevice;
    }

    public void addDevice(PlatformDevice d) {
        devices.add(d);
    }

    /**
     * The local entry is removed only after the plugin reports success. Unknown devices get false
     * plus the unknow_device message. Index must be within the list.
     */
    public void deleteDevice2(int index, ResultCallback<Boolean, String> callback) {
        PlatformDevice d = devices.get(index);
        if (d != null && !"unkown".equals(d.getPlugin())) {
            IPlatformPlugin plugin = pluginsByName.get(d.getPlugin());
            plugin.deleteDevice(d, new ResultCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean res, String msg) throws Exception {
                    if (res) {
                        devices.remove(index);
                    }
                    callback.onResult(res, msg);
                }
            });
        } else {
            // Only on this path is an exception from the callback caught and printed.
            try {
                // not support
                callback.onResult(false, context.getString(R.string.unknow_device));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public PlatformDevice createUnknownDevice(JSONObject json) {
        PlatformDevice platformDevice = new PlatformDevice();
        platformDevice.setPlugin("unkown");
        platformDevice.setName(context.getString(R.string.unknow_device));
        // bindTime stays 0 unless the JSON value is already a Long. A value held as another type,
        // such as Integer, makes the cast throw, and the 0 remains.
        Object bindTimeObj = json.get("bindTime");
        Long bindTime = 0l;
        try {
            bindTime = (Long)bindTimeObj;
        } catch (Exception e) {}
        platformDevice.setBindTime(bindTime);
        return platformDevice;
    }

    public List<PlatformDevice> getDevices() {
        return devices;
    }

    /**
     * Devices whose plugin name is not registered fall back to the generic icon.
     */
    public int getDeviceIcon(int index) {
        PlatformDevice d = devices.get(index);
        IPlatformPlugin plugin = pluginsByName.get(d.getPlugin());
        return plugin != null ? plugin.getPluginSimpleIcon() : R.mipmap.ic_unkown_device;
    }

    public PlatformDevice getDevice(int index) {
        return devices.get(index);
    }

    /**
     * A device whose plugin name is not registered cannot be deleted.
     */
    public boolean canDeleteDevice(int index) {
        PlatformDevice d = devices.get(index);
        IPlatformPlugin plugin = pluginsByName.get(d.getPlugin());
        return plugin != null && plugin.supportDeleteDevice();
    }

    public int getDeviceCount() {
        return devices != null ? devices.size() : 0;
    }

    public int getDeviceSmallIcon(int index) {
        PlatformDevice d = devices.get(index);
        IPlatformPlugin plugin = pluginsByName.get(d.getPlugin());
        return plugin != null ? plugin.getPluginSmallIcon() : R.mipmap.ic_unkown_device;
    }

    public String getDeviceName(int index) {
        return devices.get(index).getName();
    }

    public IPlatformPlugin getPlugin3(int index) {
        PlatformDevice d = devices.get(index);
        return pluginsByName.get(d.getPlugin());
    }

    /**
     * True while either lookahead is held or either pipeline is not yet complete, meaning
     * loadDevices may still add more.
     */
    public boolean hasPendingDevices() {
        return pendingFirst != null || pendingSecond != null || !firstPipeline.complete() || !secondPipeline.complete();
    }

    public boolean hasDeviceOta2(int deviceIndex) {
        PlatformDevice d = devices.get(deviceIndex);
        if (d == null || "unkown".equals(d.getPlugin())) {
            return false;
        }
        IPlatformPlugin plugin = pluginsByName.get(d.getPlugin());
        return plugin.hasDeviceOta(d);
    }

    /**
     * Returns how many devices this call added. A count of 0 or less still adds one device if one
     * is ready, because the limit is checked after the first add.
     */
    public int loadDevices(int count) {
        if (pendingFirst == null) {
            pendingFirst = parseDevice(firstPipeline.next());
        }
        if (pendingSecond == null) {
            pendingSecond = parseDevice(secondPipeline.next());
        }
        int i=0;
        // merge both pipelines by bind time
        while (true) {
            // When only one side has a device, that device is added only if the other pipeline is
            // complete. Otherwise the loop waits, because a later item from the other pipeline
            // could have an earlier bind time.
            if (pendingFirst == null || pendingSecond == null) {
                if (pendingFirst == null && firstPipeline.complete() && pendingSecond != null) {
                    addDevice(pendingSecond);
                    pendingSecond = parseDevice(secondPipeline.next());
                } else if (pendingSecond == null && secondPipeline.complete() && pendingFirst != null) {
                    addDevice(pendingFirst);
                    pendingFirst = parseDevice(firstPipeline.next());
                } else {
                    break;
                }
            }
            else if (pendingFirst.getBindTime() == null || pendingSecond.getBindTime() == null) {
                addDevice(pendingFirst);
                pendingFirst = parseDevice(firstPipeline.next());
            } else if (pendingFirst.getBindTime() <= pendingSecond.getBindTime()) {
                addDevice(pendingFirst);
                pendingFirst = parseDevice(firstPipeline.next());
            } else {
                addDevice(pendingSecond);
                pendingSecond = parseDevice(secondPipeline.next());
            }
            if ( (++i) >= count) {
                break;
            }
        }
        // If refresh mode loaded nothing, every plugin deletes its devices. Once nothing is
        // pending, plugins that produced no device delete theirs, and the rest get a final
        // updateDevice(null, last).
        if (refreshMode) {
            if (getDeviceCount() <= 0) {
                for (IPlatformPlugin plugin: pluginsByName.values()) {
                    plugin.deleteDevices();
                }
            } else if (!hasPendingDevices()) {
                for (IPlatformPlugin plugin: pluginsByName.values()) {
                    PlatformDevice lastDevice = lastDeviceByPlugin.get(plugin.getPlugin());
                    if (lastDevice == null) {
                        plugin.deleteDevices();
                    } else {
                        plugin.updateDevice(null, lastDevice);
                    }
                }
            }
        }
        return i;
    }

    /**
     * Appends to whatever devices already holds; it does not clear the list.
     */
    public void collectDevices() {
        for (IPlatformPlugin plugin: pluginsByName.values()) {
            List<PlatformDevice> pluginDevices = plugin.getDevices();
            if (pluginDevices != null && pluginDevices.size() > 0) {
                this.devices.addAll(pluginDevices);
            }
        }
        Collections.sort(this.devices, new Comparator<PlatformDevice>() {
            @Override
            public int compare(PlatformDevice dev1, PlatformDevice dev2) {
                // Devices with a null bind time sort ahead of the others.
                if (dev1.getBindTime() == null) {
                    return -1;
                }
                if (dev2.getBindTime() == null) {
                    return 1;
                }
                // The long difference is clamped before narrowing: a diff of 3,000,000,000 cast to
                // int would turn negative, so it returns Integer.MAX_VALUE instead.
                long diff = dev1.getBindTime() - dev2.getBindTime();
                if (diff < Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }
                if (diff > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                return (int) (diff);
            }
        });
    }

    /**
     * Missing keys read as 0.
     */
    public DeviceType parseDeviceType(JSONObject deviceJson) {
        DeviceType type = new DeviceType();
        type.setType(deviceJson.getIntValue("type"));
        type.setModule(deviceJson.getIntValue("module"));
        return type;
    }

    /**
     * Clears loaded devices, lookaheads and the refresh chain, but leaves the pipelines and plugin
     * maps untouched.
     */
    public void reset() {
        lastDeviceByPlugin.clear();
        devices.clear();
        pendingFirst = null;
        pendingSecond = null;
    }
}
