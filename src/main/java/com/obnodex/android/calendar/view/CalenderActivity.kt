/*
 * Shows a scrollable month calendar from the current month to the month one year ahead, with
 * summary boxes for the check-in and check-out dates. onCreate inflates the binding and orders the
 * weekday headers by the default locale's first day of week. It then fills the private
 * DateSelection from DateUtils millis and attaches the day and month-header binders before calling
 * updateDateLabels. updateDateLabels uses the selection's currentPos to pick which summary box is
 * highlighted, and formats both dates into the labels. The apply button shows a dialog built from
 * DateUtils.getSelection, and the back button finishes the activity.
 */
package com.obnodex.android.calendar.view

import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.forEachIndexed
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obnodex.android.R
import com.obnodex.android.calendar.pojo.DateSelection
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Date
import java.util.Locale
import base.BaseActivity
import calendar.DayBinder
import databinding.ActivityCalendarViewBinding
import extensions.toLocalDate
import header.MonthHeaderBinder
import kotlin.jvm.internal.u
import model.SelectionPosition
import utils.DateUtils

class CalenderActivity : BaseActivity() {
    lateinit var binding: ActivityCalendarViewBinding

    /**
     * onCreate sets both dates here before the first updateDateLabels call, so the labels start
     * out filled.
     */
    private val selection = DateSelection()

    /**
     * Always one year from today, so endMonth normally lands on that month.
     */
    val maxDate = LocalDate.now().plusYears(1)

    private fun updateDateLabels() {
        when (selection.currentPos) {
            SelectionPosition.START -> {
                binding.clCheckOutDate.setBackgroundResource(R.drawable.activity_calendar_summary_view_overlay)
                binding.clCheckInDate.setBackgroundResource(R.drawable.activity_calendar_summary_view_selected_start)
            }

            SelectionPosition.END -> {
                binding.clCheckInDate.setBackgroundResource(R.drawable.activity_calendar_summary_view_overlay)
                binding.clCheckOutDate.setBackgroundResource(R.drawable.activity_calendar_summary_view_selected_end)
            }
        }

        // When DateUtils.format returns null, the default string resource is shown instead.
        binding.tvCheckInDate.text =
            DateUtils.format(
                selection.startDate?.let { u.B(it) },
                "EEE, dd MMM"
            ) ?: getString(R.string.default_check_in_date)

        binding.tvCheckOutDate.text =
            DateUtils.format(
                selection.endDate?.let { u.B(it) },
                "EEE, dd MMM"
            ) ?: getString(R.string.default_check_out_date)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityCalendarViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWindowInsets(binding.root)

        val daysOfWeek: List<DayOfWeek> = run {
            val currentLocale = Locale.getDefault()
            val firstDayOfWeek = WeekFields.of(currentLocale).firstDayOfWeek
            // For a Sunday start (ordinal 6), offset is 1, which gives SUNDAY followed by
            // MONDAY..SATURDAY. For a Monday start (ordinal 0), offset is 7, so takeLast returns
            // all seven days and dropLast returns none.
            val offset = 7 - firstDayOfWeek.ordinal
            val daysOfWeek = DayOfWeek.entries
            daysOfWeek.takeLast(offset) + daysOfWeek.dropLast(offset)
        }

        // Set custom style for day of week headers
        binding.legendLayout.root.forEachIndexed { index, view ->
            (view as? TextView)?.apply {
                // The order follows the locale but the names are always English. A header view
                // past the seventh gets null text.
                text = daysOfWeek.getOrNull(index)?.let { it.getDisplayName(TextStyle.SHORT, Locale.ENGLISH) }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setTextColor(getColor(R.color.calendar_grey))
            }
        }


        // Uses today when DateUtils.startMillis is null.
        selection.startDate =
            Date(DateUtils.startMillis ?: DateUtils.todayMillis()).toLocalDate()
        selection.endDate = Date(DateUtils.endMillis()).toLocalDate()
        val today = LocalDate.now()
        binding.vCalendar.dayBinder = DayBinder(this, today)
        binding.vCalendar.monthHeaderBinder = MonthHeaderBinder()
        val startMonth = YearMonth.now()
        // If anything in the block throws, runCatching yields null and the end falls back to one
        // year after startMonth.
        val endMonth = maxDate?.let { date ->
            runCatching {
                YearMonth.of(date.year, date.month).also { it.atDay(date.dayOfMonth) }
            }.getOrNull()
        } ?: startMonth.plusYears(1)
        // Uses the same first day as the legend, so the grid columns line up with the headers.
        val firstDayOfWeek = daysOfWeek.first()
        binding.vCalendar.setup(startMonth, endMonth, firstDayOfWeek)
        binding.vCalendar.scrollToMonth(startMonth)

        // Update date TextViews
        updateDateLabels()

        // Setup listeners
        binding.btnApply.setOnClickListener {
            MaterialAlertDialogBuilder(this@CalenderActivity)
                .setTitle("Selected Date Range")
                .setMessage(DateUtils.getSelection())
                .setPositiveButton("OK", null)
                .show()
        }

        binding.ivCalendarBack.setOnClickListener {
            finish()
        }

    }


}
