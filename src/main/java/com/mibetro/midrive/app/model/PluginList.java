/*
 * Groups plugins by category string while keeping the order in which categories were added.
 * addPlugin records a category and its list, getPluginList flattens all lists in that order, and
 * remove drops one plugin from the first category holding it. Plugin is a mutable record of a
 * plugin's channel, device type and module, release status, description and per-device override
 * support.
 */
package com.mibetro.midrive.app.model;

import android.util.Pair;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginList {

    /**
     * Insertion order of categories; it is what getPluginList and remove walk, not the map's key
     * order.
     */
    private final List<String> categoryList;
    /**
     * Category to plugin list; a HashMap, so its own iteration order is never relied on.
     */
    private final Map<String, List<Plugin>> pluginMap;

    public PluginList() {
        categoryList = new ArrayList<>();
        pluginMap = new HashMap<>();
    }

    /**
     * Repeating a category appends it to categoryList again while the map keeps only the newest
     * list, so getPluginList then returns that newest list once per repeat.
     */
    public void addPlugin(String category, List<Plugin> plugins) {

        categoryList.add(category);
        pluginMap.put(category, plugins);
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public List<Plugin> getPluginList() {

        List<Plugin> pluginList = new ArrayList<>();
        for (String category : categoryList) {
            // addAll needs a non-null list, so every category passed to addPlugin must have had a
            // non-null plugin list for this to succeed.
            pluginList.addAll(pluginMap.get(category));
        }
        return pluginList;
    }

    public List<Plugin> getPluginListByCategory(String category) {
        return pluginMap.get(category);
    }

    /**
     * Copies the first list that contains the plugin, removes its first occurrence from the copy
     * and stores the copy, so the list originally given to addPlugin is left as it was. contains
     * relies on equals, which Plugin does not override, so the match is by identity. Only the
     * first matching category is changed.
     */
    public void remove(Plugin plugin) {
        List<Plugin> pList = new ArrayList<>();
        for (String category : categoryList) {
            List<Plugin> plugins = pluginMap.get(category);
            if (plugins != null && plugins.contains(plugin)) {
                pList.addAll(plugins);
                pList.remove(plugin);
                pluginMap.put(category, pList);
                break;
            }
        }
    }

    public static class Plugin {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_RELEASE = 1;

        Long channel;
        Integer type;
        Integer module;
        Integer status;

        String description;
        /**
         * Pairs of a device type and a list of longs; created lazily by addOverWriteSupport, so it
         * is null until the first pair is added.
         */
        List<Pair<DeviceType, List<Long>>> overWriteSupportList;

        public void addOverWriteSupport(Pair<DeviceType, List<Long>> support) {
            if (overWriteSupportList == null) {
                overWriteSupportList = new ArrayList<>();
            }
            overWriteSupportList.add(support);
        }

        public Long getChannel() {
            return channel;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Builds a new DeviceType from type and module on each call, so changing the returned
         * object does not change this plugin.
         */
        public DeviceType getDeviceType() {
            DeviceType deviceType = new DeviceType();
            deviceType.setType(type);
            deviceType.setModule(module);
            return deviceType;
        }

        public Integer getModule() {
            return module;
        }

        public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
            return overWriteSupportList;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getType() {
            return type;
        }

        /**
         * Null-safe: a null status counts as not released, and only the value 1 counts as
         * released.
         */
        public boolean isRelease() {
            return status != null && status == STATUS_RELEASE;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setModule(Integer module) {
            this.module = module;
        }

        public void setOverWriteSupportList(List<Pair<DeviceType, List<Long>>> overWriteSupportList) {
            this.overWriteSupportList = overWriteSupportList;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
