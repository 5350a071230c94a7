/*
 * Shows a flight search form as a dialog whose edit view slides down from the top over a darkening
 * backdrop. The user can change places, dates, passengers and trip class here, and the view slides
 * back up when the dialog closes or a valid search starts. The form state lives in searchFormData,
 * set by newInstance. Each picker (airport or calendar activity, passengers dialog, trip-class
 * popup) writes its result into that object, and bindSearchData pushes it back into
 * editSearchView. The slide-in waits for the first layout pass so the view's height is known, and
 * a search runs validateSearchForm and notifies the listener before sliding out and dismissing.
 */
package com.obnodex.android.ui.editsearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import com.app.res.ToolbarBuilder
import com.obnodex.android.R
import com.obnodex.android.airport.view.AirportSearchActivity
import com.obnodex.android.calendar.view.CalendarActivity
import com.obnodex.android.progressivesearch.model.getCopy
import com.obnodex.android.ui.dialog.DialogFragmentBase
import com.obnodex.android.ui.dialog.PassengersDialogFragment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.view.EditFlightSearchView
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.Utils
import com.obnodex.core.Analytics
import com.obnodex.core.ToastUtils
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_search_edit_slide_down.*
import com.obnodex.android.progressivesearch.model.pojo.Passengers
import ru.cyvatix.core.search_airports.`object`.PlaceData

/**
 * Acts as editSearchView's listener, so every click on the form arrives in the listener region
 * below.
 */
class EditSearchSlideDownFragment : DialogFragmentBase(), EditFlightSearchView.EditFlightSearchViewListener {

    /**
     * Both callbacks get the same searchFormData instance that passed validation; onSearchApplied
     * runs just before dismiss().
     */
    interface SearchFormListener {
        fun onSearchStarting(formData: SearchFormData) // called when search is about to start i.e search form is considered valid
        fun onSearchApplied(formData: SearchFormData) // called after animation transitions are complete
    }

    /**
     * Working form state, edited in place by every picker result; while it is null, bindSearchData
     * does nothing and onSearchClick shows the generic error toast.
     */
    var searchFormData: SearchFormData? = null
    /**
     * Segment index set in onAdultsChanged and read back when the calendar returns with request
     * code 20008; it is not cleared afterwards.
     */
    private var pendingDateIndex: Int? = null
    var listener: SearchFormListener? = null
    /**
     * Measured height of editSearchView in pixels, captured once on the first layout pass; the
     * slide-in starts the view this far above its final place. While null, animateSlideIn only
     * shows the view in place.
     */
    var editViewHeight: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // applyTheme is inherited from DialogFragmentBase and runs before the view is inflated.
        applyTheme()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                   savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_edit_slide_down, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The slide-in is not started here but from the layout listener that bindListeners
        // registers.
        setupWindowBackground()
        setupToolbar()
        bindListeners()
        setupDialogKeyListener()
    }

    /**
     * Binds the data first so the view already shows the final content, then starts the slide-in
     * 100 ms later on the main thread.
     */
    private fun refreshFormDelayed() {
        bindSearchData()
        Handler().postDelayed({
            animateSlideIn()
        }, 100)
    }

    private fun bindListeners() {

        rlMain?.setOnClickListener { animateSlideOut() }

        // The slide-in must wait for layout, because before it measuredHeight is 0 and the view
        // could not start off-screen. The listener removes itself so it runs only once.
        editSearchView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If the view is gone the height becomes 0f, and the slide-in then moves the view
                // by no distance.
                editViewHeight = editSearchView?.measuredHeight?.toFloat() ?: 0f

                Utils.removeGlobalLayoutListener(editSearchView, this)
                refreshFormDelayed()
            }
        })

        editSearchView?.editFlightSearchViewListener = this@EditSearchSlideDownFragment
    }

    private fun setupDialogKeyListener() {
        // A back key-down is consumed and other key-downs are passed on. Any other back event
        // starts the slide-out and is consumed; other keys' events are passed on.
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    true
                } else false
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                animateSlideOut()
                true
            } else false

        })
    }

    private fun setupToolbar() {
        val activity = activity ?: return
        val toolbar = this.toolbar ?: return
        ToolbarBuilder.applyTopPadding(activity, toolbar)
        // The toolbar's navigation button closes with the same slide-out as the back key and a tap
        // on rlMain.
        toolbar.setNavigationOnClickListener {
            animateSlideOut()
        }
    }

    /**
     * Called after every edit and every activity result; it returns silently until both the form
     * data and the view exist.
     */
    private fun bindSearchData() {
        val formData = searchFormData ?: return
        val editFlightSearchView = editSearchView ?: return
        editFlightSearchView.setData(formData)
    }

    private fun animateSlideIn() {
        val editView = editSearchView ?: return
        editViewHeight?.let { viewHeight ->
            activity?.let { activity ->
                editView.y = -viewHeight
                editView.alpha = 1f
                val translateAnimator = ObjectAnimator.ofFloat(editView,
                        View.TRANSLATION_Y, -viewHeight, 0f)

                rlMain?.let {
                    val backgroundAnimator = ObjectAnimator.ofInt(it, "backgroundColor", ContextCompat.getColor(activity, R.color.transparent), ContextCompat.getColor(activity, R.color.black_overlay))

                    // ArgbEvaluator makes the int animation blend the two colors channel by
                    // channel instead of counting through the integer values between them.
                    backgroundAnimator.setEvaluator(ArgbEvaluator())

                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(translateAnimator, backgroundAnimator)
                    animatorSet.interpolator = DecelerateInterpolator()
                    animatorSet.start()
                }
            }
        } ?: run {
            // With no measured height there is no distance to animate from, so the view is simply
            // shown at the top.
            editView.y = 0f
            editView.alpha = 1f
        }
    }

    private fun setupWindowBackground() {
        val window = dialog?.window ?: return
        // The window's own background is transparent so that only rlMain's animated color dims the
        // screen behind the form.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun animateSlideOut(onEnd:(()->Unit)? = null) {
        // If editSearchView is null, onEnd and dismiss() still run, immediately and without
        // animation.
        editSearchView?.let { editView ->
            val slideDownY = -editView.height.toFloat()
            val translateAnimator = ObjectAnimator.ofFloat(editSearchView,
                    View.TRANSLATION_Y, 0f, slideDownY)

            // If rlMain is null, return@let makes the whole let yield null. The run block below
            // then calls onEnd and dismiss() without animating.
            val backgroundAnimator = rlMain?.let {
                ObjectAnimator.ofInt(it, "backgroundColor",
                        ContextCompat.getColor(editView.context, R.color.black_overlay),
                        ContextCompat.getColor(editView.context, R.color.transparent))
            } ?: return@let null

            backgroundAnimator.setEvaluator(ArgbEvaluator())

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(translateAnimator, backgroundAnimator)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onEnd runs before dismiss(), so onSearchApplied fires ahead of it.
                    onEnd?.invoke()
                    dismiss()
                }
            })
            animatorSet.start()
        } ?: run {
            onEnd?.invoke()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the status bar style is applied again each time the dialog
        // returns to the foreground.
        applyStatusBarStyle()
    }

    // region EditFlightSearchViewListener implementation

    override fun onAdultsChanged(segmentIndex: Int) {
        // Opens the calendar for one segment's date in a complex search; for a simple search it
        // returns right after the analytics event. The segment's own date is preselected if set,
        // otherwise the default from getDepartureDateForSegment.
        Analytics.getInstance().logSelectContentButton("spe_complex_date_button_click")
        val formData = searchFormData ?: return
        if (!formData.isComplexSearch) return

        // Kept so that the 20008 result can be written back into this segment.
        pendingDateIndex = segmentIndex

        val segment = formData.segments?.get(segmentIndex)
        val dateDefault = DateUtils.toCalendar(getDepartureDateForSegment(segmentIndex))
        // Today is the earliest date the calendar allows, here and in the other date handlers.
        val dateMin = DateUtils.getToday()
        val dateSelected = DateUtils.toCalendar(segment?.date) ?: dateDefault

        // index 0: departure date; request code 20008: date of a complex search segment
        openCalendar(dateSelected, null, dateDefault, dateMin, segment?.origin, segment?.destination, 0, 20008)
    }

    override fun onChildrenChanged(segmentIndex: Int) {
        Analytics.getInstance().logSelectContentButton("spe_complex_origin_button_click")
        val formData = searchFormData
        // Airport search for this segment's origin (type 302). The result returns under 20004 and
        // goes into the segment only when the search is complex.
        startAirportSearch(302, formData?.isComplexSearch ?: false, segmentIndex)
    }

    override fun onInfantsChanged(segmentIndex: Int) {
        Analytics.getInstance().logSelectContentButton("spe_complex_destination_button_click")
        val formData = searchFormData
        // Same as onChildrenChanged, but for the segment's destination (type 301).
        startAirportSearch(301, formData?.isComplexSearch ?: false, segmentIndex)
    }

    /**
     * Only simple searches open this calendar. A round trip passes both dates with index 1 and
     * code 20006, so a range comes back. A one-way trip passes only the departure date with index
     * 0 and code 20005, whose result also clears the return date.
     */
    override fun onDepartureDateClick() {
        Analytics.getInstance().logSelectContentButton("spe_departure_date_button_click")
        val formData = searchFormData ?: return
        if (formData.isComplexSearch) return

        val isRoundTrip = formData.simpleSearchParams.isRoundTrip()
        val requestIndex = if (isRoundTrip) 1 else 0
        val requestCode = if (isRoundTrip) 20006 else 20005

        val startDate = DateUtils.toCalendar(formData.simpleSearchParams?.departDate)
        val endDate = if (isRoundTrip) DateUtils.toCalendar(formData.simpleSearchParams?.returnDate) else null
        val dateDefault = DateUtils.toCalendar(DateUtils.getCurrentDate())
        val dateMin = DateUtils.getToday()

        openCalendar(startDate, endDate, dateDefault, dateMin, formData.simpleSearchParams?.origin, formData.simpleSearchParams?.destination, requestIndex, requestCode)
    }

    override fun onReturnDateClick() {
        // Uses the same calendar as a round-trip departure click, but code 20007 makes
        // openCalendar preselect the return date. The result is handled exactly like 20006.
        Analytics.getInstance().logSelectContentButton("spe_return_date_button_click")
        val formData = searchFormData ?: return
        if (formData.isComplexSearch) return
        if (!formData.simpleSearchParams.isRoundTrip()) return // return date is only available for round trip search

        val startDate = DateUtils.toCalendar(formData.simpleSearchParams?.departDate)
        val endDate = DateUtils.toCalendar(formData.simpleSearchParams?.returnDate)
        val dateDefault = DateUtils.toCalendar(DateUtils.getCurrentDate())
        val dateMin = DateUtils.getToday()

        openCalendar(startDate, endDate, dateDefault, dateMin, formData.simpleSearchParams?.origin, formData.simpleSearchParams?.destination, 1, 20007)
    }

    override fun onPassengersClick() {
        searchFormData ?: return
        Analytics.getInstance().logSelectContentButton("spe_select_traveller_click")
        // The dialog starts from the current passengers; a change is stored and rebound at once,
        // and dismissing without a change leaves the form as it was.
        PassengersDialogFragment(searchFormData?.passengers, object : PassengersDialogFragment.ResultListener {
            override fun onPassengersChanged(passengers: Passengers) {
                searchFormData?.passengers = passengers
                Analytics.getInstance().logSelectContentButton("spe_traveller_selected")
                bindSearchData()
            }

            override fun onDismissed() {}
        }).show(childFragmentManager, "fragment.PassengersDialogFragment")
    }

    override fun onTripClassClick(anchorView: View) {
        Analytics.getInstance().logSelectContentButton("spe_select_trip_class_click")

        anchorView?.let { _anchorView ->
            val popup = PopupMenu(_anchorView.context, _anchorView)
            // An item that tripClassForMenuItem cannot map returns false, so the click is not
            // consumed and the form stays unchanged.
            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem ->
                val tripClass = SearchFormData.tripClassForMenuItem(menuItem.itemId)
                tripClass?.let {
                    Analytics.getInstance().logSelectContentButton("spe_${tripClass}_trip_class_selected")
                    searchFormData?.tripClass = tripClass
                    bindSearchData()

                    true
                } ?: false
            })

            popup.inflate(R.menu.trip_class)
            popup.show()
        }
    }

    override fun onFromClick() {
        Analytics.getInstance().logSelectContentButton("spe_origin_button_click")
        val formData = searchFormData
        // Segment -1 makes onActivityResult write the picked airport into simpleSearchParams, even
        // when the form is complex.
        startAirportSearch(302, formData?.isComplexSearch ?: false, -1)
    }

    override fun onToClick() {
        Analytics.getInstance().logSelectContentButton("spe_destination_button_click")
        val formData = searchFormData
        startAirportSearch(301, formData?.isComplexSearch ?: false, -1)
    }

    override fun onSwapClick() {

    }

    // endregion

    // region Private Helpers

    private fun openCalendar(startDate: Calendar?, endDate: Calendar?, dateDefault: Calendar?, dateMin: Calendar?, origin: PlaceData?, destination: PlaceData?, requestIndex: Int, requestCode: Int) {
        // The start, default and minimum dates are required, and if any is null only the generic
        // error toast appears. endDate may be null, as it is for one-way and segment dates.
        if (startDate == null || dateDefault == null || dateMin == null) {
            ToastUtils.showToast(context, getString(R.string.toast_error_unknown))
            return
        }

        val intent = Intent(activity, CalendarActivity::class.java)
        val args = CalendarActivity.FACTORY.createBundle(startDate, endDate, dateDefault, dateMin, requestIndex, false, origin?.iata, destination?.iata)

        CalendarActivity.FACTORY.setTitles(args, R.string.departure_date, R.string.return_date)
        CalendarActivity.FACTORY.setIcons(args, R.drawable.ic_flight_white_departure, R.drawable.ic_flight_white_return)
        // Only 20007 passes false here; 20005, 20006 and 20008 open with the departure date
        // selected.
        CalendarActivity.FACTORY.setStartDateSelected(args, requestCode != 20007) // depart or return

        intent.putExtras(args)
        startActivityForResult(intent, requestCode)
    }

    /**
     * All airport searches share request code 20004. onActivityResult reads the search type,
     * complex flag and segment number from the result extras to choose which field to fill.
     */
    private fun startAirportSearch(searchType: Int, isComplexEditSearch: Boolean, segmentNumber: Int) {
        val activity = activity ?: return
        val intent = AirportSearchActivity.createIntent(activity, searchType, segmentNumber, isComplexEditSearch)
        startActivityForResult(intent, 20004)
    }

    /**
     * The first segment defaults to DateUtils.getCurrentDateInGMTMinus11Timezone. Later segments
     * walk back to the nearest earlier segment with a date; for index 3 with segment 2 empty and
     * segment 1 dated, segment 1's date is returned. If none is found, or segments is null, it
     * falls back to the current time.
     */
    private fun getDepartureDateForSegment(index: Int): Date {
        if (index == 0) {
            return DateUtils.getCurrentDateInGMTMinus11Timezone()
        }

        for (i in index - 1 downTo 0) {
            searchFormData?.segments?.get(i)?.date?.let { return it }
        }

        return Date()
    }

    /**
     * Returns true when a problem was found and shown, false when the search may go ahead. The
     * checks stop at the first failure: empty destination, equal places, empty or wrong departure
     * date, then the return-date checks. Only the first four also mark the field in
     * editSearchView.
     */
    private fun validateSearchForm(): Boolean {

        val activity = context ?: return false

        val formData = searchFormData ?: run {
            ToastUtils.showToast(activity, getString(R.string.toast_error_unknown))
            return true
        }

        if (formData.isDestinationEmpty(formData.isComplexSearch)) {
            ToastUtils.showToast(activity, getString(R.string.search_toast_destinations))
            editSearchView?.showEmptyDestinationError(formData.isComplexSearch, formData)
            return true
        }

        if (formData.isDestinationsEqual(formData.isComplexSearch)) {
            ToastUtils.showToast(activity, getString(R.string.search_toast_destinations_equality))
            editSearchView?.showEqualDestinationsError(formData.isComplexSearch, formData)
            return true
        }

        if (formData.isDepartDateEmpty(formData.isComplexSearch)) {
            ToastUtils.showToast(activity, getString(R.string.search_toast_depart_date))
            editSearchView?.showEmptyDepartDateError(formData.isComplexSearch, formData)
            return true
        }

        if (formData.isDepartDateWrong(formData.isComplexSearch)) {
            ToastUtils.showToast(activity, getString(R.string.search_toast_wrong_depart_date))
            editSearchView?.showWrongDepartDateError(formData.isComplexSearch, formData)
            return true
        }

        // The return-date checks apply only to simple round trips; one-way and complex searches
        // skip them.
        if (!formData.isComplexSearch && formData.simpleSearchParams.isRoundTrip()) {

            if (formData.isReturnDateEmpty()) {
                ToastUtils.showToast(activity, getString(R.string.search_toast_return_date))
                return true
            }

            if (formData.isReturnDateWrong()) {
                ToastUtils.showToast(activity, getString(R.string.search_toast_wrong_return_date))
                return true
            }

            if (formData.isReturnBeforeDepart()) {
                ToastUtils.showToast(activity, getString(R.string.search_toast_return_date_less_than_depart))
                return true
            }


            if (formData.isDatesMoreThanYear()) {
                ToastUtils.showToast(activity, getString(R.string.search_toast_dates_more_than_1year))
                return true
            }
        }

        return false
    }

    // endregion

    // region Events

    override fun onSearchClick() {
        // A valid form is saved to preferences and announced with onSearchStarting at once.
        // Analytics and onSearchApplied wait for the slide-out to end. An invalid form keeps the
        // dialog open with the error shown.
        val activity = activity ?: return
        val formData = searchFormData ?: run {
            ToastUtils.showToast(activity, getString(R.string.toast_error_unknown))
            return
        }

        if (!validateSearchForm()) {
            formData.saveToPreferences(activity)
            listener?.onSearchStarting(formData)
            animateSlideOut {
                logSearchStart(formData)
                listener?.onSearchApplied(formData)
            }
        }
    }

    /**
     * Logs the click and a generic start event, then exactly one type event: complex, return or
     * single. A simple search with null simpleSearchParams counts as single.
     */
    private fun logSearchStart(formData: SearchFormData) {
        Analytics.getInstance().logSelectContentButton("spe_flight_search_button_clicked")

        Analytics.getInstance().logEvent("start_flight_search")

        if (formData.isComplexSearch) {
            Analytics.getInstance().logEvent("start_flight_complex_search")
        } else {
            if (formData.simpleSearchParams?.isRoundTrip == true) {
                Analytics.getInstance().logEvent("start_flight_return_search")
            } else {
                Analytics.getInstance().logEvent("start_flight_single_search")
            }
        }
    }

    // endregion

    // region Overriden lifecycle methods

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Writes each picker's result into searchFormData according to the request code; a cancelled
     * result or one without data changes nothing. bindSearchData still runs after every code, so
     * the view always matches the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // airport picked
            20004 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.extras?.let { args ->

                        val placeData = data.getParcelableExtra<PlaceData>("extra_places_content")
                        // Missing extras default to type 302, a simple search and segment -1,
                        // which sends the place to simpleSearchParams.origin.
                        val searchType = args.getInt("extra_search_type", 302)
                        val isComplexSearch = args.getBoolean("extra_is_complex_search", false)
                        val segmentNumber = args.getInt("extra_segment_number", -1)

                        if (isComplexSearch && segmentNumber != -1) {
                            // 302: origin, otherwise destination
                            if (searchType == 302) {
                                searchFormData?.segments?.get(segmentNumber)?.origin = placeData
                            } else {
                                searchFormData?.segments?.get(segmentNumber)?.destination = placeData
                            }
                        } else {
                            if (searchType == 302) {
                                searchFormData?.simpleSearchParams?.origin = placeData
                            } else {
                                searchFormData?.simpleSearchParams?.destination = placeData
                            }
                        }
                    }
                }
            }

            // single departure date picked
            20005 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("extra_calendar_selected_date")) {
                        val calendarSelected = DateUtils.toCalendar(data.getSerializableExtra("extra_calendar_selected_date") as Date)
                        searchFormData?.simpleSearchParams?.setDepartDate(calendarSelected)
                        searchFormData?.simpleSearchParams?.clearReturnDate()
                    }
                }
            }

            // departure and return dates picked
            20006, 20007 -> {
                // Both the departure-click and return-click calendars return a range; unless both
                // ends are present, nothing changes.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("extra_calendar_selected_range_start") && data.hasExtra("extra_calendar_selected_range_end")) {
                        val calendarStart = DateUtils.toCalendar(data.getSerializableExtra("extra_calendar_selected_range_start") as Date)
                        val calendarEnd = DateUtils.toCalendar(data.getSerializableExtra("extra_calendar_selected_range_end") as Date)
                        searchFormData?.simpleSearchParams?.setDepartDate(calendarStart)
                        searchFormData?.simpleSearchParams?.setReturnDate(calendarEnd)
                    }
                }
            }

            // segment date picked
            20008 -> {
                // A null pendingDateIndex makes the result be ignored. Unlike the simple-search
                // results above, a segment date also calls markChanged(true).
                pendingDateIndex?.let { index ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (data.hasExtra("extra_calendar_selected_date")) {
                            val calendarSelected = DateUtils.toCalendar(data.getSerializableExtra("extra_calendar_selected_date") as Date)
                            searchFormData?.segments?.get(index)?.setDate(calendarSelected)
                            searchFormData?.markChanged(true)
                        }
                    }
                }
            }
        }

        bindSearchData()
    }

    // endregion

    // region Interface

    override fun getFragmentTag(): String {
        return "SearchEditSlideDownFragment"
    }

    // endregion

    // region Factory

    companion object Factory {
        /**
         * The fragment keeps the result of getCopy(formData), and changes reach the caller through
         * the listener callbacks. Both values are set as plain properties, not fragment arguments.
         */
        fun newInstance(formData: SearchFormData?, editSearchSlideDownFragmentListener: SearchFormListener): EditSearchSlideDownFragment {
            val fragment = EditSearchSlideDownFragment()
            fragment.searchFormData = getCopy(formData)
            fragment.listener = editSearchSlideDownFragmentListener
            return fragment
        }
    }

    // endregion
}
