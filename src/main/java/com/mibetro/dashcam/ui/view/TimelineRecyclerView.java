/*
 * Shows recorded time parts as a horizontal strip whose fixed center line, halfWidth pixels from
 * the left, marks the selected time. setTimelineData or setDataAndScrollToDay take day groups,
 * build a TimeRuleAdapter and position the strip; scrollToTime and scrollToFileNode move it to a
 * given instant. While the user drags, the time under the center line goes to
 * OnTimeScrollListener; when scrolling stops, neighbouring days may be appended and the strip
 * snaps to the nearest unit before TimeChangeListener is told. firstIndex and lastIndex track
 * which dayGroups entries are loaded, so one of the setup methods must run before scroll events
 * load more.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.adapter.TimeRuleAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DateUtils;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelineRecyclerView extends RecyclerView {
    private static final String logTag = "TimelineRecyclerView";

    /**
     * Its data list is grown in place by loadSurroundingLists, so part positions shift when
     * earlier days are prepended.
     */
    TimeRuleAdapter adapter;
    /**
     * Each pair is a day key, compared against a yyyyMMdd string in getTimePartsForDate, plus that
     * day's parts; firstIndex and lastIndex are indices into this list.
     */
    private List<Pair<String, List<TimePart>>> dayGroups = new ArrayList<>();
    TimeChangeListener timeChangeListener;
    List<TimePart> timeParts;
    LinearLayoutManager layoutManager;
    /**
     * Computed from the display width, not this view's width, so the center line sits mid-screen
     * only when the view spans the full width; also the edge spacing and the loading threshold.
     */
    int halfWidth;
    /**
     * Pixel width of one time unit; calculateListWidth, scrollToTime and scrollToFileNode all
     * convert unit counts to pixels with it.
     */
    public final int unitGap = (int) getResources().getDimension(R.dimen.dc_timeline_unit_gap);
    /**
     * Multiplied by 1000 wherever a unit's length in milliseconds is needed.
     */
    int timeUnit = 60; // 默认为 60 即1分钟
    int rectHeight;
    /**
     * Holds the last state from the scroll listener; onScrolled reports only while it is DRAGGING,
     * so flings and code-driven scrolls send nothing to timeScrollListener.
     */
    int scrollState;
    /**
     * First dayGroups index whose parts are loaded; getPreList moves it backwards.
     */
    int firstIndex = 0;
    /**
     * Last dayGroups index loaded; getNextList moves it forwards, and it can reach
     * dayGroups.size() after loadSurroundingLists increments it.
     */
    int lastIndex = 0;

    /**
     * Running sum of pixel widths added by getNextList and getPreList; it is only ever added to
     * here.
     */
    int accumulatedOffset = 0;
    /**
     * Adapter position of the part last resolved under the center line or by scrollToFileNode.
     */
    int currentPosition = 0;
    OnTimeScrollListener timeScrollListener;
    Date selectedDate;

    public TimelineRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public TimelineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Integer division, so an odd display width loses one pixel, e.g. 1081 gives 540.
        halfWidth = DashCamUtils.getDisplayWidth(getContext()) / 2;
        // Not reversed, so higher positions and later times lie to the right.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Loading comes before updateCurrentTime, so the snap and the reported position
                // are measured on the list after any days were added.
                if (scrollState == SCROLL_STATE_IDLE) {
                    /**
                     * 非1分钟视图不支持跨天加载数据
                     */
                    if (dayGroups != null && timeUnit == 60) {
                        loadSurroundingLists();
                    }
                    // fromUser false makes notifyTimeFromRule snap with scrollBy and report
                    // through timeChangeListener.
                    updateCurrentTime(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires many times per drag; each call only reports, it never scrolls.
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    if (timeScrollListener != null) {
                        updateCurrentTime(true);
                    }
                }
            }
        });
    }

    /**
     * Returns the view under the center line with its position, or null with no layout manager or
     * when the walk runs past the laid-out views. Example with halfWidth 540: a first view at left
     * -200, width 600, ends at 400 and is skipped; the next at left 400, width 300, ends at 700
     * and is returned.
     */
    private Pair<TimeRuleView, Integer> getCurrentTimeRuleViewPair() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null) {
            int centerPosition = layoutManager.findFirstVisibleItemPosition();
            TimeRuleView centerView = (TimeRuleView) layoutManager.findViewByPosition(centerPosition);
            /**
             * 跳过右边缘仍在中心线左侧的视图
             */
            while (centerView != null) {
                if (centerView.getLeft() + centerView.getWidth() >= halfWidth) {
                    break;
                }
                ++centerPosition;
                centerView = (TimeRuleView) layoutManager.findViewByPosition(centerPosition);
            }
            if (null != centerView) {
                return new Pair<TimeRuleView, Integer>(centerView, centerPosition);
            }
        }
        return null;
    }

    private void notifyTimeFromRule(TimeRuleView view, int position, boolean fromUser) {
        if (view == null) return;

        // 1. 基础数据获取
        TimePart part = view.getTimePart();
        // 获取有效起始偏移：isRightGapType 时从 0 起算，否则以中心线 halfWidth 为准
        int effectiveStartOffset = view.isRightGapType() ? 0 : halfWidth;
        // 计算当前中心线在 View 内部的相对像素位置
        int currentEffectiveLeft = effectiveStartOffset - view.getLeft();

        // 2. 核心逻辑：计算自然靠近的格子
        // 算出 Left 对应的小数格子坐标，四舍五入到最近的一格
        float exactUnits = (float) currentEffectiveLeft / view.getUnitGap();
        // Math.round rounds halves up: with unitGap 20, 249 gives 12.45 and unit 12, while 250
        // would give 12.5 and unit 13.
        int nearestUnit = Math.round(exactUnits);

        // 计算“吸附”到最近一格后的精准像素偏移量
        int nearestUnitOffset = nearestUnit * view.getUnitGap();

        AppLogger.debugTag(logTag, "scoreTo:" + nearestUnitOffset + "time part:" + part.toString() + "left:" + currentEffectiveLeft + " view.getRuleWidth():" + view.getRuleWidth());

        // 3. 逻辑跳格判定 (Gap 与 Snap 逻辑)
        currentPosition = position;
        // The date is clamped next, so a rounded unit past the part's end never yields a time
        // beyond it.
        selectedDate = view.getTimeAt(nearestUnit);

        if (selectedDate.getTime() > view.getTimePart().getEndTime().getTime()) {
            selectedDate = view.getTimePart().getEndTime();
        }

        // --- 跳格判定逻辑 ---

        // 情况 A: 触碰/跨越 Gap 区域
        if (view.isGapEnabled() && currentEffectiveLeft > view.getRuleWidth()) {
            // 判定是跳向下一个 Part (Snap to Next) 还是留在当前 (Stick to Current)
            // 逻辑：如果越过了 Gap 的一半，就跳向下一段
            boolean snapToNext = currentEffectiveLeft > (view.getRuleWidth() + (view.getGapWidth() >> 1));

            // Example with rule width 200 and gap 40: an offset of 210 stays below 220 and sticks
            // at 200 on this part's end, while 230 snaps to the next part. With no next item,
            // targetX still moves past the gap but the date stays at this part's end.
            int targetX = snapToNext ? view.getRuleWidthAndGap() : view.getRuleWidth();
            selectedDate = view.getTimePart().getEndTime();

            if (snapToNext && position + 1 < adapter.getItemCount()) {
                selectedDate = adapter.getData().get(position + 1).getStartTime();
                part = adapter.getData().get(position + 1);
                currentPosition = position + 1;
            }
            nearestUnitOffset = targetX; // 强制修正吸附目标
        }

        // 情况 B: 无 Gap 但需要进位
        if (!view.isGapEnabled() && currentEffectiveLeft > (view.getRuleWidth() >> 1)) {
            // 如果片段只有一格宽且已经过半，直接进位到下一个 Part
            if (view.getRuleWidth() == view.getUnitGap() && position + 1 < adapter.getItemCount()) {
                selectedDate = adapter.getData().get(position + 1).getStartTime();
                part = adapter.getData().get(position + 1);
                currentPosition = position + 1;
            }
        }

        // 情况 C: 剩余宽度不足半格时，定位到下一个片段的起始时间
        if (!view.isGapEnabled() && (view.getRuleWidth() - currentEffectiveLeft < view.getUnitGap() / 2)) {
            if (position + 1 < adapter.getItemCount()) {
                selectedDate = adapter.getData().get(position + 1).getStartTime();
                part = adapter.getData().get(position + 1);
                currentPosition = position + 1;
            }
        }

        // 4. 执行滚动修正与通知
        if (timeChangeListener != null && !fromUser) {
            // 执行精准对齐：目标偏移 - 当前偏移 = 需要滚动的距离
            int scrollDistance = nearestUnitOffset - currentEffectiveLeft;
            scrollBy(scrollDistance, 0);
            // A copy is passed so the receiver cannot alter selectedDate.
            timeChangeListener.onTimeChanged(new Date(selectedDate.getTime()), currentPosition, part);
        } else if (timeScrollListener != null) {
            // Reached while dragging, and also when timeChangeListener is null; then no snap
            // scroll happens and the shared selectedDate object itself is handed out.
            timeScrollListener.onTimeScrolled(selectedDate, part);
        }
    }

    void loadSurroundingLists() {
        // Within one screen width, twice halfWidth, of the left end; firstIndex 0 means no earlier
        // day is left.
        if (computeHorizontalScrollOffset() < halfWidth * 2) {  // 当滚动位置接近视图左侧时加载前一天数据
            if (firstIndex > 0) {
                firstIndex--;
                List<TimePart> preList = getPreList();
                // notifyItemRangeInserted at 0 lets RecyclerView keep the visible items in place
                // instead of jumping by the inserted width.
                adapter.getData().addAll(0, preList);
                adapter.notifyItemRangeInserted(0, preList.size());
            }
        }

        if (computeHorizontalScrollRange() - computeHorizontalScrollExtent() - computeHorizontalScrollOffset() < halfWidth * 2) { // 当滚动位置接近视图右侧时加载后一天数据
            if (lastIndex < dayGroups.size()) {
                // Incremented before getNextList, which returns an empty list once lastIndex
                // equals dayGroups.size(); the insert then covers zero items.
                lastIndex++;
                List<TimePart> nextList = getNextList();
                adapter.getData().addAll(nextList);
                adapter.notifyItemRangeInserted(adapter.getData().size() - nextList.size(), nextList.size());
            }
        }
    }

    public List<TimePart> getData() {
        return timeParts;
    }

    /**
     * Starts at group lastIndex and then appends every later group, leaving lastIndex at the last
     * group; only the first group's width counts half towards accumulatedOffset.
     */
    List<TimePart> getNextList() {
        List<TimePart> nextShowList = new ArrayList<>();
        if (lastIndex < dayGroups.size()) {
            // 首次添加后续日期数据
            nextShowList.addAll(0, (Collection<TimePart>) dayGroups.get(lastIndex).second);
            float nextShowListWidth = calculateListWidth(nextShowList) * 0.5f;
            accumulatedOffset = (int) (accumulatedOffset + nextShowListWidth); // 累加宽度
            while (lastIndex < dayGroups.size() - 1) {
                ++lastIndex;
                // 切换到下一天的时间片段
                long currentShowListWidth = calculateListWidth(dayGroups.get(lastIndex).second);
                accumulatedOffset += currentShowListWidth; // 累加宽度
                nextShowList.addAll(dayGroups.get(lastIndex).second);
            }
        }
        return nextShowList;
    }

    /**
     * Starts with group firstIndex and keeps prepending earlier groups while their total plus half
     * the first group's width fits in halfWidth; a negative firstIndex yields an empty list.
     * Example, halfWidth 540, first group 400 wide (half 200): earlier groups 300 then 100 wide
     * are added (totals 300, 400), then 400 + 200 > 540 stops; firstIndex ends at the earliest
     * group added.
     */
    List<TimePart> getPreList() {
        // 初始日期数据之前添加前一天的数据
        List<TimePart> preShowList = new ArrayList<>();
        if (firstIndex >= 0) { // 首次添加初始日期之前的数据
            preShowList.addAll(0, dayGroups.get(firstIndex).second);
            float preShowListWidth = calculateListWidth(preShowList) * 0.5f;
            accumulatedOffset = (int) (accumulatedOffset + preShowListWidth); // 累加宽度
            long totalLength = 0;
            while (totalLength + preShowListWidth <= halfWidth) { // 添加前一天的数据以填充第一视图的宽度
                if (firstIndex < 1) {
                    break; //处理边界情况，确保不会超出索引
                }
                --firstIndex;
                // 切换到前一天的时间片段
                long currentShowListWidth = calculateListWidth(dayGroups.get(firstIndex).second);
                totalLength += currentShowListWidth;
                accumulatedOffset += currentShowListWidth; // 累加宽度
                // Insertion at index 0 keeps the result ordered oldest first.
                preShowList.addAll(0, dayGroups.get(firstIndex).second);
            }
        }
        return preShowList;
    }

    /**
     * endIndex is exclusive; the returned list is new but holds the same TimePart objects.
     */
    List<TimePart> getTimePartsInRange(int startIndex, int endIndex) {
        List<TimePart> parts = new ArrayList<>();
        for (int i = startIndex; i < endIndex; i++) {
            parts.add(timeParts.get(i));
        }
        return parts;
    }

    public List<TimePart> getTimePartsForDate(Date date) {
        // 格式化日期
        String selectedDateStr = DateUtils.formatDateWithPattern(date, "yyyyMMdd");

        // 遍历分组数据，查找匹配日期的时间片段
        // A day's last part can run past midnight, so a date inside it belongs to that day's group.
        for (int i = 0; i < dayGroups.size(); i++) {
            List<TimePart> parts = dayGroups.get(i).second;
            // The first group that matches by key or by time span wins, so a date covered by two
            // groups' spans goes to the earlier one.
            if (dayGroups.get(i).first.equals(selectedDateStr) || (parts.get(0).getStartTime().getTime() <= date.getTime()
                    && date.getTime() <= parts.get(parts.size() - 1).getEndTime().getTime())) {
                // The found day is the one loaded, so loadSurroundingLists adds the days either side of it.
                firstIndex = lastIndex = i;
                return dayGroups.get(i).second;
            }
        }

        // 如果找不到对应日期的数据，返回空列表
        return new ArrayList<>();
    }

    /**
     * Integer division floors each part's unit count. Example with timeUnit 60 and unitGap 20: a
     * 10-minute part is 10 units, 200 px; with a time-lapse scale of 5 it is 2 units, 40 px; a
     * part with a gap adds its gap width. Null gives 0.
     */
    public long calculateListWidth(List<TimePart> timeParts) {
        long totalWidth = 0;
        if (timeParts != null) {
            // 遍历 timeParts，累加每个 TimePart 的宽度
            for (int i = 0; i < timeParts.size(); i++) {
                long diffMillis = timeParts.get(i).getEndTime().getTime() - timeParts.get(i).getStartTime().getTime();
                long count = diffMillis / (timeUnit * 1000);
                if (DashCamUtils.isGroupOneValue(String.valueOf(timeParts.get(i).getType()))) {
                    count = diffMillis / ((long) timeParts.get(i).getTimeLapseScale() * timeUnit * 1000);
                }
                totalWidth += count * unitGap + (timeParts.get(i).isHasGap() ? TimeRuleView.getGapWidthForType(timeParts.get(i).getGapType()) : 0);
            }
        }
        return totalWidth;
    }

    public void setTimelineData(Date date, List<Pair<String, List<TimePart>>> dayGroups, int timeUnit) {
        // Both fields are set first because getTimePartsForDate reads dayGroups and also resets
        // firstIndex and lastIndex.
        this.dayGroups = dayGroups;
        this.timeUnit = timeUnit;
        setupAdapter(getTimePartsForDate(date), this.timeUnit);
        scrollToTime(date, true);
    }

    public void scrollToPreviousUnit() {
        // Negative dx moves content left by one unit, i.e. to an earlier time; the movement itself
        // is animated.
        smoothScrollBy(-unitGap, 0);
    }

    public void updateCurrentTime(boolean fromUser) {
        Pair<TimeRuleView, Integer> pair = getCurrentTimeRuleViewPair();
        if (pair != null) {
            notifyTimeFromRule(pair.first, pair.second, fromUser);
        }
    }

    /**
     * isCutVideo only matters for group-one part types, where it picks the divisor for the unit
     * count. timeChangeListener is called without a null check, so it must be set before this
     * runs.
     */
    public void scrollToTime(Date date, boolean isCutVideo) {
        int targetPosition = 0;
        for (int i = 0; i < timeParts.size(); i++) {
            if (date.getTime() >= timeParts.get(i).getStartTime().getTime() && date.getTime() <= timeParts.get(i).getEndTime().getTime()) {
                targetPosition = i;
                // 同一时间点可能落在多个片段中，优先选择开始时间与 date 相同的片段
                if (date.getTime() != timeParts.get(i).getStartTime().getTime()) {
                    // Handles adjoining parts, e.g. 10:00–10:05 and 10:05–10:10 with date 10:05:
                    // the first matches, then the second starts exactly at date and is chosen. If
                    // no part contains date, position 0 is used.
                    for (int j = i; j < timeParts.size(); j++) {
                        if (date.getTime() == timeParts.get(j).getStartTime().getTime()) {
                            targetPosition = j;
                            break;
                        } else if (date.getTime() < timeParts.get(j).getStartTime().getTime()) {
                            targetPosition = i;  // 未匹配时使用原索引
                            break;
                        }
                    }
                }
                break;
            }
        }
        // 获取布局管理器
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager == null || getData().get(targetPosition) == null) {
            return;
        }

        // 获取TimePart对象并计算起始时间差
        TimePart part = getData().get(targetPosition);
        long diffMillis = date.getTime() - part.getStartTime().getTime();

        // 根据时间类型计算分片数量
        long count = diffMillis / (timeUnit * 1000);
        if (DashCamUtils.isGroupOneValue(String.valueOf(part.getType()))) {
            // The ternary binds looser than *, so the 60000 factor applies only to the time-lapse
            // branch; the cut-video unit is used as a divisor unchanged.
            count = (long) (diffMillis / (isCutVideo ? part.getVideoCutUnit() : part.getTimeLapseScale() * 60000L));
        }

        // A positive offset shorter than one unit still moves one unit, so the center line falls
        // inside the part rather than on its start.
        if (count <= 0 && diffMillis > 0) {
            count = 1;
        }
        // Position 0 leaves out halfWidth because its leading edge spacing already supplies it.
        // Example: count 12, unitGap 20, halfWidth 540 at position 3 gives offsetX -300, so the
        // item's left sits at 300 and the center line is 240 px, 12 units, into it.
        float offsetX = targetPosition == 0 ? unitGap * count : unitGap * count - halfWidth;
        AppLogger.debug("------position" + targetPosition + " offsetX:" + offsetX + " count:" + count + " part" + part.toString() + " diff:" + diffMillis);

        // 滚动到目标位置
        layoutManager.scrollToPositionWithOffset(targetPosition, (int) offsetX * -1);

        // 通知时间变化监听器
        timeChangeListener.onTimeChanged(date, targetPosition, part);
    }

    /**
     * 定位到文件片段所在的时间片段并滚动到该位置
     *
     * @param fileNode 需要查找的文件片段
     * @param offset   偏移的单位时长，负数表示前面，0表示当前，正数表示后面
     * @return 定位到的时间与时间片段，未找到时返回 null
     */
    public Pair<Date, TimePart> scrollToFileNode(HisiFileNode fileNode, int offset) {
        // Positions without notifying; selectFileNode does the notifying with the returned pair.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        Date selectedDate = DateUtils.parseDateWithPattern(fileNode.getTime(), "yyyyMMdd-HHmmss");
        TimePart hitTimePart = null;
        int hitIndex = -1;
        List<TimePart> data = getData();
        int dataSize = data != null ? getData().size() : 0;
        if (dataSize > 0) {
            Pair<TimeRuleView, Integer> pair = getCurrentTimeRuleViewPair();
            int currentPos = 0; // 如果无法获取当前视图位置，默认从0开始
            if (pair != null) {
                currentPos = pair.second;
                pair.first.getTimePart();
            }
            if (currentPos < 0 || currentPos >= dataSize) {
                AppLogger.debugTag(logTag, "scrollToFileNode ===> currentPos :" + currentPos + " , dataSize: " + dataSize);
                currentPos = 0; // 如果当前索引越界，则重置为0
            }
            // The search starts at the part now under the center line and wraps with the modulo,
            // so among parts holding the same time the first one at or after the current position
            // wins.
            for (int i = 0; i < dataSize; i++) {
                int j = (i + currentPos) % dataSize;
                if (j < 0 || j >= dataSize) {
                    AppLogger.debugTag(logTag, "scrollToFileNode ===> index j: " + j + ", dataSize: " + dataSize);
                    continue;
                }
                TimePart timePart = getData().get(j);
                // The file's type string must equal the part's type, and the end time is exclusive
                // here, unlike scrollToTime.
                if (fileNode.getType().equals(String.valueOf(timePart.getType()))
                        &&
                        timePart.getStartTime().getTime() <= selectedDate.getTime()
                        && selectedDate.getTime() < timePart.getEndTime().getTime()) {
                    hitTimePart = timePart;
                    hitIndex = j;
                    break;
                }
            }

            List<TimePart> showTimePartList = adapter.getData();
            AppLogger.debugTag(logTag, "scrollNextsss:" + selectedDate + " CurrentPosition:"
                    + (currentPosition < showTimePartList.size() ? adapter.getData().get(currentPosition) : "invalid")
                    + " CurrentSelectDate:" + this.selectedDate
                    + " hitTimePart:" + hitTimePart);

            if (hitIndex >= 0 && layoutManager != null) {
                // The offset is scaled by the time-lapse factor for time-lapse parts and added to
                // the file's time before measuring from the part's start.
                long offsetTime = selectedDate.getTime() + ((long) offset) * (hitTimePart.isTimelapse() ? hitTimePart.getTimeLapseScale() : 1) - hitTimePart.getStartTime().getTime();
                long perItemGapMilliSeconds = (long) timeUnit * 1000;
                if (hitTimePart.isTimelapse()) {
                    perItemGapMilliSeconds *= hitTimePart.getTimeLapseScale();
                }
                // Flooring puts the selection on a unit boundary. Example: part start 10:00:00,
                // file at 10:03:30, timeUnit 60: 210000 / 60000 = 3, so selectedDate becomes
                // 10:03:00.
                long count = offsetTime / perItemGapMilliSeconds;
                float offsetX = hitIndex == 0 ? unitGap * count : unitGap * count - halfWidth;
                currentPosition = hitIndex;
                this.selectedDate = new Date(hitTimePart.getStartTime().getTime() + perItemGapMilliSeconds * count);
                AppLogger.debugTag(logTag, "scrollNextsss scrollTo count:" + count + " hintPos:" + hitIndex + " offsetX:" + offsetX);
                layoutManager.scrollToPositionWithOffset(hitIndex, (int) offsetX * -1);
                return new Pair<>(this.selectedDate, hitTimePart);
            }
        } else {
            AppLogger.debugTag(logTag, "scrollToFileNode ===> dataSize <= 0");
        }
        return null;
    }

    /**
     * 从所有时间片段中选择当前文件所在时间片段的指定时间
     *
     * @param fileNode 文件片段
     */
    public void selectFileNode(HisiFileNode fileNode) {
        Pair<Date, TimePart> result = scrollToFileNode(fileNode, 0);
        if (result != null) {
            timeChangeListener.onFileNodeSelected(fileNode, result.first, result.second);
        }
    }

    /**
     * Loads the day keyed dayKey plus every later day, then prepends earlier days up to about half
     * a screen, and puts the day's first part start on the center line. Unlike setupAdapter, the
     * parts are not copied and no edge spacing decoration is added.
     */
    public void setDataAndScrollToDay(List<Pair<String, List<TimePart>>> dayGroups, int timeUnit, String dayKey) {
        this.dayGroups = dayGroups;
        TimePart selectTimePart = null;

        int targetIndex = -1;

        // 遍历查找匹配的key
        for (int i = 0; i < dayGroups.size(); i++) {
            if (dayGroups.get(i).first.equals(dayKey)) {
                targetIndex = i;
                // 选取当天第一段片段的起始秒作为初始选择时间
                TimePart tmpSelectTimePart = dayGroups.get(i).second.get(0);
                selectedDate = tmpSelectTimePart.getStartTime();
                selectTimePart = tmpSelectTimePart;
                break;
            }
        }
        lastIndex = targetIndex;
        // getNextList starts at lastIndex, so lastIndex must point at the target day before this
        // call.
        List<TimePart> temp = getNextList();
        List<TimePart> data = new ArrayList<>(temp);
        --targetIndex;
        firstIndex = targetIndex;
        temp = getPreList();
        Set<TimePart> set = new HashSet<>(data);
        // Relies on TimePart equality; an empty earlier list is always contained, so nothing is
        // prepended.
        if (!set.containsAll(temp)) {
            data.addAll(0, temp);
        }
        adapter = new TimeRuleAdapter(data, timeUnit, halfWidth);
        adapter.setRectHeight(rectHeight);
        this.timeUnit = timeUnit;
        this.timeParts = data;
        setAdapter(adapter);
        if (null != getLayoutManager()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            // temp.size() is the index of the target day's first part after the prepend, and
            // offset halfWidth puts its left edge on the center line.
            layoutManager.scrollToPositionWithOffset(temp.size(), halfWidth);
            if (null != timeChangeListener) {
                adapter.notifyDataSetChanged();
                timeChangeListener.onTimeChanged(new Date(selectedDate.getTime()), temp.size(), selectTimePart);
            }
        }
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener) {
        this.timeChangeListener = timeChangeListener;
    }

    public void setTimeScrollListener(OnTimeScrollListener timeScrollListener) {
        this.timeScrollListener = timeScrollListener;
    }

    /**
     * Parts are copied so the gap-type edits below touch only this list, not the objects held in
     * dayGroups.
     */
    public void setupAdapter(List<TimePart> timeParts, int timeUnit) {
        // 深拷贝
        List<TimePart> tmpTimeParts = new ArrayList<>();
        for (TimePart part : timeParts) {
            tmpTimeParts.add(part.copy());
        }
        this.timeParts = tmpTimeParts;
        TimePart firstPart = this.timeParts.get(0);
        // The three checks run in order on the updated value, but no remapped value matches a
        // later check, so each type is changed at most once.
        if (firstPart.getGapType() == 5) {
            firstPart.setGapType(2);
        }
        if (firstPart.getGapType() == 6) {
            firstPart.setGapType(1);
        }
        if (firstPart.getGapType() == 3) {
            firstPart.setGapType(0);
        }

        // With a single part this overrides any remap just applied to it.
        this.timeParts.get(this.timeParts.size() - 1).setGapType(0);
        adapter = new TimeRuleAdapter(this.timeParts, timeUnit, halfWidth, R.layout.dc_timeline_item_cut_video);
        adapter.setRectHeight(rectHeight);
        this.timeUnit = timeUnit;
        // 两边留出 halfWidth 宽度的间距
        // Added on the first setup only; halfWidth never changes, so later setups keep it.
        if (getItemDecorationCount() == 0) {
            addItemDecoration(new EdgeSpacingDecoration(halfWidth));
        }
        setAdapter(adapter);
    }

    /**
     * onTimeChanged follows settled positioning: scrollToTime, the idle snap and
     * setDataAndScrollToDay; onFileNodeSelected comes only from selectFileNode.
     */
    public interface TimeChangeListener {
        void onTimeChanged(Date date, int position, TimePart part);

        void onFileNodeSelected(HisiFileNode fileNode, Date date, TimePart part);
    }

    /**
     * Called during drags with the live selectedDate object, which later snaps overwrite.
     */
    public interface OnTimeScrollListener {
        void onTimeScrolled(Date date, TimePart part);
    }
}
