/*
 * Binds the hotel search form to BookingSearchViewModel, which holds all form state. Observers
 * copy the view model's location, dates and rooms text into the form views. Each form button opens
 * a picker screen for a result, and onActivityResult routes each result by its request code back
 * into the view model. The view model's LiveData then redraws the form, so the views never write
 * state themselves. On first creation the saved search is restored before observers and click
 * handlers are attached.
 */
package com.obnodex.android.hotelbooking.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obnodex.android.R
import com.obnodex.android.calendar.view.CalendarActivity
import com.obnodex.android.fragments.BaseFragment
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.hotelbooking.model.pojo.Room
import com.obnodex.android.hotelbooking.viewmodel.BookingSearchViewModel
import com.obnodex.android.ui.view.SearchFormDateButton
import com.obnodex.core.Analytics
import java.util.Calendar
import java.util.Date

/**
 * The Hotels tab: destination, check-in and check-out dates, rooms and guests. Search hands the
 * partner's search URL to HotelBookingWebActivity.
 */
class HotelBookingSearchFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so the same instance and its form values survive recreation of the
     * view; lazy delays the lookup until first use in onActivityCreated, when the fragment is
     * attached.
     */
    private val viewModel: BookingSearchViewModel by lazy {
        ViewModelProviders.of(this).get(BookingSearchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hotel_booking_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The saved search is read once per view model; a recreated view keeps the values the
        // user already changed.
        if (viewModel.checkInDate.value == null) {
            viewModel.restoreSearch()
        }
        observeData()
        setupClicks()
    }

    private fun observeData() {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack a second set; a null location passes null to setData.
        viewModel.selectedLocation.observe(viewLifecycleOwner, Observer { location ->
            view?.findViewById<RoomsFor?>(R.id.vDestination)?.setData(describeLocation(location))
        })
        // A null date is skipped, so the button keeps the last date it showed.
        viewModel.checkInDate.observe(viewLifecycleOwner, Observer { date ->
            date?.let { view?.findViewById<SearchFormDateButton?>(R.id.vCheckIn)?.setFromDate(it) }
        })
        viewModel.checkOutDate.observe(viewLifecycleOwner, Observer { date ->
            date?.let { view?.findViewById<SearchFormDateButton?>(R.id.vCheckOut)?.setFromDate(it) }
        })
        viewModel.selectedRoomsText.observe(viewLifecycleOwner, Observer { text ->
            view?.findViewById<RoomsFor?>(R.id.vRoomsFor)?.setData(text)
        })
    }

    /**
     * A place found near the device has no name, so it is shown as "near me".
     */
    private fun describeLocation(location: Location?): String? {
        if (location == null) {
            return null
        }
        return if (location.isAroundMe) getString(R.string.near_me) else location.n
    }

    private fun setupClicks() {
        view?.findViewById<View?>(R.id.vDestination)?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("hotel_destination")
            // The chosen place comes back in onActivityResult under REQUEST_LOCATION.
            startActivityForResult(Intent(activity, SearchLocationActivity::class.java), REQUEST_LOCATION)
        }
        view?.findViewById<View?>(R.id.vCheckIn)?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("hotel_check_in")
            // The minimum is today, so the calendar offers no past check-in date.
            openCalendar(viewModel.checkInDate.value, today(), R.string.check_in, REQUEST_CHECK_IN)
        }
        view?.findViewById<View?>(R.id.vCheckOut)?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("hotel_check_out")
            // Check-out can be no earlier than the day after check-in.
            val minDate = today()
            // Example: with check-in on 10 May the minimum becomes 11 May; with no check-in it is
            // tomorrow.
            viewModel.checkInDate.value?.let { minDate.time = it }
            minDate.add(Calendar.DATE, 1)
            openCalendar(viewModel.checkOutDate.value, minDate, R.string.check_out, REQUEST_CHECK_OUT)
        }
        view?.findViewById<View?>(R.id.vRoomsFor)?.setOnClickListener {
            Analytics.getInstance().logSelectContentButton("hotel_rooms_for")
            val intent = Intent(activity, SelectRoomsForActivity::class.java)
            // The extra needs an ArrayList, so the current rooms are copied into one, or an empty
            // one is sent when none are set.
            intent.putParcelableArrayListExtra("RoomsData", ArrayList(viewModel.selectedRoomsFor.value ?: ArrayList<Room>()))
            startActivityForResult(intent, REQUEST_ROOMS)
        }
        view?.findViewById<View?>(R.id.btSearchHotels)?.setOnClickListener { startSearch() }
    }

    /**
     * Returns a new Calendar on each call, so callers can add days to it without affecting each
     * other; it keeps the current time of day rather than midnight.
     */
    private fun today(): Calendar {
        val today = Calendar.getInstance()
        today.time = Date()
        return today
    }

    /**
     * Single-date calendar between minDate and one year from today. A selected date before
     * minDate is replaced by minDate.
     */
    private fun openCalendar(selected: Date?, minDate: Calendar, titleRes: Int, requestCode: Int) {
        val maxDate = today()
        maxDate.add(Calendar.YEAR, 1)
        val selectedDate = Calendar.getInstance()
        // Example: check-out stored as 10 May and check-in moved to 12 May gives minDate 13 May,
        // so the calendar opens on 13 May.
        selectedDate.time = if (selected != null && selected.after(minDate.time)) selected else minDate.time
        val extras = CalendarActivity.createBundle(selectedDate, null, minDate, maxDate, 0)
        CalendarActivity.putTitle(extras, titleRes)
        val intent = Intent(activity, CalendarActivity::class.java)
        intent.putExtras(extras)
        startActivityForResult(intent, requestCode)
    }

    private fun startSearch() {
        // When validation fails, nothing is logged and no screen opens.
        if (!viewModel.validateSearch()) {
            return
        }
        Analytics.getInstance().logSelectContentButton("hotel_search")
        val intent = Intent(activity, HotelBookingWebActivity::class.java)
        // The URL is built from the view model's state at the moment of the click.
        intent.putExtra(HotelBookingWebActivity.HOTEL_SEARCH_URL, viewModel.buildSearchUrl())
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen or a result without its extra leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // Results with any other request code are ignored.
        when (requestCode) {
            REQUEST_LOCATION -> data.getParcelableExtra<Location>(Location.TAG)?.let { viewModel.setLocation(it) }
            REQUEST_ROOMS -> data.getParcelableArrayListExtra<Room>("RoomsData")?.let { viewModel.setRooms(it) }
            // Check-in is turned into a Calendar and goes through setCheckIn, while check-out is
            // written straight to its LiveData, so only its observer reacts.
            REQUEST_CHECK_IN -> (data.getSerializableExtra("extra_calendar_selected_date") as Date?)?.let {
                val checkIn = Calendar.getInstance()
                checkIn.time = it
                viewModel.setCheckIn(checkIn)
            }
            REQUEST_CHECK_OUT -> (data.getSerializableExtra("extra_calendar_selected_date") as Date?)?.let {
                viewModel.checkOutDate.value = it
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the form, including coming back from the picker screens, so the
        // event is logged each time.
        Analytics.getInstance().logEvent("show_hotel_search_form")
        Analytics.getInstance().setCurrentScreen(activity, "hotel_search_form", javaClass.simpleName)
    }

    companion object {
        /**
         * The codes are distinct so onActivityResult can tell the four picker results apart.
         */
        private const val REQUEST_LOCATION = 31
        private const val REQUEST_ROOMS = 32
        private const val REQUEST_CHECK_IN = 33
        private const val REQUEST_CHECK_OUT = 34
    }
}
