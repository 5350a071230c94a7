/*
 * Shows an editable flight search form built from a SearchFormData and passes the user's taps to a
 * host listener. The form data comes in through setData and is then kept and changed in place. A
 * mode change rewrites its complex and round-trip flags, and a swap exchanges origin and
 * destination; both then call setupSearchData to redraw the fields. Route, date, passenger and
 * class values are written into the child views. The route row and the multi-city form report back
 * through the two interfaces this class implements. Validation errors and multi-city updates are
 * passed on to complexSearchView.
 */
package com.obnodex.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obnodex.android.R
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.DateUtils
import com.obnodex.core.Analytics
import kotlinx.android.synthetic.main.view_edit_flight_search.view.*
import ru.cyvatix.core.http.utils.CoreDateUtils

/**
 * Implementing both child listener interfaces puts this view between its children and the host, so
 * it can update the form data before passing events on.
 */
class EditFlightSearchView : FrameLayout, ComplexSearchFormView.CountListener,
    EditFlightSrcDestView.EditFlightSrcDestViewListener {

    /**
     * This is the caller's instance, changed in place by mode changes and swaps. While it is null,
     * those actions leave the data alone and redraw nothing.
     */
    private var searchFormData: SearchFormData? = null
    /**
     * Every tap is passed on through this field, so taps are dropped while it is null.
     */
    var editFlightSearchViewListener: EditFlightSearchViewListener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot true makes this view the parent of the layout, so the
        // synthetic child references below refer to its own children.
        inflater.inflate(R.layout.view_edit_flight_search, this, true)

        // search modes: 1 = one way, 2 = return, 3 = complex
        searchModes?.setSearchModeListener(object : SearchModeView.OnModeChangeListener {
            // Mode 3 sets complex and leaves isRoundTrip as it was. Mode 2 clears complex and sets
            // round trip. Any other value clears both, which gives the one-way form.
            override fun onModeChanged(searchMode: Int) {
                val isComplex = searchMode == 3
                val isReturn = searchMode == 2

                Analytics.getInstance().logSelectContentButton("spe_search_mode_clicked")
                when {
                    isComplex -> {
                        Analytics.getInstance().logEvent("show_flight_complex_search_form")
                        searchFormData?.isComplex = true
                    }
                    isReturn -> {
                        Analytics.getInstance().logEvent("show_flight_return_search_form")
                        searchFormData?.isComplex = false
                        searchFormData?.simpleSearchParams?.isRoundTrip = true
                    }
                    else -> {
                        Analytics.getInstance().logEvent("show_flight_single_search_form")
                        searchFormData?.isComplex = false
                        searchFormData?.simpleSearchParams?.isRoundTrip = false
                    }
                }
                // This redraws only the fields. It does not assign the selector's mode again.
                searchFormData?.let { setupSearchData(it) }

            }
        })

        // From and to taps are passed on, and a swap is first applied to the form data here.
        srcDest?.editFlightSrcDestViewListeners = this

        departureDate?.setOnClickListener { editFlightSearchViewListener?.onDepartureDateClick() }

        // The picker opens only for a complex or round-trip search. On a one-way form, the tap
        // instead asks the selector for mode 2 (return).
        returnDate?.setOnClickListener {
            if ((searchFormData?.isComplex == true) ||
                (searchFormData?.simpleSearchParams?.isRoundTrip == true)
            ) {
                editFlightSearchViewListener?.onReturnDateClick()
            } else {
                searchModes?.setModeSelected(2, true)
            }
        }

        passengers?.setOnClickListener { editFlightSearchViewListener?.onPassengersClick() }

        tripClass?.setOnClickListener { editFlightSearchViewListener?.onTripClassClick(it) }

        btSearch?.setOnClickListener {
            editFlightSearchViewListener?.onSearchClick()
        }
    }

    /**
     * Sets the selector's mode from the data, then fills the fields.
     */
    fun setData(searchFormData: SearchFormData) {
        this.searchFormData = searchFormData
        setupSearchMode(searchFormData)
        setupSearchData(searchFormData)
    }

    /**
     * Each field is written only when its value is present, so a null origin or date keeps
     * whatever text that view already shows.
     */
    private fun setupSearchData(searchFormData: SearchFormData) {
        val isComplex = searchFormData.isComplex
        val simpleSearchParams = searchFormData.simpleSearchParams

        setComplexFormVisible(isComplex)

        // complex
        complexSearchView?.setupData(searchFormData)
        // The listener is registered again on every redraw.
        complexSearchView?.setListener(this@EditFlightSearchView)

        simpleSearchParams?.origin?.let { origin ->
            val iataCode = origin.iata
            val cityName = origin.cityName
            // The code comes first, then the city with its first letter upper-cased; for example,
            // "CDG" and "paris" give "CDG - Paris".
            val airportFormattedText = "$iataCode - ${cityName.capitalize()}"
            srcDest?.setFromValue(airportFormattedText)
        }

        simpleSearchParams?.destination?.let { destination ->
            val iataCode = destination.iata
            val cityName = destination.cityName
            val airportFormattedText = "$iataCode - ${cityName.capitalize()}"
            srcDest?.setToValue(airportFormattedText)
        }

        // Stored dates use the yyyy-MM-dd pattern and are shown as an abbreviated weekday, the day
        // and an abbreviated month.
        simpleSearchParams?.departureDate?.let { departureDate ->
            val dateFormatted = DateUtils.format(
                CoreDateUtils.parseDateString(departureDate, "yyyy-MM-dd"),
                "EEE, dd MMM")
            this.departureDate?.setValue(dateFormatted)
        }

        simpleSearchParams?.returnDate?.let { returnDate ->
            val date = DateUtils.format(
                CoreDateUtils.parseDateString(returnDate, "yyyy-MM-dd"),
                "EEE, dd MMM")
            this.returnDate?.setValue(date)
        }

        // The return field is greyed out whenever there are no simple params or the trip is not
        // round trip, and this does not depend on the complex flag.
        returnDate?.setGrayedOut(simpleSearchParams == null || !simpleSearchParams.isRoundTrip)

        // A missing count is treated as zero.
        searchFormData.passengers?.let { travelerCount ->
            val adultsCount = travelerCount.adults ?: 0
            val childrenCount = travelerCount.children ?: 0
            val infantsCount = travelerCount.infants ?: 0

            val passengerList = mutableListOf<String>()

            // For example, 2 adults, 0 children and 1 infant give two localized strings; the
            // children entry is skipped.
            if (adultsCount + childrenCount + infantsCount > 0) {
                if (adultsCount > 0) {
                    val adults = String.format(
                        resources.getString(R.string.adult_count),
                        adultsCount.toString())
                    passengerList.add(adults)
                }
                if (childrenCount > 0) {
                    val children = String.format(
                        resources.getString(R.string.children_count),
                        childrenCount.toString())
                    passengerList.add(children)
                }
                if (infantsCount > 0) {
                    val infants = String.format(
                        resources.getString(R.string.infant_count),
                        infantsCount.toString())
                    passengerList.add(infants)
                }
            }

            // joinToString separates the parts with ", ". When every count is zero the list stays
            // empty, so the field is set to an empty string.
            passengers?.setValue(passengerList.joinToString())
        }

        tripClass?.setValue(searchFormData.getTripClassName(context))
    }

    /**
     * Exactly one of the two panels is visible. GONE also takes the hidden panel out of the
     * layout.
     */
    private fun setComplexFormVisible(complexFormVisible: Boolean) {
        if (complexFormVisible) {
            simpleSearchView?.let { it.visibility = View.GONE }
            complexSearchView?.let { it.visibility = View.VISIBLE }
        } else {
            complexSearchView?.let { it.visibility = View.GONE }
            simpleSearchView?.let { it.visibility = View.VISIBLE }
        }
    }

    /**
     * Complex maps to mode 3, otherwise round trip maps to 2, and anything else maps to 1,
     * matching the mapping read in the mode listener.
     */
    private fun setupSearchMode(searchFormData: SearchFormData) {
        if (searchFormData.isComplex) {
            searchModes?.let { it.mode = 3 }
        } else {
            if (searchFormData.simpleSearchParams.isRoundTrip) {
                searchModes?.let { it.mode = 2 }
            } else {
                searchModes?.let { it.mode = 1 }
            }
        }
    }

    override fun onFromClick() {
        editFlightSearchViewListener?.onFromClick()
    }

    override fun onToClick() {
        editFlightSearchViewListener?.onToClick()
    }

    /**
     * Origin and destination are exchanged inside the shared form data. The form is redrawn before
     * the host is told, so the host sees the swapped values. Nothing happens before setData has
     * been called.
     */
    override fun onSwapClick() {
        searchFormData?.let { searchFormData ->
            val from = searchFormData.simpleSearchParams?.origin
            val to = searchFormData.simpleSearchParams?.destination

            searchFormData.simpleSearchParams?.setOrigin(to)
            searchFormData.simpleSearchParams?.setDestination(from)

            setupSearchData(searchFormData)
            editFlightSearchViewListener?.onSwapClick()
        }
    }

    /**
     * The third count is passed on as adults, the first as children and the second as infants.
     */
    override fun onThirdParamChanged(value: Int) {
        editFlightSearchViewListener?.onAdultsChanged(value)
    }

    override fun onFirstParamChanged(value: Int) {
        editFlightSearchViewListener?.onChildrenChanged(value)
    }

    override fun onSecondParamChanged(value: Int) {
        editFlightSearchViewListener?.onInfantsChanged(value)
    }

    /**
     * The validation errors are shown by the multi-city form, on the leg at fault.
     */
    fun showEmptyDestinationError(isComplex: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.showDestinationError(isComplex, searchFormData)
    }

    fun showEqualDestinationsError(isComplex: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.showEqualDestinationsError(isComplex, searchFormData)
    }

    fun showEmptyDepartDateError(isComplex: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.showDepartDateError(isComplex, searchFormData)
    }

    fun showWrongDepartDateError(isComplex: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.showWrongDepartDateError(isComplex, searchFormData)
    }

    /**
     * The multi-city updates map to its options as follows: form to first, dates to second,
     * passengers to third, trip class to fourth.
     */
    fun updateComplexForm(isComplex: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.applyFirstOption(isComplex, searchFormData)
    }

    fun updateComplexPassengers(isComplexPassengers: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.applyThirdOption(isComplexPassengers, searchFormData)
    }

    fun updateComplexDates(isComplexPassengers: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.applySecondOption(isComplexPassengers, searchFormData)
    }

    fun updateComplexTripClass(isComplexPassengers: Boolean, searchFormData: SearchFormData) {
        complexSearchView?.applyFourthOption(isComplexPassengers, searchFormData)
    }

    /**
     * This extends the route-row interface, so the host also receives from, to and swap events
     * through this view.
     */
    interface EditFlightSearchViewListener : EditFlightSrcDestView.EditFlightSrcDestViewListener {
        fun onSearchClick()

        fun onDepartureDateClick()

        fun onReturnDateClick()

        fun onPassengersClick()

        fun onTripClassClick(view: View)

        fun onAdultsChanged(value: Int)

        fun onChildrenChanged(value: Int)

        fun onInfantsChanged(value: Int)
    }
}
