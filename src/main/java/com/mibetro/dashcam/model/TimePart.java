/*
 * Models one span of dash-cam video as a start time, an end time, a clip type, a gap marker for
 * display and a time-lapse scale. transHisiFileNodeMapToTimeParts sorts the file nodes by key and
 * groups them by the key's first eight characters. Within a group it merges nodes that follow
 * closely and share a type, and it opens a new part at each break. transMapToTimePartsPair then
 * runs on that grouped map: it stamps start, end and day-boundary gap markers and writes each
 * group into a list of pairs that the caller owns. The predicate helpers read the type and the
 * scale to decide gaps, cut units and whether a part is too short.
 */
package com.mibetro.dashcam.model;

import android.util.ArrayMap;
import android.util.Pair;

import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 片段实体
 */
public class TimePart {
    private static final String TAG = "TimePart";
    /**
     * 无间隔
     */
    public static final int NONE_GAP = 0;
    /**
     * 出现间隔情况
     */
    public static final int TIME_GAP = 1;
    /**
     * 日期变化显示
     */
    public static final int DATE_GAP = 2;
    /**
     * 开头片段显示时间
     */
    public static final int RV_START_GAP = 3;
    /**
     * 最后片段显示时间
     */
    public static final int RV_END_GAP = 4;
    /**
     * 开头片段一个片段显示日期和时间
     */
    public static final int RV_START_AND_END_DATE_GAP = 5;
    /**
     * 开头片段并出现时间间隔
     */
    public static final int RV_START_AND_TIME_GAP = 6;
    /**
     * 只有一个片段
     */
    public static final int RV_START_AND_END_GAP = 7;

    //视频片段类型
    public static final int POS_EVENT = 1;//事件
    public static final int POS_PARK = 2;//停车
    public static final int POS_NORMAL = 4;//普通

    public static final int POS_TIME_LAPSE = 5;//延时拍摄

    public static final int POS_VLOG = 12;//Vlog录制视频

    //开始时间
    Date startTime;
    //结束时间
    Date endTime;
    //片段类型
    int type;
    //显示类型
    int gapType;
    //延时摄影倍率
    int timeLapseScale;

    public TimePart() {
    }

    public TimePart(Date startTime, Date endTime, int type, int gapType, int timeLapseScale) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.gapType = gapType;
        this.timeLapseScale = timeLapseScale;
    }

    /**
     * 获取一个新的实体数据
     * 用于存储一段视频片段和一个新的间隔
     *
     * @param node node
     * @return TimePart
     */
    public static TimePart getNewTimePart(HisiFileNode node) {
        // The node time must parse with the yyyyMMdd-HHmmss pattern, because the start date is
        // dereferenced straight away to compute the end.
        TimePart timePart = new TimePart();
        Date startDate = DateUtils.parseDateWithPattern(node.getTime(), "yyyyMMdd-HHmmss");
        timePart.setGapType(NONE_GAP);
        timePart.setStartTime(startDate);
        timePart.setTimeLapseScale(node.getTimeLapseScale());
        // The end is the start plus the node's time-lapse-adjusted duration, so a time-lapse node
        // spans its scaled playback time rather than its raw length.
        timePart.setEndTime(new Date(startDate.getTime() + (node.getDurationWithTimelapse())));
        // The node type is a numeric string; Integer.parseInt throws NumberFormatException for
        // anything non-numeric.
        timePart.setType(Integer.parseInt(node.getType()));
        return timePart;
    }

    /**
     * HisiFileNode 处理
     * 将MAP<String,HisiFileNode> 规则分类
     * "yyyyMMdd"作为Key值处理 属于yyyyMMdd的视频片段数据放在同一个LIST当中
     * 判断是否时连续视频片段
     * 全部进行视频片段连续判断
     * 最后获取MAP
     *
     * @return 连续视频片段MAP
     */
    public static ArrayMap<String, List<TimePart>> transHisiFileNodeMapToTimeParts(ArrayMap<String, HisiFileNode> mediaList) {
        // The keys are sorted lexically, so processing follows chronological order only if every
        // key starts with a fixed-width timestamp.
        List<String> keyList = new ArrayList<>(mediaList.keySet());
        //数据进行排序 依照时间顺序 有间隔的合并放在同一个片段当中
        Collections.sort(keyList);
        ArrayMap<String, List<TimePart>> timePartMap = new ArrayMap<>();
        for (int i = 0; i < keyList.size(); i++) {
            //获取关键字 转化为(yyyyMMdd)
            String dataKey = keyList.get(i).substring(0, 8);
            if (timePartMap.containsKey(dataKey)) {
                List<TimePart> newTimePartList = timePartMap.get(dataKey);
                HisiFileNode newHisiFileNode = mediaList.get(keyList.get(i));
                //修改现有视频数据的结束时间为片段最后时间
                if (newTimePartList == null || newHisiFileNode == null) {
                    continue;
                }
                // Only the newest part of the group is extended or closed off; earlier parts are
                // already final.
                TimePart timePart = newTimePartList.get(newTimePartList.size() - 1);
                Date newFileNodeStartTime = DateUtils.parseDateWithPattern(newHisiFileNode.getTime(), "yyyyMMdd-HHmmss");
                //视频间隔在 MAX_START_END_TIME 毫秒中对不进行视频片段分割
                int MAX_START_END_TIME;
                //前后都是延时摄影时允许更大的间隔
                if (timePart.isTimelapse() && newHisiFileNode.isTimeLapse()) {
                    MAX_START_END_TIME = 60 * 1000;
                } else {
                    MAX_START_END_TIME = 2 * 1000;
                }
                // For example, a part ending 1500 ms before the next node starts is within 2000 ms
                // and continues, while a 3000 ms break starts a new part. Math.abs lets
                // overlapping nodes count as adjacent too.
                if (timePart.getEndTime() != null && Math.abs((timePart.getEndTime().getTime() - newFileNodeStartTime.getTime())) <= MAX_START_END_TIME) {
                    //类型相同则延长片段结束时间
                    if (String.valueOf(timePart.getType()).equals(newHisiFileNode.getType())) {
                        // The new end is measured from the incoming node's own start, not added to
                        // the old end, so small overlaps or breaks are not accumulated.
                        timePart.setEndTime(new Date(newFileNodeStartTime.getTime() + newHisiFileNode.getDurationWithTimelapse()));
                    } else {
                        // The nodes are adjacent but differ in type. An incoming time-lapse node
                        // marks a gap on the previous part, but an event part is then reset to no
                        // gap, so the event rule wins.
                        if (newHisiFileNode.isTimeLapse()) {
                            timePart.setGapType(TIME_GAP);
                        }
                        //通过判断间隔时间超过阈值 判断为两段视频 不适用类型比较
                        //会出现两段不同类型但时间相邻 不显示间隔
                        if (timePart.isEvent()) {
                            timePart.setGapType(NONE_GAP);
                        }
                        newTimePartList.add(TimePart.getNewTimePart(newHisiFileNode));
                    }
                } else {
                    // The break is too long, so the previous part is closed with a gap marker.
                    timePart.setGapType(TIME_GAP);
                    // An event part followed within 10000 ms by a non-event node shows no gap. For
                    // example, a 6000 ms break fails the 2000 ms test above but passes this one.
                    if (timePart.isEvent() && Math.abs((timePart.getEndTime().getTime() - newFileNodeStartTime.getTime())) <= 10 * 1000 && !newHisiFileNode.isEvent()) {
                        timePart.setGapType(NONE_GAP);
                    }
                    newTimePartList.add(TimePart.getNewTimePart(newHisiFileNode));
                }
            } else {
                List<TimePart> newTimePartList = new ArrayList<>();
                HisiFileNode newHisiFileNode = mediaList.get(keyList.get(i));
                // The first node of a group opens a new list; a key that maps to null throws
                // NullPointerException here.
                Objects.requireNonNull(newHisiFileNode);
                newTimePartList.add(TimePart.getNewTimePart(newHisiFileNode));
                timePartMap.put(dataKey, newTimePartList);
            }
        }
        return timePartMap;
    }

    public static void transMapToTimePartsPair(ArrayMap<String, List<TimePart>> timePartMap, List<Pair<String, List<TimePart>>> stringListPair) {
        // The keys are sorted newest first, so index 0 is the latest group and the last index is
        // the oldest.
        List<String> mapKeyList = new ArrayList<>(timePartMap.keySet());
        //日期时间逆序排序
        Collections.sort(mapKeyList, (o1, o2) -> o2.compareTo(o1));
        //最外层map 将以间隔分割的视频片段整理
        //因为已经分割最外层map中的日期变化的视频段禁止合并 所以最前和最后的片段时直接进行处理 不进行日期判断
        for (int i = 0; i < mapKeyList.size(); i++) {
            String dataKey = mapKeyList.get(i);
            List<TimePart> timePartList = timePartMap.get(mapKeyList.get(i));
            if (timePartList == null) {
                continue;
            }
            // get(0) throws IndexOutOfBoundsException if a group's list is empty.
            TimePart timePartMapValueFirst = timePartList.get(0);
            // The checks for the oldest group run in order and later ones overwrite earlier ones.
            // With one group holding one part, the sequence goes RV_START_GAP, then RV_END_GAP,
            // then RV_START_AND_END_GAP. With several groups, a lone part becomes
            // RV_START_AND_END_DATE_GAP, and a longer list ends with DATE_GAP.
            if (i == mapKeyList.size() - 1) {
                if (timePartMapValueFirst.getGapType() == TIME_GAP) {
                    timePartMapValueFirst.setGapType(RV_START_AND_TIME_GAP);
                } else {
                    timePartMapValueFirst.setGapType(RV_START_GAP);
                }
                if (timePartList.size() == 1 && mapKeyList.size() > 1) {
                    timePartMapValueFirst.setGapType(RV_START_AND_END_DATE_GAP);
                }
                if (mapKeyList.size() == 1) {
                    timePartList.get(timePartList.size() - 1).setGapType(RV_END_GAP);
                }
                if (timePartList.size() == 1 && mapKeyList.size() == 1) {
                    timePartMapValueFirst.setGapType(RV_START_AND_END_GAP);
                }
                if (timePartList.size() > 1 && mapKeyList.size() > 1) {
                    timePartList.get(timePartList.size() - 1).setGapType(DATE_GAP);
                }
            } else if (i == 0) {
                timePartList.get(timePartList.size() - 1).setGapType(RV_END_GAP);
            } else {
                timePartList.get(timePartList.size() - 1).setGapType(DATE_GAP);
            }
            boolean hasData = false;
            int scrollIndex = 0;
            // An existing pair for the same key keeps its list object and only its contents are
            // replaced, so any holder of that list sees the new parts.
            for (; scrollIndex < stringListPair.size(); scrollIndex++) {
                if (stringListPair.get(scrollIndex).first.equals(dataKey)) {
                    stringListPair.get(scrollIndex).second.clear();
                    stringListPair.get(scrollIndex).second.addAll(timePartList);
                    hasData = true;
                    break;
                }
            }
            if (!hasData) {
                // New pairs are prepended while the loop walks newest to oldest, so the pairs
                // added in one call end up oldest first at the front.
                stringListPair.add(0, new Pair<>(dataKey, timePartList));
            }
        }
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGapType() {
        return gapType;
    }

    public void setGapType(int gapType) {
        this.gapType = gapType;
    }

    public int getTimeLapseScale() {
        return timeLapseScale;
    }

    public void setTimeLapseScale(int timeLapseScale) {
        this.timeLapseScale = timeLapseScale;
    }

    /**
     * 是否延时摄影
     *
     * @return true 为延时摄影 false 为普通摄像
     */
    public boolean isTimelapse() {
        return DashCamUtils.isGroupOneValue(String.valueOf(this.getType()));
    }

    /**
     * 是否事件
     *
     * @return true 为事件 false 为普通摄像
     */
    public boolean isEvent() {
        return DashCamUtils.isSpecialModeCode(String.valueOf(this.getType()));
    }

    /*
     * 判断片段是否过短：可剪辑时与剪辑单位比较，否则与一分钟（延时摄影乘以倍率）比较
     */
    public boolean isShortTimePart(boolean canClip) {
        // When clipping is allowed, a part is short if its length is at most one cut unit.
        // Otherwise it is short if it lasts under one minute, or under scale × 60000 ms for
        // time-lapse; for example, scale 10 gives 600000 ms.
        if (canClip) {
            return this.getEndTime().getTime() - this.getStartTime().getTime() <= this.getVideoCutUnit();
        } else {
            return this.getEndTime().getTime() - this.getStartTime().getTime() < (this.isTimelapse() ? 60 * 1000L * this.getTimeLapseScale() : 60 * 1000L);
        }
    }

    public float getVideoCutUnit() {
        // The cut unit is 10000 ms, multiplied by the time-lapse scale for time-lapse parts; for
        // example, scale 5 gives 50000.
        float videoCutUnit = 10 * 1000;
        if (this.isTimelapse()) {
            videoCutUnit = 10 * 1000 * this.getTimeLapseScale();
        }
        return videoCutUnit;
    }

    public boolean isHasGap() {
        // NONE_GAP, RV_START_GAP and RV_END_GAP count as no gap; the other five markers do.
        return this.gapType == TIME_GAP || this.gapType == DATE_GAP || this.gapType == RV_START_AND_END_DATE_GAP
                || this.gapType == RV_START_AND_TIME_GAP || this.gapType == RV_START_AND_END_GAP;
    }

    public TimePart copy() {
        // The copy shares the same Date instances as the original, so mutating a Date through one
        // affects the other.
        return new TimePart(this.getStartTime(), this.getEndTime(), this.getType(), this.getGapType(), this.getTimeLapseScale());
    }

    @Override
    public String toString() {
        return "TimePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", gapType=" + gapType +
                '}';
    }
}
