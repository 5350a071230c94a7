/*
 * Holds the hotel search form (check-in and check-out dates, location and rooms) as LiveData that
 * the screen observes and edits. restoreSearch must run first: it fills every field from the saved
 * JSON history or from defaults. Changes to the rooms feed a mapped summary text. The screen is
 * expected to call validateSearch before buildSearchUrl. buildSearchUrl saves the current search
 * back to preferences and then turns the four values into a partner search URL, so all four must
 * be set by then.
 */
package com.obnodex.android.hotelbooking.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.gson.Gson
import com.obnodex.android.App
import com.obnodex.android.R
import com.obnodex.android.hotelbooking.model.pojo.HotelBookingHistory
import com.obnodex.android.hotelbooking.model.pojo.Location
import com.obnodex.android.hotelbooking.model.pojo.Person
import com.obnodex.android.hotelbooking.model.pojo.Room
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.CurrencyUtils
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.DurationFormatter
import com.obnodex.core.AppPreferences
import com.obnodex.core.ToastUtils
import okhttp3.HttpUrl
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BookingSearchViewModel(application: Application) : AndroidViewModel(application) {

    val checkInDate = MutableLiveData<Date>()
    val checkOutDate = MutableLiveData<Date>()
    val selectedLocation = MutableLiveData<Location>()
    val selectedRoomsFor = MutableLiveData<ArrayList<Room>>()

    /**
     * Recomputed from selectedRoomsFor on each change, so the summary text never has to be set by
     * hand.
     */
    var selectedRoomsText: LiveData<String> = Transformations.map(selectedRoomsFor) { describeRooms(it) }
        private set

    fun restoreSearch() {
        val history = AppPreferences.getHotelSearchHistory()

        // A null or empty saved string takes the default path: today and tomorrow as dates, plus
        // one default room.
        if (history?.isNotEmpty() == true) {
            parseHistory(history)
        } else {
            setDefaultDates()
            setDefaultRoom()
        }
    }

    private fun parseHistory(string: String) {
        val json = Gson()
        val searchHistory = json.fromJson(string, HotelBookingHistory::class.java)

        selectedRoomsFor.value = searchHistory.roomsFor
        selectedLocation.value = searchHistory.location
        // Check-out is set before setCheckIn because setCheckIn reads checkOutDate to decide
        // whether check-out must move forward.
        checkOutDate.value = Date(searchHistory.checkOutDate)
        setCheckIn(searchHistory.getCheckInDateInBound())
    }

    private fun setDefaultDates() {
        val dateTime = Calendar.getInstance()
        checkInDate.value = dateTime.getTime()
        // Adding to Calendar.DATE rolls over month and year ends, so check-out is always the next
        // calendar day.
        dateTime.add(Calendar.DATE, 1)
        checkOutDate.value = dateTime.getTime()
    }

    fun setLocation(location: Location?) {
        selectedLocation.setValue(location)
    }

    fun setRooms(rooms: ArrayList<Room>?) {
        selectedRoomsFor.setValue(rooms)
    }

    fun describeRooms(rooms: ArrayList<Room>): String {
        val description = ArrayList<String>()

        val numRooms = rooms.size
        // numRooms is passed twice: once to pick the plural form and once as the format argument.
        description.add(getApplication<App>().getResources().getQuantityString(R.plurals.rooms, numRooms, numRooms))

        var numAdults = 0
        var numChildren = 0
        for (room in rooms) {
            numAdults += room.adultCount
            numChildren += room.children.size
        }
        description.add(getApplication<App>().getResources().getQuantityString(R.plurals.adult, numAdults, numAdults))

        // The children part is left out when there are none. Two rooms with 2 and 1 adults and one
        // child give three parts, which are joined with ", ".
        if (numChildren > 0) {
            description.add(getApplication<App>().getResources().getQuantityString(R.plurals.child, numChildren, numChildren))
        }

        return TextUtils.join(", ", description)
    }

    private fun setDefaultRoom() {
        // A one-room list, so describeRooms and buildSearchUrl have a room to read before the user
        // picks any.
        selectedRoomsFor.value = arrayListOf(Room(2, arrayListOf()))
    }

    fun buildSearchUrl(): String? {
        // saveHistory dereferences all four values with !!, so a search without a location, dates
        // or rooms fails here, before any URL is built.
        saveHistory()
        val urlBuilder = HttpUrl.get(AppRemoteConfig.getHotelPartnerBaseUrl()).newBuilder()
                .addPathSegments("Hotels/Search")

        urlBuilder.addQueryParameter("a_aid", "YOUR_AFFILIATE_ID")
        urlBuilder.addQueryParameter("brandid", "YOUR_BRAND_ID")
        urlBuilder.addQueryParameter("label", "sample_app")
        urlBuilder.addQueryParameter("mobile", "1")
        urlBuilder.addQueryParameter("languageCode", DurationFormatter.getLanguageCode(true))
        urlBuilder.addQueryParameter("currencyCode", CurrencyUtils.getSavedCurrencyCode(getApplication<Application>()))
        // A non-empty k wins. Otherwise an around-me location is sent as "latlon:lat,lng". If
        // neither applies, no destination parameter is added.
        if ((selectedLocation.value?.k?.length ?: 0) > 0) {
            urlBuilder.addQueryParameter("destination", selectedLocation.value!!.k)
        } else if (selectedLocation.value != null && selectedLocation.value!!.isAroundMe) {
            val lat = selectedLocation.value?.lat
            val lng = selectedLocation.value?.lng

            urlBuilder.addQueryParameter("destination", "latlon:" + lat!! + "," + lng!!)
        }

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, giving a four-digit
        // year and two-digit month and day.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        urlBuilder.addQueryParameter("checkin", dateFormat.format(checkInDate.value))
        urlBuilder.addQueryParameter("checkout", dateFormat.format(checkOutDate.value))

        // Per-room parameters are numbered from 1. For one room with 2 adults and children aged 4
        // and 7, this adds Rooms=1, adults_1=2 and childAges_1=4,7.
        urlBuilder.addQueryParameter("Rooms", selectedRoomsFor.value?.size.toString())
        var roomNum = 0
        for (room in selectedRoomsFor.value!!) {
            roomNum++
            urlBuilder.addQueryParameter(String.format("adults_%d", roomNum), room.adultCount.toString())
            if (room.children.size > 0) {
                val ages = joinChildAges(room.children)
                urlBuilder.addQueryParameter(String.format("childAges_%d", roomNum), ages)
            }
        }

        val uri = urlBuilder.build().uri()
        return uri.toString()
    }

    private fun saveHistory() {
        val hotelBookingHistory = HotelBookingHistory(checkInDate.value!!,
                checkOutDate.value!!,
                selectedRoomsFor.value!!,
                selectedLocation.value!!)
        val json = Gson().toJson(hotelBookingHistory)
        AppPreferences.setHotelSearchHistory(json)
    }

    /**
     * Produces comma-separated ages with no spaces. The separator is only written once one age is
     * present, and an empty list gives an empty string.
     */
    private fun joinChildAges(children: ArrayList<Person>): String {
        val joined = StringBuilder()

        for (person in children) {
            if (joined.length > 0) {
                joined.append(",")
            }
            joined.append(person.age)
        }

        return joined.toString()
    }

    /**
     * Stops at the first failing check, shows a toast and returns false. The checks run in this
     * order: no location, then an empty name with both coordinates at zero, then check-out before
     * check-in. Equal timestamps pass.
     */
    fun validateSearch(): Boolean {
        val location = selectedLocation.value
        if (location == null) {
            ToastUtils.showToast(getApplication(), "Please select a place")
            return false
        }

        if (location.n?.isEmpty() == true
                && (location.lat!! == 0.0 && location.lng!! == 0.0)) {
            ToastUtils.showToast(getApplication(), "Please select a place")
            return false
        }

        if (checkOutDate.value!!.time < checkInDate.value!!.time) {
            ToastUtils.showToast(getApplication(), "Checkout date should be greater than Check-in date")
            return false
        }

        return true
    }

    /**
     * Compares only day starts, so a check-in on the same day as check-out leaves check-out
     * unchanged. If check-in falls on a later day, check-out becomes check-in plus one day. The
     * day is added to the caller's Calendar object, after checkInDate has already taken its time.
     */
    fun setCheckIn(checkIn: Calendar) {
        checkInDate.value = checkIn.time

        var currentCheckOut = Calendar.getInstance()
        currentCheckOut.time = checkOutDate.value

        val checkInCal = DateUtils.startOfDay(checkIn.time)
        val checkOutCal = DateUtils.startOfDay(currentCheckOut.time)


        if (checkInCal.after(checkOutCal)) {
            checkIn.add(Calendar.DATE, 1)
            checkOutDate.value = checkIn.time
        }
    }
}
