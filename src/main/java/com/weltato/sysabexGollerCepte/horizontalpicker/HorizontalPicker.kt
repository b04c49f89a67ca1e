/*
 * Builds the picker as a vertical LinearLayout: a header row holding the month label and the today
 * button sits above a horizontal RecyclerView. One adapter draws every cell from the shared fields
 * firstDay, firstWeek, count and selected. Day mode and week mode differ only in whether firstDay
 * is set. reset and resetToCurrentDate rewrite those fields, and mark stores the selection,
 * rebinds the cells and scrolls. The listener hears only through notifySelected, so rebuilding the
 * strip never fires a callback, and most color setters just store values that onBindViewHolder
 * reads later.
 */
package com.weltato.sysabexGollerCepte.horizontalpicker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate

import java.util.Locale

/**
 * A horizontal strip of day cells (init(): [days] days from [offset] days before today) or of week
 * cells (init(start, end, current)). A tap, setDate, setWeek or selectItem(true, ...) selects a
 * cell and tells the listener; init, reset and resetToCurrentDate only rebuild the cells.
 */
class HorizontalPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Read only by init() and setDate, so changing them leaves the current strip as it is until
     * one of those rebuilds it.
     */
    private var days = 14
    private var offset = 3
    private var listener: DatePickerListener? = null
    private var selectedColor = Color.BLACK
    private var selectedTextColor = Color.WHITE
    private var unselectedTextColor = Color.GRAY
    private var dayOfWeekTextColor = Color.DKGRAY
    private var todayTextColor = Color.BLACK
    private var todayBackgroundColor = Color.TRANSPARENT

    /** The first cell's day in day mode; null in week mode, where cells count from firstWeek. */
    private var firstDay: LocalDate? = null
    /**
     * The number shown in the first week cell; later week cells count up from it by position.
     */
    private var firstWeek = 1
    /**
     * The adapter's item count: days in day mode, end - start + 1 in week mode.
     */
    private var count = 0
    /**
     * Adapter position of the selected cell, where -1 means none; mark is the only place that
     * writes it.
     */
    private var selected = -1

    private val monthAndYear = TextView(context)
    private val todayButton = TextView(context).apply {
        text = "Bugün"
        // Jumps to today, rebuilding the strip first when today is not on it, and tells the
        // listener.
        setOnClickListener { setDate(DateTime.now()) }
    }
    private val cells = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = CellAdapter()
    }

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            addView(monthAndYear, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(todayButton)
        })
        addView(cells, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(listener: DatePickerListener) {
        this.listener = listener
    }

    fun setDays(days: Int) {
        this.days = days
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setDateSelectedColor(color: Int) {
        selectedColor = color
    }

    fun setDateSelectedTextColor(color: Int) {
        selectedTextColor = color
    }

    fun setUnselectedDayTextColor(color: Int) {
        unselectedTextColor = color
    }

    fun setDayOfWeekTextColor(color: Int) {
        dayOfWeekTextColor = color
    }

    fun setTodayDateTextColor(color: Int) {
        todayTextColor = color
    }

    fun setTodayDateBackgroundColor(color: Int) {
        todayBackgroundColor = color
    }

    fun setMonthAndYearTextColor(color: Int) = monthAndYear.setTextColor(color)

    fun setTodayButtonTextColor(color: Int) = todayButton.setTextColor(color)

    fun showTodayButton(show: Boolean) {
        todayButton.visibility = if (show) VISIBLE else GONE
    }

    /** Day mode: [days] days starting [offset] days before today, none selected. */
    fun init() = resetToCurrentDate(days, DateTime.now().minusDays(offset).millis, true)

    /** Week mode: weeks start..end with current selected. */
    fun init(start: Int, end: Int, current: Int) = reset(start, end, current, true)

    fun reset(start: Int, end: Int, current: Int, instant: Boolean) {
        firstDay = null
        firstWeek = start
        // The range is inclusive: start 1 and end 34 give 34 cells, and current 10 selects index
        // 9.
        count = end - start + 1
        monthAndYear.visibility = GONE
        mark(current - start, instant)
    }

    /** Day mode: `days` days from the day of startMillis, none selected. */
    fun resetToCurrentDate(days: Int, startMillis: Long, instant: Boolean) {
        // LocalDate drops the time of day, so any instant within a day starts the strip on that
        // day.
        firstDay = LocalDate(startMillis)
        count = days
        monthAndYear.visibility = VISIBLE
        mark(-1, instant)
    }

    /**
     * Selects the day of date, first moving the strip around it when it is not on the strip.
     * Posted, so a screen can call it while still setting itself up.
     */
    fun setDate(date: DateTime) = post {
        val first = firstDay
        // In week mode the index is -1, so setDate always switches the picker into day mode.
        var index = if (first == null) -1 else Days.daysBetween(first, date.toLocalDate()).days
        // With 14 days and offset 3, a strip starting on day 1 and a date on day 20 give index 19,
        // outside 0..13, so the strip restarts 3 days before the date and selects index 3.
        if (index !in 0 until count) {
            resetToCurrentDate(days, date.minusDays(offset).millis, true)
            index = offset
        }
        selectItem(true, index)
    }

    fun setWeek(week: Int, instant: Boolean) {
        mark(week - firstWeek, instant)
        notifySelected()
    }

    /** Selects the cell at position and tells the listener, or clears it when it was selected. */
    fun selectItem(isSelected: Boolean, position: Int) {
        if (isSelected) {
            mark(position, false)
            notifySelected()
        } else if (position == selected) {
            mark(-1, false)
        }
    }

    private fun notifySelected() {
        val first = firstDay
        // Week mode passes firstWeek plus the index; day mode passes the selected day at the start
        // of that day in the default zone.
        if (first == null) listener?.onWeekSelected(Week(firstWeek + selected))
        else listener?.onDateSelected(first.plusDays(selected).toDateTimeAtStartOfDay())
    }

    private fun mark(position: Int, instant: Boolean) {
        selected = position
        // Rebinds every cell so that both the old and the new selection redraw; this also applies
        // any colors set since the last bind.
        cells.adapter!!.notifyDataSetChanged()
        // -1 clears the selection without scrolling or touching the month label.
        if (position < 0) return
        // Only day mode updates the label, setting it to the month and year of the selected day,
        // named in Turkish.
        firstDay?.let { monthAndYear.text = it.plusDays(position).toString("MMMM yyyy", TR) }
        if (instant) cells.scrollToPosition(position) else cells.smoothScrollToPosition(position)
    }

    private inner class CellAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = LinearLayout(parent.context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                // Each cell is at least 48 dp wide, converted to pixels; the 12 used as padding is
                // raw pixels.
                minimumWidth = (48 * resources.displayMetrics.density).toInt()
                setPadding(0, 12, 0, 12)
                addView(TextView(context).apply { textSize = 11f })
                addView(TextView(context).apply { textSize = 16f })
            }
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as LinearLayout
            // This is null in week mode, where the cell shows the "Hafta" label and firstWeek plus
            // the position instead of a weekday and date.
            val day = firstDay?.plusDays(position)
            val isSelected = position == selected
            // Today's colors apply only in day mode, and the selected colors take precedence over
            // them.
            val isToday = day != null && day == LocalDate.now()
            (cell.getChildAt(0) as TextView).apply {
                text = day?.dayOfWeek()?.getAsShortText(TR) ?: "Hafta"
                setTextColor(if (isSelected) selectedTextColor else dayOfWeekTextColor)
            }
            (cell.getChildAt(1) as TextView).apply {
                text = (day?.dayOfMonth ?: firstWeek + position).toString()
                setTextColor(if (isSelected) selectedTextColor else if (isToday) todayTextColor else unselectedTextColor)
            }
            cell.setBackgroundColor(if (isSelected) selectedColor else if (isToday) todayBackgroundColor else Color.TRANSPARENT)
            // Reads the holder's position at tap time rather than the bound position, because
            // rebinding can move the holder.
            cell.setOnClickListener { selectItem(true, holder.adapterPosition) }
        }
    }

    private companion object {
        /**
         * Turkish locale used for the month and weekday names.
         */
        val TR = Locale("tr", "TR")
    }
}
