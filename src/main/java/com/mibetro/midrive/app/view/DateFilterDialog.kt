/*
 * Shows a bottom-sheet month calendar of the last 270 days up to today, where the user picks one
 * day or a start and end day and confirms it as a pair of epoch-millisecond bounds. initView sizes
 * the calendar, installs the day and month-header binders and wires the buttons. A day tap goes
 * through DayViewContainer to selectDate, which rewrites selectedStartDate/selectedEndDate and
 * calls notifyCalendarChanged, so the day binder repaints every cell from those two fields alone.
 * Confirming converts the dates to millis through getSelectedRangeMillis; setSelection does the
 * reverse and may run before initView, since it only refreshes the calendar once it exists.
 */
package com.mibetro.midrive.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.ui.view.BaseBottomDialog
import com.mibetro.midrive.base.utils.ScreenSizeUtil
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.view.CalendarView
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.MonthHeaderFooterBinder
import com.kizitonwose.calendar.view.ViewContainer
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

@SuppressLint("NotifyDataSetChanged")
class DateFilterDialog(context: Context) : BaseBottomDialog(context) {

    override fun getLayoutId(): Int {
        return com.mibetro.midrive.app.R.layout.dialog_trip_date_filter
    }

    private lateinit var monthCalendar: CalendarView
    private lateinit var tvTitle: TextView
    /**
     * Receives the confirmed range; while null, confirming only dismisses the dialog.
     */
    private var listener: DateRangeListener? = null

    /**
     * Kept so that an end date exists only together with an earlier start date: selectDate sets an
     * end only when it is after the start, and setSelection orders the pair and drops the end when
     * both fall on one day.
     */
    private var selectedStartDate: LocalDate? = null
    private var selectedEndDate: LocalDate? = null
    // 最晚可选日期为今天，可选范围共270天（含今天）
    private val today: LocalDate = LocalDate.now()
    /**
     * Subtracting one less than the limit keeps minDate itself selectable, because
     * isInSelectableRange uses !isBefore(minDate).
     */
    private val minDate: LocalDate = today.minusDays(MAX_DAYS_BACK.toLong() - 1)
    /**
     * The same zone is used for both directions of conversion, so values produced by
     * getSelectedRangeMillis map back to the same dates in setSelection.
     */
    private val zoneId = ZoneId.systemDefault()
    /**
     * The first entry is the first column passed to setup and is also the wrap point checked by
     * isRowStart, the last entry is checked by isRowEnd, and setLegendLabels labels the columns in
     * this order, so all of these change together if the order changes.
     */
    private val weekDays = listOf(
        DayOfWeek.SUNDAY, DayOfWeek.MONDAY, DayOfWeek.TUESDAY,
        DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY
    )

    /**
     * Says which horizontal part of a day cell the range band covers.
     */
    private enum class RangeSegment { MIDDLE, RANGE_START, RANGE_END }

    fun interface DateRangeListener {
        /**
         * Both values are null when nothing is selected; otherwise they are the first and last
         * millisecond of the chosen days.
         */
        fun onRangeSelected(startTimestamp: Long?, endTimestamp: Long?)
    }

     fun setSelectionListener(listener: DateRangeListener?) {
        this.listener = listener
    }

    override fun initView(window: Window) {
        tvTitle = window.findViewById(com.mibetro.midrive.app.R.id.tvTitle)
        monthCalendar = window.findViewById(com.mibetro.midrive.app.R.id.monthCalendar)
        val container = window.findViewById<View>(com.mibetro.midrive.app.R.id.tripDateDialogRoot)
        val ivClose = window.findViewById<AppCompatImageView>(com.mibetro.midrive.app.R.id.ivClose)
        val tvReset = window.findViewById<Button>(com.mibetro.midrive.app.R.id.tvReset)
        val tvSure = window.findViewById<Button>(com.mibetro.midrive.app.R.id.tvSure)

        // Runs before setup so that the calendar already has its first target height when it lays
        // out its months.
        adjustCalendarHeight(container)
        val currentMonth = YearMonth.from(today)
        val startMonth = YearMonth.from(minDate)
        monthCalendar.apply {
            dayBinder = createDayBinder()
            monthHeaderBinder = createMonthHeaderBinder()
            // The header shows only the year of the month scrolled to, not the month.
            monthScrollListener = { month ->
                tvTitle.text = this@DateFilterDialog.context.getString(
                    com.mibetro.midrive.app.R.string.trip_calendar_year,
                    month.yearMonth.year
                )
            }
            setup(startMonth, currentMonth, weekDays.first())
        }

        ivClose.setOnClickListener { dismiss() }
        // Reset only clears the local selection; the listener hears nothing until confirm is
        // pressed.
        tvReset.setOnClickListener {
            selectedStartDate = null
            selectedEndDate = null
            monthCalendar.notifyCalendarChanged()
        }

        tvSure.setOnClickListener {
            val (start, end) = getSelectedRangeMillis()
            listener?.onRangeSelected(start, end)
            dismiss()
        }
    }

    /**
     * Posting delays the scroll until the calendar has been laid out, and the initialization check
     * skips it when the views are not bound yet.
     */
    override fun show() {
        super.show()
        if (::monthCalendar.isInitialized) {
            monthCalendar.post { scrollToSelectedMonth() }
        }
    }

    /**
     * Cells are reused, so every bind first clears the text, the backgrounds and both overlay
     * views before painting the current state.
     */
    private fun createDayBinder() = object : MonthDayBinder<DayViewContainer> {
        override fun create(view: View) = DayViewContainer(view)

        override fun bind(container: DayViewContainer, data: CalendarDay) {
            container.day = data
            val textView = container.dayText
            val rangeBackground = container.tripCalendarContinuousBackground
            val roundBackground = container.tripCalendarRoundBackground

            textView.text = null
            textView.background = null
            roundBackground.hideView()
            rangeBackground.hideView()

            val start = selectedStartDate
            val end = selectedEndDate

            when (data.position) {
                DayPosition.MonthDate -> {
                    val date = data.date
                    textView.text = date.dayOfMonth.toString()
                    val clickable = date.isInSelectableRange()
                    val isToday = date == today
                    val primaryTextColor = context.withColor(R.color.textColorPrimary)
                    val accentColor = context.withColor(com.mibetro.midrive.app.R.color.colorAccent)
                    val secondaryTextColor = context.withColor(R.color.black_20_transparent)

                    container.view.isClickable = clickable
                    when {
                        // Days outside the selectable range get grey text, but can still show the
                        // range band, because setSelection accepts dates outside that range.
                        !clickable -> {
                            when {
                                start != null && end != null &&
                                rangeBackground.tryApplyRangeStyle(date, start, end) ->
                                    textView.setTextColor(secondaryTextColor)
                                isToday -> {
                                    textView.setTextColor(accentColor)
                                    roundBackground.applyBackground(container.todayDrawable)
                                }
                                else -> textView.setTextColor(secondaryTextColor)
                            }
                        }
                        // A start without an end is drawn as a lone filled circle with white text.
                        date == start && end == null -> {
                            textView.setTextColor(Color.WHITE)
                            roundBackground.applyBackground(container.selectedDrawable)
                        }
                        // Inside a complete range the band is drawn on every day, and the two
                        // endpoint days also get the filled circle on top of the half band.
                        start != null && end != null &&
                        rangeBackground.tryApplyRangeStyle(date, start, end) -> {
                            val isEndpoint = date == start || date == end
                            if (isEndpoint) {
                                textView.setTextColor(Color.WHITE)
                                roundBackground.applyBackground(container.selectedDrawable)
                            } else {
                                textView.setTextColor(primaryTextColor)
                            }
                        }
                        isToday -> {
                            textView.setTextColor(accentColor)
                            roundBackground.applyBackground(container.todayDrawable)
                        }
                        else -> textView.setTextColor(primaryTextColor)
                    }
                }

                // Padding days from neighbouring months stay blank and do not react to taps.
                DayPosition.InDate,
                DayPosition.OutDate -> container.view.isClickable = false
            }
        }
    }

    /**
     * Inner, so the click handler can reach the selection state; the drawables are mutated so that
     * each container has its own drawable state.
     */
    private inner class DayViewContainer(view: View) : ViewContainer(view) {
        lateinit var day: CalendarDay
        val dayText: TextView = view.findViewById(com.mibetro.midrive.app.R.id.tripCalendarDayText)
        val tripCalendarContinuousBackground: View =
            view.findViewById(com.mibetro.midrive.app.R.id.tripCalendarContinuousBackground)
        val tripCalendarRoundBackground: View =
            view.findViewById(com.mibetro.midrive.app.R.id.tripCalendarRoundBackground)
        val selectedDrawable: Drawable = ContextCompat.getDrawable(
            view.context, com.mibetro.midrive.app.R.drawable.trip_calendar_day_selected
        )!!.mutate()
        val todayDrawable: Drawable = ContextCompat.getDrawable(
            view.context, com.mibetro.midrive.app.R.drawable.trip_calendar_day_today
        )!!.mutate()

        init {
            view.setOnClickListener {
                val date = day.date
                // Ignores padding days and days outside the selectable range, so selectDate only
                // ever receives dates from minDate to today.
                if (day.position != DayPosition.MonthDate) return@setOnClickListener
                if (!date.isInSelectableRange()) return@setOnClickListener

                selectDate(date)
            }
        }
    }

     private fun createMonthHeaderBinder() = object : MonthHeaderFooterBinder<MonthViewContainer> {
         override fun create(view: View) = MonthViewContainer(view)
         override fun bind(container: MonthViewContainer, data: CalendarMonth) {
             container.tvMonth.text = data.yearMonth.getTitle()
         }
     }

     /**
      * monthValue runs from 1 to 12, so subtracting one gives an index from 0 to 11 into
      * MONTH_NAME_RES_IDS.
      */
     private fun YearMonth.getTitle(): String {
         // 透過資源檔取得月份顯示名稱
         return context.getString(MONTH_NAME_RES_IDS[this@getTitle.monthValue - 1])
     }

     private class MonthViewContainer(view: View) : ViewContainer(view) {
        val tvMonth: TextView = view.findViewById(com.mibetro.midrive.app.R.id.tripCalendarMonthText)
    }

    /**
     * Scrolls to the month of the selection start, or to the current month when nothing is
     * selected.
     */
    private fun getDisplayMonth(): YearMonth {
        val date = selectedStartDate
        return if (date == null) YearMonth.from(today) else YearMonth.from(date)
    }

    /**
     * INVISIBLE keeps the view's space, so cells keep the same size whether or not a background is
     * drawn.
     */
    private fun View.hideView() {
        visibility = View.INVISIBLE
        background = null
    }

    private fun View.applyBackground(background: Drawable) {
        visibility = View.VISIBLE
        this.background = background
    }

    /**
     * Draws the band and returns true only for dates from start to end inclusive, so callers can
     * choose the text colour from the result.
     */
    private fun View.tryApplyRangeStyle(date: LocalDate, start: LocalDate, end: LocalDate): Boolean {
        return when {
            date == start -> {
                applyRangeBackground(date, start, end, RangeSegment.RANGE_START)
                true
            }
            date == end -> {
                applyRangeBackground(date, start, end, RangeSegment.RANGE_END)
                true
            }
            date.isAfter(start) && date.isBefore(end) -> {
                applyRangeBackground(date, start, end, RangeSegment.MIDDLE)
                true
            }
            else -> false
        }
    }

    /**
     * Example with no end set and start on the 5th: tapping the 3rd moves the start to the 3rd,
     * tapping the 8th sets the end to the 8th, and tapping the 5th again changes nothing. Once an
     * end exists, any tap starts a new selection.
     */
    private fun selectDate(date: LocalDate) {
        val start = selectedStartDate
        when {
            start == null -> {
                selectedStartDate = date
                selectedEndDate = null
            }
            selectedEndDate == null -> {
                when {
                    date < start -> {
                        selectedStartDate = date
                        selectedEndDate = null
                    }
                    date > start -> selectedEndDate = date
                }
            }
            else -> {
                selectedStartDate = date
                selectedEndDate = null
            }
        }
        monthCalendar.notifyCalendarChanged()
    }

    private fun scrollToSelectedMonth() {
        if (!::monthCalendar.isInitialized) return
        val month = getDisplayMonth()
        monthCalendar.scrollToMonth(month)
        tvTitle.text = context.getString(com.mibetro.midrive.app.R.string.trip_calendar_year, month.year)
    }

    /**
     * Fits the whole dialog root into 70% of the screen height. Example: screen 2000 gives 1400;
     * if the root measures 1600 with a 1400 calendar, the other content takes 200, so the calendar
     * is set to 1200 and that frame is skipped; on the next pass 1200 matches and the listener
     * removes itself.
     */
    private fun adjustCalendarHeight(view: View){
        val parentHeight = ScreenSizeUtil.getScreenHeight(context)*7/10
        setCalendarHeight(parentHeight)
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Keeps waiting until the root has a real height and the observer can still be
                // used.
                if (!view.viewTreeObserver.isAlive || view.height <= 0) {
                    return true
                }

                if(monthCalendar.height > 0){
                        val otherNeedHeight = view.height-monthCalendar.height
                        val calendarHeight = (parentHeight-otherNeedHeight).coerceAtLeast(0)
                   if(monthCalendar.layoutParams.height != calendarHeight){
                       setCalendarHeight(calendarHeight)
                       view.requestLayout()
                       // Returning false cancels this draw, so the frame with the old height is
                       // never shown.
                       return false
                   }else{
                       view.viewTreeObserver.removeOnPreDrawListener(this)
                   }
                }
                return true
            }
        })
    }

    private fun setCalendarHeight(height: Int) {
        // Assumes the calendar sits in a ConstraintLayout; returning early on an equal height
        // avoids another layout request.
        val lp = monthCalendar.layoutParams as ConstraintLayout.LayoutParams
        if (lp.height == height) return
        lp.height = height
        monthCalendar.layoutParams = lp
    }

    /**
     * Corners are rounded only where the band starts or ends a visual row. The radius pairs go
     * clockwise from the top-left corner, so the start radius is used on the left corners and the
     * end radius on the right corners.
     */
    private fun View.applyRangeBackground(
        date: LocalDate,
        start: LocalDate,
        end: LocalDate,
        segment: RangeSegment
    ) {
        visibility = View.VISIBLE
        val fillColor = this@DateFilterDialog.context.withColor(
            com.mibetro.midrive.app.R.color.trip_calendar_continuous_selection
        )
        val isRowStart = date.isRowStart(start, end)
        val isRowEnd = date.isRowEnd(start, end)
        val startRadius = if (isRowStart) getCornerRadiusPx() else 0f
        val endRadius = if (isRowEnd) getCornerRadiusPx() else 0f
        val cornerRadii = floatArrayOf(
            startRadius, startRadius,
            endRadius, endRadius,
            endRadius, endRadius,
            startRadius, startRadius
        )
        val baseDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(fillColor)
            setCornerRadii(cornerRadii)
        }

        val drawable = when (segment) {
            RangeSegment.MIDDLE -> baseDrawable
            // A ClipDrawable level of 5000 out of 10000 draws half the width. END keeps the right
            // half for the range start and START keeps the left half for the range end, so the
            // band begins and ends at the centre of the endpoint circles.
            RangeSegment.RANGE_START -> ClipDrawable(baseDrawable, Gravity.END, ClipDrawable.HORIZONTAL).apply {
                setLevel(MAX_CLIP_LEVEL)
            }
            RangeSegment.RANGE_END -> ClipDrawable(baseDrawable, Gravity.START, ClipDrawable.HORIZONTAL).apply {
                setLevel(MAX_CLIP_LEVEL)
            }
        }

        background = drawable
    }

    private fun LocalDate.isInSelectableRange() = !isBefore(minDate) && !isAfter(today)

    /**
     * True when the band begins a new row: at the range start, after a day outside the range, at
     * the start of a month, or in the first column. Example with Sunday first: for a range from
     * Saturday to Tuesday, the Sunday is a row start because the week wraps there.
     */
    private fun LocalDate.isRowStart(start: LocalDate, end: LocalDate): Boolean {
        if (this == start) return true
        val previous = minusDays(1)
        if (!previous.isWithinRange(start, end)) return true
        if (YearMonth.from(previous) != YearMonth.from(this)) return true
        return dayOfWeek == weekDays.first()
    }

    /**
     * The same test as isRowStart, mirrored to the following day and the last column.
     */
    private fun LocalDate.isRowEnd(start: LocalDate, end: LocalDate): Boolean {
        if (this == end) return true
        val next = plusDays(1)
        if (!next.isWithinRange(start, end)) return true
        if (YearMonth.from(next) != YearMonth.from(this)) return true
        return dayOfWeek == weekDays.last()
    }

    private fun LocalDate.isWithinRange(start: LocalDate, end: LocalDate) =
        !isBefore(start) && !isAfter(end)

    private fun Context.withColor(@ColorRes colorRes: Int) =
        ContextCompat.getColor(this, colorRes)

    private fun getCornerRadiusPx() =
        context.resources.displayMetrics.density * CORNER_RADIUS_DP

    /**
     * Fills the seven weekday labels with short localized names in weekDays order, so column
     * labels match the columns passed to setup.
     */
    private fun setLegendLabels(window: Window) {
        val legendIds = intArrayOf(
            com.mibetro.midrive.app.R.id.legend0, com.mibetro.midrive.app.R.id.legend1,
            com.mibetro.midrive.app.R.id.legend2, com.mibetro.midrive.app.R.id.legend3,
            com.mibetro.midrive.app.R.id.legend4, com.mibetro.midrive.app.R.id.legend5,
            com.mibetro.midrive.app.R.id.legend6
        )
        for (i in 0 until DAYS_IN_WEEK) {
            val tv = window.findViewById<TextView>(legendIds[i])
            tv.text = weekDays[i].getDisplayName(TextStyle.SHORT, Locale.getDefault())
        }
    }

    private fun getSelectedRangeMillis(): Pair<Long?, Long?> {
        val start = selectedStartDate ?: return null to null
        // With no end date selected, the single start day is both bounds.
        val end = selectedEndDate ?: start

        val rangeStart = minOf(start, end)
        val rangeEnd = maxOf(start, end)

        val startMillis = rangeStart
            .atStartOfDay(zoneId)
            .toInstant()
            .toEpochMilli()

        // The end bound is the next local midnight minus one millisecond, so the range covers the
        // whole last day even when that day is not 24 hours long. For a single day this gives
        // 00:00:00.000 to 23:59:59.999.
        val endMillis = rangeEnd
            .plusDays(1)
            .atStartOfDay(zoneId)
            .toInstant()
            .toEpochMilli() - 1

        return startMillis to endMillis
    }

    /**
     * Both bounds are turned into local dates. A pair falling on the same day becomes a start with
     * no end, and reversed bounds are put in order. A null in either argument clears the
     * selection.
     */
    fun setSelection(startMillis: Long?, endMillis: Long?) {
        if (startMillis == null || endMillis == null) {
            selectedStartDate = null
            selectedEndDate = null
        } else {
            val start = Instant.ofEpochMilli(startMillis).atZone(zoneId).toLocalDate()
            val end = Instant.ofEpochMilli(endMillis).atZone(zoneId).toLocalDate()
            if (start == end) {
                selectedStartDate = start
                selectedEndDate = null
            } else {
                selectedStartDate = minOf(start, end)
                selectedEndDate = maxOf(start, end)
            }
        }
        if (::monthCalendar.isInitialized) {
            monthCalendar.notifyCalendarChanged()
        }
    }

     companion object {
        private const val MAX_DAYS_BACK = 270
        /**
         * Half of the ClipDrawable level range; see applyRangeBackground.
         */
        private const val MAX_CLIP_LEVEL = 5000
        private const val CORNER_RADIUS_DP = 8f
        private const val DAYS_IN_WEEK = 7

        /**
         * Indexed by month value minus one in getTitle, so the entries must stay in calendar order
         * from January to December.
         */
        private val MONTH_NAME_RES_IDS = intArrayOf(
            R.string.base_month_jan,
            R.string.base_month_feb,
            R.string.base_month_mar,
            R.string.base_month_apr,
            R.string.base_month_may,
            R.string.base_month_jun,
            R.string.base_month_jul,
            R.string.base_month_aug,
            R.string.base_month_sep,
            R.string.base_month_oct,
            R.string.base_month_nov,
            R.string.base_month_dec,
        )
    }
}
