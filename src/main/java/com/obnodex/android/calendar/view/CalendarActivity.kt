/*
 * Runs a date-picker screen that lets the user choose a single date or a start/end range and hands
 * the choice back to the launching screen through setResult. The integer launch mode (0 to 3) read
 * from the intent picks one setup method, decides what each tap in the TimesSquare picker does,
 * and picks how the result is built when done is pressed. The shared fields selectedStartDate,
 * selectedEndDate, isStartDateSelected, endDatePending, selectionState, singleDate and
 * anytimeSelected carry the selection between taps, the action-button callbacks and the header
 * views. Each change of selection mode re-runs calendar.init over the same minDate and maxDate, so
 * those two must be set before any picker call. For price calendars a view model fetches prices as
 * months scroll into view, and the fetched prices colour the days in three bands.
 */
package com.obnodex.android.calendar.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.app.res.ToolbarBuilder
import com.obnodex.android.BaseActivity
import com.obnodex.android.R
import com.obnodex.android.calendar.model.pojo.PriceItem
import com.obnodex.android.calendar.view.customviews.CalendarActionButtonsView
import com.obnodex.android.calendar.viewmodel.PriceCalendarViewModel
import com.obnodex.android.utils.DateUtils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import com.squareup.timessquare.CalendarPickerView
import com.squareup.timessquare.CalendarPickerViewRoot
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implements the three callback interfaces of the action-button view; setupCalendar,
 * setupAnytimeMode, setupFlexibleMode and applyRestrictedMode register this activity on
 * vDoneContainer, so the done, anytime and flexible-with-dates controls all land in the overrides
 * below.
 */
class CalendarActivity : BaseActivity(), CalendarActionButtonsView.AnytimeButtonClickListener,
    CalendarActionButtonsView.DoneButtonClickListener, CalendarActionButtonsView.FlexibleWithDatesCheckChangeListener {
    /**
     * Re-runs init over the same bounds and then only sets the mode, so no date is passed to the
     * picker as selected while anytime is active.
     */
    override fun onAnytimeClick() {
        anytimeSelected = true
        updateAnytimeOption()
        val calendar = calendarPickerViewRoot.calendarPickerView
        val initializer = calendar.init(minDate.time, maxDate.time)
        applySelectionMode(initializer)
        // Also switches applyPriceColors to the secondary price map and flips the direction of the
        // next price request in onMonthsShown.
        isStartDateSelected = false
    }

    /**
     * checked means flexible dates, so singleDate is its negation. The picker is re-initialised
     * before the new mode is applied because the mode is set through init's fluent initializer.
     */
    override fun onCheckChanged(checked: Boolean) {
        val calendar = calendarPickerViewRoot.calendarPickerView
        val initializer = calendar.init(minDate.time, maxDate.time)
        isStartDateSelected = false
        singleDate = checked.not()
        // With anytime active no dates are re-selected; only the mode changes.
        if (anytimeSelected) {
            applySelectionMode(initializer)
            return
        }
        if (singleDate) {
            applySingleSelection(initializer)
        } else {
            // Turning on range mode with no end gives a default week. For example, a start of the
            // 10th gets an end of the 16th.
            if (selectedEndDate == null) {
                selectedEndDate = DateUtils.getDaysAdjusted(selectedStartDate, 6)
            }
            applyRangeSelection(initializer)
            // Feeds the end date through the normal tap handling so that isStartDateSelected,
            // selectionState and endDatePending match the range now shown.
            selectedEndDate?.time?.let { handleDateSelection(it, initializer) }
        }
        updateDateRangeViews()
    }

    override fun onDoneClick() = returnSelection()

    /**
     * Logs the selection and then finishes in the way that suits the launch mode. A launch mode
     * outside 0 to 3 matches no branch, so no result is set and the screen stays open. Mode 0 also
     * reaches here straight from a date tap.
     */
    fun returnSelection() {
        Analytics.getInstance().logEvent("calendar_date_selected")
        when (launchMode) {
            0 -> returnSingleResult()
            1 -> confirmEndDateSelection()
            2 -> returnRangeResult()
            3 -> returnValidatedRangeResult()
        }
    }

    /**
     * Tap-sequencing state used by handleDateSelection and switchToEndDateSelection. NORMAL means
     * the picker already shows a range or the last tap moved the start.
     */
    enum class SelectionState {
        NORMAL, END_DATE, START_DATE
    }

    /**
     * Maps the integer stored by putRestrictedMode. applyRestrictedMode acts only on
     * RANGE_SELECTION (2), so SINGLE_SELECTION behaves the same as an unmatched value, which
     * becomes UNKNOWN.
     */
    enum class RestrictedMode(val value: Int) {
        SINGLE_SELECTION(1),
        RANGE_SELECTION(2),
        UNKNOWN(-1);

        companion object {
            fun fromValue(value: Int): RestrictedMode = values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }

    /**
     * Read from extras in modes 2 and 3. Bundle.getInt returns 0 when the key is absent, so -1
     * remains only in the other modes.
     */
    private var anytimeTitleRes: Int = -1

    /**
     * Gates every change updateAnytimeOption makes to the views.
     */
    private var anytimeOptionNeeded: Boolean = false

    /**
     * When set, it takes priority over any dates when the result is built in modes 2 and 3.
     */
    private var anytimeSelected: Boolean = false

    /**
     * Only modes 3 and the flexible-with-dates checkbox change this. In mode 3 it decides between
     * SINGLE and RANGE picker modes and the header layout.
     */
    private var singleDate: Boolean = false

    /**
     * Assigned by whichever setup method matches the launch mode. Every later read relies on that.
     */
    private lateinit var selectedStartDate: Calendar

    /**
     * null means no end date chosen yet. getEffectiveEndDate falls back to the start in that case.
     */
    private var selectedEndDate: Calendar? = null

    /**
     * Set once in setupCalendar and reused as the lower bound on every re-init of the picker.
     */
    private lateinit var minDate: Calendar

    /**
     * Passed as the picker's upper bound. TimesSquare treats this bound as exclusive, which is why
     * clampDate steps one day back from it.
     */
    private lateinit var maxDate: Calendar

    // 0: single date, 1: date range, 2: date range with an anytime option, 3: flexible date range
    private var launchMode = 0

    private var isPriceCalendar = false

    /**
     * True after a tap has set the end date. It decides the header highlight, which price map is
     * shown, the direction of the price request and whether the end date goes into the result.
     * setupRangeMode, setupAnytimeMode and setupFlexibleMode can seed it from extras.
     */
    private var isStartDateSelected = true

    /**
     * Set to !isStartDateSelected during setup, so the first tap after a start date can become the
     * end. handleDateSelection clears it after that first tap.
     */
    private var endDatePending = false

    private var selectionState = SelectionState.NORMAL

    /**
     * The toolbar title in every mode. It also serves as the default for the start and end titles
     * when they are absent from extras.
     */
    private var titleRes: Int = R.string.calendar

    private var titleStartRes: Int = titleRes

    private var titleEndRes: Int = titleRes

    /**
     * When true, a start equal to the end counts as incomplete in mode 1, and the header shows the
     * end placeholder instead.
     */
    private var avoidSameDaySelection = false

    /**
     * Created lazily on first access. Every access sits behind an isPriceCalendar check, so plain
     * calendars never create it.
     */
    val priceCalenderViewModel: PriceCalendarViewModel by lazy {
        ViewModelProviders.of(this).get(PriceCalendarViewModel::class.java)
    }

    /**
     * setContentView has to run first, because the setup calls below reach views through synthetic
     * properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        setupToolbar()
        setupLegend()
        setupCalendar()
    }

    /**
     * Puts the lowest, average and highest colour dots before the legend labels that explain the
     * price colours applied in applyPriceColors.
     */
    private fun setupLegend() {
        val lowestDrawable =
            AppCompatResources.getDrawable(applicationContext, R.drawable.ic_calendar_lowest_circle)
        lowestLabel.setCompoundDrawablesWithIntrinsicBounds(lowestDrawable, null, null, null)
        val averageDrawable =
            AppCompatResources.getDrawable(applicationContext, R.drawable.ic_calendar_average_circle)
        averageLabel.setCompoundDrawablesWithIntrinsicBounds(averageDrawable, null, null, null)
        val highestDrawable =
            AppCompatResources.getDrawable(applicationContext, R.drawable.ic_calendar_highest_circle)
        highestLabel.setCompoundDrawablesWithIntrinsicBounds(highestDrawable, null, null, null)
        ViewCompat.setElevation(vDoneContainer, resources.getDimension(R.dimen.calendar_done_container_elevation))
    }

    /**
     * Keeps a preselected date inside the picker's range. A date before min returns the min object
     * itself. A date on or after the exclusive max returns the day before it; for example, with
     * max on 1 June, 3 June becomes 31 May. Comparison uses Calendar.compareTo, so time of day
     * counts.
     */
    private fun clampDate(date: Calendar, min: Calendar, max: Calendar): Calendar {
        if (date < min) return min
        return if (date >= max) DateUtils.getDaysAdjusted(max, -1) else date
    }

    private fun setupCalendar() {
        // With no extras every value falls back to its default, which is single-date mode from
        // today.
        val extras = intent?.extras ?: Bundle()

        titleRes = extras.getInt("extra_title", titleRes)
        // Both fall back to titleRes after it has already been overridden from extras.
        titleStartRes = extras.getInt("extra_title_start", titleRes)
        titleEndRes = extras.getInt("extra_title_end", titleRes)

        // The non-null assertion throws if DateUtils cannot convert the current date.
        val currentDate = DateUtils.convertToCalendar(DateUtils.getCurrentDate())!!
        val lastDate = DateUtils.getMaxCalendarDate()

        minDate = extras.getSerializable("extra_calendar_min_date") as Calendar? ?: currentDate
        maxDate = extras.getSerializable("extra_calendar_max_date") as Calendar? ?: lastDate

        val calendar = calendarPickerViewRoot.calendarPickerView
        // This one initializer is captured by the tap listener below and reused for all later taps
        // in modes 1 to 3.
        val initializer = calendar.init(minDate.time, maxDate.time)

        launchMode = extras.getInt("extra_calendar_launch_mode", 0)
        isPriceCalendar = extras.getBoolean("extra_calendar_is_price_calendar", false)
        // Each setup method reads its own extras and applies the first selection through the
        // initializer.
        when (launchMode) {
            0 -> setupSingleMode(extras, initializer)
            1 -> setupRangeMode(extras, initializer)
            2 -> setupAnytimeMode(extras, initializer)
            3 -> setupFlexibleMode(extras, initializer)
        }

        // Either price stream changing triggers a repaint. applyPriceColors then picks primary or
        // secondary according to isStartDateSelected.
        if (isPriceCalendar) {
            colorInfoView.visibility = View.VISIBLE
            priceCalenderViewModel.primaryPriceLiveData.observe(this, Observer { applyPriceColors() })
            priceCalenderViewModel.secondaryPriceLiveData.observe(this, Observer { applyPriceColors() })
        }

        calendarPickerViewRoot.setOnDateChangeListener(object : CalendarPickerViewRoot.OnDateChangeListener {
            override fun onDateSelected(date: Date) {
                when (launchMode) {
                    // Single mode returns as soon as a date is tapped; no done press is needed.
                    0 -> {
                        selectedStartDate = DateUtils.convertToCalendar(date)!!
                        returnSelection()
                    }
                    // Range mode recolours after each tap because handleDateSelection may flip
                    // isStartDateSelected, which switches the price map.
                    1 -> {
                        handleDateSelection(date, initializer)
                        calendarPickerViewRoot.refresh()
                        applyPriceColors()
                        updateRangeTitlesOnly()
                    }
                    2 -> {
                        // Tapping a real date cancels a previously chosen anytime option.
                        if (anytimeOptionNeeded) {
                            anytimeSelected = false
                            updateAnytimeOption()
                        }
                        handleDateSelection(date, initializer)
                        refreshDateRange()
                    }
                    3 -> {
                        // Single-date flexible mode replaces the start and drops any end. The
                        // false flag shows the start as the active field and selects the secondary
                        // prices.
                        if (singleDate) {
                            DateUtils.convertToCalendar(date)?.let {
                                selectedStartDate = it
                                selectedEndDate = null
                                isStartDateSelected = false
                            }
                        } else {
                            // Range taps go through the normal sequencing.
                            // switchToEndDateSelection then moves to end picking if the tap left
                            // the state at START_DATE.
                            handleDateSelection(date, initializer)
                            switchToEndDateSelection()
                        }
                        if (anytimeOptionNeeded && anytimeSelected) {
                            anytimeSelected = false
                            updateAnytimeOption()
                        }
                        updateDateRangeViews()
                    }
                }
            }

            // Asks for prices for the months just shown, but only on a price calendar with a
            // non-empty month list and both route ends present.
            override fun onMonthsShown(calendarsList: List<String>?) {
                intent?.extras?.let { extras ->
                    if (isPriceCalendar && calendarsList?.isNotEmpty() == true) {
                        val origin = intent?.extras?.getString("extra_calendar_origin")
                        val destination = intent?.extras?.getString("extra_calendar_destination")
                        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(destination)) {
                            // Before an end date is set, prices run origin to destination with
                            // false. Otherwise they run reversed with true.
                            if (isStartDateSelected) {
                                priceCalenderViewModel.requestPrices(
                                    calendarsList.toMutableList(),
                                    origin!!,
                                    destination!!,
                                    false
                                )
                            } else {
                                priceCalenderViewModel.requestPrices(
                                    calendarsList.toMutableList(),
                                    destination!!,
                                    origin!!,
                                    true
                                )
                            }
                        }
                    }
                }
            }
        })

        // Registered for every launch mode; the setup methods decide whether the done container is
        // visible.
        vDoneContainer?.doneButtonClickListener = this
    }

    /**
     * Acts only right after a tap that left selectionState at START_DATE with the start flag set.
     * It moves to end picking and re-applies the start and end as a range.
     */
    private fun switchToEndDateSelection() {
        if (selectionState == SelectionState.START_DATE && isStartDateSelected) {
            selectionState = SelectionState.END_DATE
            isStartDateSelected = false
            val cal = calendarPickerViewRoot.calendarPickerView
            val initializer = cal.init(minDate.time, maxDate.time)
            applyRangeSelection(initializer)
        }
    }

    /**
     * Decides whether a tap sets the start or the end, using the picker's current selection. For
     * example, with nothing pending, a one-date selection and a tap on the 12th (start the 10th),
     * the 12th becomes the start, the end is cleared and the state becomes END_DATE. A next tap on
     * the 15th gives a multi-date range, so the 15th becomes the end.
     */
    private fun handleDateSelection(date: Date, initializer: CalendarPickerView.FluentInitializer) {
        val cal = DateUtils.convertToCalendar(date)!!
        val calendar = calendarPickerViewRoot.calendarPickerView
        val dates = calendar.selectedDates
        // The state resets to NORMAL unless exactly the current start was re-tapped while at most
        // one date is selected.
        if (dates.size < 2 && cal.compareTo(selectedStartDate) != 0) {
            selectionState = SelectionState.NORMAL
        } else if (dates.size > 1) {
            selectionState = SelectionState.NORMAL
        }

        // && binds tighter than ||, so the tap is taken as the end when an end was pending and the
        // tap falls after the start, or when the picker already shows a range.
        isStartDateSelected = (endDatePending) && (cal > selectedStartDate) || dates.size > 1
        if (isStartDateSelected) {
            selectedEndDate = cal
            // Re-applies the stored start and end so the picker highlights the whole span after
            // the pending end is set.
            if (endDatePending) applyRangeSelection(initializer)
        } else {
            selectedStartDate = cal
            selectedEndDate = null
        }

        // With at most one date selected, END_DATE toggles to START_DATE, and NORMAL or START_DATE
        // becomes END_DATE.
        if (dates.size < 2) {
            selectionState = if (selectionState == SelectionState.END_DATE)
                SelectionState.START_DATE
            else
                SelectionState.END_DATE
        }
        // Outside the pending-end case, the flag follows the new state, so it is true only when
        // the toggle gave START_DATE.
        if (dates.size < 2 && !endDatePending) {
            (selectionState == SelectionState.START_DATE).also { isStartDateSelected = it }
        }
        // Pending lasts for one tap only, whatever the tap did.
        endDatePending = false
    }

    /**
     * Mode 1. Loads a start (defaulting to minDate) and an optional end, both clamped. If the
     * caller says no end is chosen yet, the first tap after the start can become the end.
     */
    private fun setupRangeMode(extras: Bundle, initializer: CalendarPickerView.FluentInitializer) {
        vDoneContainer?.visibility = View.VISIBLE

        selectedStartDate =
                (extras.getSerializable("extra_calendar_selected_range_start") as Calendar?
                        ?: minDate)
                    .let { clampDate(it, minDate, maxDate) }

        selectedEndDate =
                (extras.getSerializable("extra_calendar_selected_range_end") as Calendar?)
                    ?.let { clampDate(it, minDate, maxDate) }

        // Defaults to the field's current value, which is true before any setup.
        isStartDateSelected = extras.getBoolean("extra_is_start_date", isStartDateSelected)
        endDatePending = !isStartDateSelected
        avoidSameDaySelection = extras.getBoolean("extra_avoid_same_day_selection", false)

        applyDrawables(extras)
        vCalendarDateRange?.visibility = View.VISIBLE
        updateRangeTitlesOnly()

        supportActionBar?.setTitle(titleRes)
        applyRangeSelection(initializer)
    }

    /**
     * Mode 2. Shows the anytime button and, when asked for and no dates were passed, starts with
     * anytime chosen.
     */
    private fun setupAnytimeMode(extras: Bundle, initializer: CalendarPickerView.FluentInitializer) {
        supportActionBar?.setTitle(titleRes)
        vDoneContainer?.apply {
            visibility = View.VISIBLE
            anytimeButtonClickListener = this@CalendarActivity
        }
        vCalendarDateRange?.visibility = View.VISIBLE
        anytimeTitleRes = extras.getInt("extra_anytime_title")
        vCalendarDateRange?.setCenterText(anytimeTitleRes)
        applyDrawables(extras)

        isStartDateSelected = extras.getBoolean("extra_is_start_date", isStartDateSelected)
        avoidSameDaySelection = extras.getBoolean("extra_avoid_same_day_selection", false)
        anytimeOptionNeeded = extras.getBoolean("extra_is_anytime_option_needed", false)
        val tempInStartDate = (extras.getSerializable("extra_calendar_selected_range_start") as Calendar?)
        selectedStartDate = tempInStartDate ?: minDate
        selectedStartDate = clampDate(selectedStartDate, minDate, maxDate)

        val tempInEndDate = (extras.getSerializable("extra_calendar_selected_range_end") as Calendar?)
        // Anytime is preselected only when the option is needed and neither date was passed. The
        // picker is left in RANGE mode with nothing selected.
        if (anytimeOptionNeeded && tempInStartDate == null && tempInEndDate == null) {
            anytimeSelected = true
            updateAnytimeOption()
            initializer.inMode(CalendarPickerView.SelectionMode.RANGE)
            return
        }
        // No end date means the screen waits for an end, because endDatePending below becomes
        // true.
        if (tempInEndDate != null) {
            selectedEndDate = clampDate(tempInEndDate, minDate, maxDate)
        } else {
            isStartDateSelected = false
        }
        endDatePending = !isStartDateSelected
        applyRangeSelection(initializer)
        refreshDateRange()
        updateAnytimeOption()
    }

    /**
     * Mode 3. The same preparation as mode 2, plus the flexible-with-dates checkbox. A passed end
     * date starts in range mode; without one it starts in single-date mode.
     */
    private fun setupFlexibleMode(extras: Bundle, initializer: CalendarPickerView.FluentInitializer) {
        supportActionBar?.setTitle(titleRes)
        vDoneContainer?.apply {
            visibility = View.VISIBLE
            anytimeButtonClickListener = this@CalendarActivity
        }
        vCalendarDateRange?.visibility = View.VISIBLE
        anytimeTitleRes = extras.getInt("extra_anytime_title")
        vCalendarDateRange?.setCenterText(anytimeTitleRes)
        applyDrawables(extras)

        isStartDateSelected = extras.getBoolean("extra_is_start_date", isStartDateSelected)
        avoidSameDaySelection = extras.getBoolean("extra_avoid_same_day_selection", false)
        anytimeOptionNeeded = extras.getBoolean("extra_is_anytime_option_needed", false)
        val tempInStartDate = (extras.getSerializable("extra_calendar_selected_range_start") as Calendar?)
        selectedStartDate = tempInStartDate ?: minDate
        selectedStartDate = clampDate(selectedStartDate, minDate, maxDate)

        val tempInEndDate = (extras.getSerializable("extra_calendar_selected_range_end") as Calendar?)
        // The anytime preselection always starts in range mode with the checkbox ticked, unless
        // the restricted mode hides the checkbox.
        if (anytimeOptionNeeded && tempInStartDate == null && tempInEndDate == null) {
            anytimeSelected = true
            updateAnytimeOption()
            singleDate = false
            applyRestrictedMode(extras)
            vDoneContainer?.setFlexibleWithDatesChecked(singleDate.not())
            applySelectionMode(initializer)
            return
        }
        // applyRestrictedMode runs after this line so that a range-only restriction can override
        // singleDate before the checkbox is set.
        singleDate = tempInEndDate == null
        applyRestrictedMode(extras)
        vDoneContainer?.setFlexibleWithDatesChecked(singleDate.not())

        if (tempInEndDate != null) {
            selectedEndDate = clampDate(tempInEndDate, minDate, maxDate)
        } else {
            isStartDateSelected = false
        }

        endDatePending = !isStartDateSelected
        updateAnytimeOption()
        updateDateRangeViews()
        if (singleDate) {
            applySingleSelection(initializer)
        } else {
            applyRangeSelection(initializer)
        }
    }

    /**
     * While anytime is chosen, the anytime button is hidden and the header switches layout through
     * the same setDateRangeMode call that updateDateRangeViews drives with singleDate.
     */
    private fun updateAnytimeOption() {
        if (anytimeOptionNeeded) {
            vDoneContainer?.setAnytimeVisible(anytimeSelected.not())
            vCalendarDateRange?.apply {
                setCenterText(anytimeTitleRes)
                setDateRangeMode(anytimeSelected)
            }
        }
    }

    /**
     * A missing key gives -1, which maps to UNKNOWN. Only the value 2 hides the checkbox and
     * forces range mode; any other value shows the checkbox, with its label taken from extras.
     */
    private fun applyRestrictedMode(extras: Bundle) {
        val value = extras.getInt("extra_restricted_mode", -1)
        val mode = RestrictedMode.fromValue(value)
        if (mode == RestrictedMode.RANGE_SELECTION) {
            singleDate = false
            vDoneContainer?.hideFlexibleWithDates()
        } else {
            vDoneContainer?.apply {
                flexibleWithDatesCheckChangeListener = this@CalendarActivity
                setFlexibleWithDatesText(extras.getInt("extra_flexible_with_dates_text"))
                showFlexibleWithDates()
            }
        }
    }

    /**
     * Selects the start and, if present, the end, so a range with no end shows only its start.
     */
    private fun applyRangeSelection(initializer: CalendarPickerView.FluentInitializer) {
        val dateList = ArrayList<Date>().apply {
            selectedStartDate.time?.let { add(it) }
            selectedEndDate?.time?.let { add(it) }
        }
        initializer.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(dateList)
    }

    private fun applySingleSelection(initializer: CalendarPickerView.FluentInitializer) {
        initializer.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(selectedStartDate.time)
    }

    /**
     * Sets only the mode, without selecting dates. This is used while anytime is chosen.
     */
    private fun applySelectionMode(initializer: CalendarPickerView.FluentInitializer) {
        if (singleDate) {
            initializer.inMode(CalendarPickerView.SelectionMode.SINGLE)
        } else {
            initializer.inMode(CalendarPickerView.SelectionMode.RANGE)
        }
    }

    /**
     * Mode 0. A preselected date defaults to minDate, is clamped into range and is shown selected.
     */
    private fun setupSingleMode(extras: Bundle, initializer: CalendarPickerView.FluentInitializer) {
        selectedStartDate =
                (extras.getSerializable("extra_calendar_selected_date") as Calendar? ?: minDate)
        selectedStartDate = clampDate(selectedStartDate, minDate, maxDate)
        supportActionBar?.setTitle(titleRes)
        applySingleSelection(initializer)
    }

    /**
     * The header format "EEE, dd MMM" renders, for example, "Mon, 05 Jun". The end field shows the
     * end placeholder title when a same-day range is being avoided, or when no end exists and none
     * was picked. Otherwise it shows the effective end, which is the start when there is no end.
     */
    private fun updateRangeTitlesOnly() {
        vCalendarDateRange?.setStartDate(
            DateUtils.convertAndGet(
                selectedStartDate.time,
                "EEE, dd MMM"
            )
        )
        vCalendarDateRange?.apply {
            if (isSameDaySelection() || (selectedEndDate == null && isStartDateSelected.not())) {
                setEndDate(getString(titleEndRes))
            } else {
                setEndDate(DateUtils.convertAndGet(getEffectiveEndDate().time, "EEE, dd MMM"))

            }
        }
        vCalendarDateRange?.setEndDateSelected(isStartDateSelected.not())
        vCalendarDateRange?.setStartDateSelected(isStartDateSelected)
    }

    /**
     * Unlike updateRangeTitlesOnly, this shows the placeholder whenever selectedEndDate is null
     * and ignores the same-day rule.
     */
    private fun refreshDateRange() {
        vCalendarDateRange?.setStartDate(
            DateUtils.convertAndGet(
                selectedStartDate.time,
                "EEE, dd MMM"
            )
        )
        vCalendarDateRange?.setEndDate(
            selectedEndDate?.let { DateUtils.convertAndGet(getEffectiveEndDate().time, "EEE, dd MMM") } ?: getString(
                titleEndRes
            )
        )
        vCalendarDateRange?.setStartDateSelected(isStartDateSelected)
        vCalendarDateRange?.setEndDateSelected(isStartDateSelected.not())
    }

    /**
     * In single-date mode the header shows only the start, as centre text.
     */
    private fun updateDateRangeViews() {
        val startDate = DateUtils.convertAndGet(selectedStartDate.time, "EEE, dd MMM")
        vCalendarDateRange?.setDateRangeMode(singleDate)
        if (singleDate) {
            vCalendarDateRange?.setCenterText(startDate)
            return
        }
        vCalendarDateRange?.setStartDate(startDate)
        if (selectedEndDate == null && isStartDateSelected.not()) {
            vCalendarDateRange?.setEndDate(getString(titleEndRes))
        } else {
            vCalendarDateRange?.setEndDate(
                    DateUtils.convertAndGet(getEffectiveEndDate().time, "EEE, dd MMM"))
        }
        vCalendarDateRange?.setEndDateSelected(isStartDateSelected.not())
        vCalendarDateRange?.setStartDateSelected(isStartDateSelected)
    }

    /**
     * The key strings here must match putDrawables character for character. When absent, both
     * icons default to the white date icon.
     */
    private fun applyDrawables(extras: Bundle) {
        val startDrawableId =
                extras.getInt("extra_drawable_start", R.drawable.ic_date_white_16dp)
        val endDrawableId =
                extras.getInt("extra_drawabke_end", R.drawable.ic_date_white_16dp)
        vCalendarDateRange?.setStartDateDrawable(startDrawableId)
        vCalendarDateRange?.setEndDateDrawable(endDrawableId)
    }

    /**
     * Mode 2 result. Anytime sends only the flag. A start with a different effective end sends
     * both dates. Anything else sends the start alone.
     */
    private fun returnRangeResult() {
        val res = Intent()
        when {
            anytimeSelected -> {
                res.putExtra("extra_calendar_anytime_selected", true)
            }
            isStartDateSelected && selectedStartDate.time.compareTo(getEffectiveEndDate().time) != 0 -> {
                res.putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
                res.putExtra("extra_calendar_selected_range_end", getEffectiveEndDate().time)
            }
            else -> {
                res.putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
            }
        }

        // Copies the segment id from the launch extras into the result unchanged.
        res.putExtra("extra_segment_id", intent?.extras?.getInt("extra_segment_id"))
        setResult(Activity.RESULT_OK, res)
        finish()
    }

    /**
     * Mode 3 result. It is blocked only in range mode with no end date, no end picked and no
     * anytime. In that case the end field shakes, a toast explains, and the screen stays open.
     */
    private fun returnValidatedRangeResult() {
        val isEndDateMissing = !singleDate && selectedEndDate == null
        val canReturnResult = !isEndDateMissing || isStartDateSelected || anytimeSelected
        if (!canReturnResult) {
            if (!isStartDateSelected) vCalendarDateRange?.shakeEndDate()
            ToastUtils.showToast(this, getString(R.string.date_range_is_incomplete))
            return
        }
        val res = Intent()
        when {
            anytimeSelected -> {
                res.putExtra("extra_calendar_anytime_selected", true)
            }
            singleDate -> {
                res.putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
            }
            isStartDateSelected && selectedStartDate.time.compareTo(getEffectiveEndDate().time) != 0 -> {

                res.putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
                res.putExtra("extra_calendar_selected_range_end", getEffectiveEndDate().time)
            }
            else -> {
                res.putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
            }
        }

        res.putExtra("extra_segment_id", intent?.extras?.getInt("extra_segment_id"))
        setResult(Activity.RESULT_OK, res)
        finish()
    }

    /**
     * Chooses the primary prices before an end is picked and the secondary prices after. Old
     * decorations are cleared first, so an empty or null map leaves the days undecorated.
     */
    private fun applyPriceColors() {
        if (isPriceCalendar.not()) {
            return
        }
        val priceMap = if (isStartDateSelected) priceCalenderViewModel.primaryPriceLiveData.value else priceCalenderViewModel.secondaryPriceLiveData.value
        calendarPickerViewRoot.calendarPickerView.clearDecoratedDates()
        priceMap?.takeUnless { it.isEmpty() }?.run {
            val dateList = mutableListOf<PriceItem>()
            // 0 doubles as "not set yet", so the first price seen seeds the minimum.
            var minimum = 0
            var maximum = 0

            for (entry in priceMap.entries) {
                val value = entry.value
                if (null == value || value.isEmpty()) continue

                value.entries.forEach { dateEntry ->
                    if (minimum == 0) minimum = dateEntry.value.price
                    if (dateEntry.value.price < minimum) minimum = dateEntry.value.price
                    if (dateEntry.value.price > maximum) maximum = dateEntry.value.price
                    // Keys are parsed as yyyy-MM-dd dates and stored on each item so the picker
                    // can place its decoration.
                    dateEntry.value.setDate(DateUtils.parseDate("yyyy-MM-dd", dateEntry.key))
                    dateList.add(dateEntry.value)
                }
                // Integer thirds of the spread accumulated so far. For example, min 100 and max
                // 400 give diff 100: below 200 is lowest, below 300 is average, and the rest is
                // highest. When every price is equal, diff is 0 and every day falls into highest.
                val diff = (maximum - minimum) / 3
                // Runs after each outer entry over all items collected so far, so earlier items
                // are re-banded with the widened min and max. The last pass decides the final
                // colours.
                dateList.forEach {
                    when {
                        it.price < minimum + diff -> {
                            it.setDateBackgroundRes(R.drawable.calendar_day_bg_for_lowest)
                        }
                        it.price < minimum + 2 * diff -> {
                            it.setDateBackgroundRes(R.drawable.calendar_day_bg_for_average)
                        }
                        else -> {
                            it.setDateBackgroundRes(R.drawable.calendar_day_bg_for_highest)
                        }
                    }
                    it.setDateTextColor(R.color.calendar_text_selector)
                }

                calendarPickerViewRoot.calendarPickerView.setDecoratedDates(dateList)
            }
        }
    }

    /**
     * Builds the launch bundle with the same keys setupCalendar and the setup methods read back.
     */
    companion object FACTORY {
        fun createBundle(
            selectedDate: Calendar,
            selectedEndDate: Calendar?,
            minDate: Calendar,
            maxDate: Calendar,
            launchMode: Int
        ) = createBundleWithOptions(
            selectedDate,
            selectedEndDate,
            minDate,
            maxDate,
            launchMode,
            false,
            null,
            null
        )

        /**
         * Mode 0 stores the selected date under the single-date key. Modes 1 to 3 store the range
         * keys. Any other mode stores no selected date. Null dates and route ends are stored as
         * null and read back as absent.
         */
        fun createBundleWithOptions(
            selectedDate: Calendar?,
            selectedEndDate: Calendar?,
            minDate: Calendar,
            maxDate: Calendar,
            launchMode: Int,
            isPriceCalendar: Boolean,
            origin: String?,
            destination: String?
        ): Bundle =
            Bundle().apply {
                when (launchMode) {
                    0 -> {
                        putSerializable("extra_calendar_selected_date", selectedDate)
                    }
                    1, 2, 3 -> {
                        putSerializable("extra_calendar_selected_range_start", selectedDate)
                        putSerializable("extra_calendar_selected_range_end", selectedEndDate)
                    }
                }
                putSerializable("extra_calendar_min_date", minDate)
                putSerializable("extra_calendar_max_date", maxDate)
                putInt("extra_calendar_launch_mode", launchMode)
                putBoolean("extra_calendar_is_price_calendar", isPriceCalendar)
                putString("extra_calendar_origin", origin)
                putString("extra_calendar_destination", destination)
            }

        /**
         * Seeds isStartDateSelected in modes 1 to 3. false makes the first tap after the start
         * become the end.
         */
        fun putIsStartDate(bundle: Bundle, isStart: Boolean) {
            bundle.putBoolean("extra_is_start_date", isStart)
        }

        fun putAvoidSameDay(bundle: Bundle, avoid: Boolean) {
            bundle.putBoolean("extra_avoid_same_day_selection", avoid)
        }

        fun putTitle(bundle: Bundle, title: Int) {
            bundle.putInt("extra_title", title)
        }

        fun putTitleRange(bundle: Bundle, titleStart: Int, titleEnd: Int) {

            bundle.putInt("extra_title_start", titleStart)
            bundle.putInt("extra_title_end", titleEnd)
        }

        fun putTitleEnd(bundle: Bundle, titleEnd: Int) {
            bundle.putInt("extra_title_end", titleEnd)
        }

        fun putDrawables(bundle: Bundle, drawableStart: Int, drawableEnd: Int) {
            bundle.putInt("extra_drawable_start", drawableStart)
            bundle.putInt("extra_drawabke_end", drawableEnd)
        }

        fun putAnytimeOptionNeeded(bundle: Bundle, needed: Boolean) {
            bundle.putBoolean("extra_is_anytime_option_needed", needed)
        }

        /**
         * Copied back into the result by the mode 2 and mode 3 result paths.
         */
        fun putSegmentId(bundle: Bundle, segmentId: Int) {
            bundle.putInt("extra_segment_id", segmentId)
        }

        fun putAnytimeTitle(bundle: Bundle, title: Int) {
            bundle.putInt("extra_anytime_title", title)
        }

        fun putFlexibleWithDatesText(bundle: Bundle, flexibleWithDatesText: Int) {
            bundle.putInt("extra_flexible_with_dates_text", flexibleWithDatesText)
        }

        /**
         * Passing 2 (RANGE_SELECTION) removes the flexible-with-dates checkbox in mode 3.
         */
        fun putRestrictedMode(bundle: Bundle, value: Int) {
            bundle.putInt("extra_restricted_mode", value)
        }

        // The same builders under the names the flight search and flight status screens use.
        fun buildExtras(selectedDate: Calendar, selectedEndDate: Calendar?, minDate: Calendar, maxDate: Calendar, launchMode: Int) =
            createBundle(selectedDate, selectedEndDate, minDate, maxDate, launchMode)

        fun createExtras(selectedDate: Calendar?, selectedEndDate: Calendar?, minDate: Calendar, maxDate: Calendar, launchMode: Int,
                         isPriceCalendar: Boolean, origin: String?, destination: String?) =
            createBundleWithOptions(selectedDate, selectedEndDate, minDate, maxDate, launchMode, isPriceCalendar, origin, destination)

        // The edit form's builder: a default for a missing selected date and the minimum date; the
        // range runs a year ahead, as on the search form.
        fun createBundle(selectedDate: Calendar?, selectedEndDate: Calendar?, defaultDate: Calendar, minDate: Calendar, launchMode: Int,
                         isPriceCalendar: Boolean, origin: String?, destination: String?) =
            createBundleWithOptions(selectedDate ?: defaultDate, selectedEndDate, minDate, DateUtils.getMaxCalendar(), launchMode, isPriceCalendar, origin, destination)

        /**
         * Alias for putTitle that writes the same key.
         */
        fun setTitle(bundle: Bundle, title: Int) = putTitle(bundle, title)

        /**
         * Alias for putTitleRange that writes the same keys.
         */
        fun setRangeTitles(bundle: Bundle, titleStart: Int, titleEnd: Int) = putTitleRange(bundle, titleStart, titleEnd)

        /**
         * Alias for putTitleRange that writes the same keys.
         */
        fun setTitles(bundle: Bundle, titleStart: Int, titleEnd: Int) = putTitleRange(bundle, titleStart, titleEnd)

        /**
         * Alias for putDrawables that writes the same keys.
         */
        fun setRangeIcons(bundle: Bundle, drawableStart: Int, drawableEnd: Int) = putDrawables(bundle, drawableStart, drawableEnd)

        /**
         * Alias for putDrawables that writes the same keys.
         */
        fun setIcons(bundle: Bundle, drawableStart: Int, drawableEnd: Int) = putDrawables(bundle, drawableStart, drawableEnd)

        /**
         * Alias for putIsStartDate that writes the same key.
         */
        fun setSelectingStart(bundle: Bundle, isStart: Boolean) = putIsStartDate(bundle, isStart)

        /**
         * Alias for putIsStartDate that writes the same key.
         */
        fun setStartDateSelected(bundle: Bundle, isStart: Boolean) = putIsStartDate(bundle, isStart)
    }

    /**
     * Runs before setupCalendar, whose setup methods then replace this fixed title with titleRes
     * in every mode.
     */
    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            ToolbarBuilder.create(this, actionBar, toolbar).setTitleRes(R.string.calendar)
                .showHomeAsUp().useCloseIcon().apply()
        }
    }

    /**
     * Returns the start as a Date under the single-date key.
     */
    private fun returnSingleResult() {
        val res = Intent().apply {
            putExtra("extra_calendar_selected_date", selectedStartDate.time)
        }
        setResult(Activity.RESULT_OK, res)
        finish()
    }

    /**
     * Mode 1 result. It needs a start and end that are not the same instant when same-day is
     * avoided, and either an end or an end pick. For example, start and end both on the 10th with
     * avoidance on shows a toast naming the end title and shakes the end field.
     */
    private fun confirmEndDateSelection() {
        val isFullRangeSelected = (isSameDaySelection().not()) && (selectedEndDate != null || isStartDateSelected)
        if (isFullRangeSelected.not()) {
            val titleId = if (isStartDateSelected) {
                titleStartRes
            } else {
                vCalendarDateRange?.shakeEndDate()
                titleEndRes
            }
            ToastUtils.showToast(
                    this, getString(R.string.calendar_please_select_end_date, getString(titleId)))
            return
        }

        // When the end is null but the start flag is set, the returned end is the start itself.
        val res = Intent().apply {
            putExtra("extra_calendar_selected_range_start", selectedStartDate.time)
            if (isSameDaySelection()) {
                selectedEndDate = DateUtils.getDaysAdjusted(getEffectiveEndDate(), 1)
            }
            putExtra("extra_calendar_selected_range_end", getEffectiveEndDate().time)
        }
        setResult(Activity.RESULT_OK, res)
        finish()
    }

    /**
     * Lets callers treat a missing end as a one-day range starting and ending at the start.
     */
    private fun getEffectiveEndDate() = selectedEndDate ?: selectedStartDate
    
    /**
     * Calendar.compareTo compares exact instants, so the same day at different times of day does
     * not count as equal.
     */
    private fun isSameDaySelection() =
            avoidSameDaySelection && selectedStartDate.compareTo(getEffectiveEndDate()) == 0

    /**
     * Every result path ends in finish(), so each of them also runs animateTransition(false) after
     * the base finish.
     */
    override fun finish() {
        super.finish()
        animateTransition(false)
    }

    /**
     * The close icon acts like back and sets no result, so the caller gets the default canceled
     * result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Logs the screen view each time the activity becomes visible, not only on first creation.
     */
    override fun onStart() {
        super.onStart()
        Analytics.getInstance().logEvent("show_calendar")
        Analytics.getInstance()
            .setCurrentScreen(this, "calender", javaClass.simpleName)
    }
}
