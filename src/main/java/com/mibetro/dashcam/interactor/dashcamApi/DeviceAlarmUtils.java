/*
 * Static helpers over DeviceAlarm lists: filtering by alarm type, finding the earliest usable
 * creation time, and deciding from that time and the list sizes whether a fetched batch reaches
 * back far enough. Creation time comes from createTime or, failing that, createTimestamp, with
 * zero or negative values treated as missing.
 */
package com.mibetro.dashcam.interactor.dashcamApi;

import com.mibetro.dashcam.model.DeviceAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 告警过滤、遍历相关的通用工具方法。
 */
public final class DeviceAlarmUtils {

    public static final int DEFAULT_LIMIT = 5;

    private DeviceAlarmUtils() {
    }

    /**
     * 按告警类型过滤；types 为空时返回全部。
     */
    public static List<DeviceAlarm> filterByTypes(List<DeviceAlarm> source,
                                                  List<Integer> types) {
        if (source == null || source.isEmpty()) {
            // Collections.emptyList() is immutable, while the other paths return new ArrayList
            // instances.
            return Collections.emptyList();
        }
        if (types == null || types.isEmpty()) {
            return new ArrayList<>(source);
        }
        // A set makes each lookup constant time and collapses duplicate types; for example, types
        // [1, 3] over alarms typed 1, 2, null and 3 keep the first and last.
        Set<Integer> typeSet = new HashSet<>(types);
        ArrayList<DeviceAlarm> filtered = new ArrayList<>();
        for (DeviceAlarm alarm : source) {
            if (alarm != null && alarm.getAlramType() != null && typeSet.contains(alarm.getAlramType())) {
                filtered.add(alarm);
            }
        }
        return filtered;
    }

    public static Long getEarliestCreateTime(List<DeviceAlarm> alarms) {
        return findEarliestCreateTime(alarms);
    }

    public static Long findEarliestCreateTime(List<DeviceAlarm> alarms) {
        if (alarms == null || alarms.isEmpty()) {
            return null;
        }
        Long earliest = null;
        for (DeviceAlarm alarm : alarms) {
            Long createTime = getCreateTimeOf(alarm);
            // Alarms without a usable time are skipped; times 500, none and 300 give 300, and all
            // missing gives null.
            if (createTime != null && (earliest == null || createTime < earliest)) {
                earliest = createTime;
            }
        }
        return earliest;
    }

    public static Long getCreateTimeOf(DeviceAlarm alarm) {
        if (alarm == null) {
            return null;
        }
        // createTime 0 with createTimestamp 1200 returns 1200; both 0 returns null.
        if (alarm.getCreateTime() != null && alarm.getCreateTime() > 0) {
            return alarm.getCreateTime();
        }
        if (alarm.getCreateTimestamp() != null && alarm.getCreateTimestamp() > 0) {
            return alarm.getCreateTimestamp();
        }
        return null;
    }

    /**
     * 列表非空、currentSize 小于 limit、条数不少于 take，
     * 且最早告警时间大于等于 minTargetStartTime 时返回 true。
     */
    public static boolean hasEnoughAlarmsSince(List<DeviceAlarm> source,
                                               long minTargetStartTime,
                                               int take,
                                               int currentSize,
                                               int limit) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        if (currentSize >= limit) {
            return false;
        }
        if (source.size() < take) {
            return false;
        }
        // With take 10, currentSize 3, limit 5 and ten alarms whose earliest time is 1000, a
        // minTargetStartTime of 900 gives true and 1100 gives false.
        Long earliestCreateTime = findEarliestCreateTime(source);
        if (earliestCreateTime == null) {
            return false;
        }
        return earliestCreateTime >= minTargetStartTime;
    }
}
