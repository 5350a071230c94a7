/*
 * Turns an incoming link Uri into calls on a DeepLinkListener, and builds a flight-results link
 * from a SearchFormData. parseDeepLink picks a handler from the path. A link with no path segments
 * is a query-string search. A "flight-results" segment means a route packed into the last segment.
 * "nomad", "offers" or "hotels" open simple screens. Both search paths reduce their input to
 * origins, destinations and yyyyMMdd dates. dispatchSingleSegment or dispatchMultiSegments then
 * fill a new SearchFormData with passengers and cabin class and call the listener.
 * buildDeepLinkUri writes the same route form that handleFlightResults reads back.
 */
package com.obnodex.android.deeplink.model

import android.content.Context
import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.obnodex.android.region.model.Country
import com.obnodex.android.ui.search.ComplexSearchSegment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.utils.DateUtils
import com.obnodex.android.utils.DelayFormatter
import com.obnodex.android.utils.Utils
import com.obnodex.android.progressivesearch.model.pojo.Passengers
import ru.cyvatix.core.search_airports.`object`.PlaceData

object DeepLinkParser {

    /**
     * Returns true so parseDeepLink counts the link as handled and skips onUnhandled; handleHotels
     * below works the same way.
     */
    private fun handleNomad(listener: DeepLinkParser.DeepLinkListener): Boolean {
        listener.onNomad()
        return true
    }

    private fun handleHotels(listener: DeepLinkParser.DeepLinkListener): Boolean {
        listener.onHotels()
        return true
    }

    private fun handleOffers(uri: Uri, listener: DeepLinkParser.DeepLinkListener): Boolean {
        // Offers are accepted only when they are enabled for the current country and the first
        // path segment equals that country's currency code, ignoring case. Otherwise the method
        // returns false and the caller falls back to onUnhandled.
        if (Utils.isOfferEnabledForCountry() &&
            Country.getCurrentCountry().currency.code.equals(uri.pathSegments[0], ignoreCase = true)
        ) {
            // Two segments open the offer list. Four segments pass the third segment, parsed by
            // DelayFormatter.Parser.parse, as onOffer's offerId. Any other count is
            // unhandled.
            if (uri.pathSegments?.size == 2) {
                listener.onOffers()
                return true
            }
            if (uri.pathSegments?.size == 4) {
                listener.onOffer(DelayFormatter.Parser.parse(uri.pathSegments[2]))
                return true
            }
        }
        return false
    }

    /**
     * Always returns true, so any path-less link opens some search. A missing or unknown trip type
     * gets a default SearchFormData.
     */
    private fun handleSearchQuery(
        context: Context, uri: Uri,
        listener: DeepLinkParser.DeepLinkListener
    ): Boolean {
        val tripType = getTripType(uri)

        if (tripType == "one-way" || tripType == "round-trip") {
            val sources = uri.getQueryParameter("source")
            val destinations = uri.getQueryParameter("destination")
            // Index 0 of the comma list is the departure date and index 1 is the return date. With
            // a single date, getOrNull(1) gives null and no return date is set.
            val dates = uri.getQueryParameter("date")?.split(",")

            // Only an explicit or inferred "round-trip" sets the round-trip flag. isFlightSearch
            // is false for every query-string search.
            dispatchSingleSegment(context, uri, dates?.getOrNull(1), dates?.getOrNull(0), listener,
                sources, destinations, tripType == "round-trip", false)
        } else if (tripType == "multi-city") {
            // The three lists are read in parallel by index, one index per leg, and may differ in
            // length.
            val sources = uri.getQueryParameter("source")?.split(",")
            val dates = uri.getQueryParameter("date")?.split(",")
            val destinations = uri.getQueryParameter("destination")?.split(",")

            dispatchMultiSegments(context, uri, sources, destinations, dates, listener, false)
        } else {
            // Also reached when getTripType returns null, meaning the query holds none of the
            // recognised parameter names.
            listener.onSearch(SearchFormData(context), false)
        }

        return true
    }

    // Uses the explicit trip_type when given, otherwise infers it from the dates and places
    private fun getTripType(uri: Uri): String? {
        uri.queryParameterNames?.run {
            when {
                // Order matters. An explicit trip_type wins over inference. The two-date
                // round-trip test runs before the comma test, because the comma in "date=d1,d2"
                // would otherwise make source=X&destination=Y&date=d1,d2 look multi-city. By
                // contrast, source=X,Z falls through to multi-city.
                !containsKnownParams(this) -> return null
                contains("trip_type") -> return uri.getQueryParameter("trip_type")
                hasValidDates(uri) -> return "round-trip"
                hasCommaSeparatedParams(uri) -> return "multi-city"
                else -> return "one-way"
            }
        }
        return null
    }

    /**
     * True only for exactly two comma-separated dates, with source and destination each absent or
     * single after trimming. The date text itself is not checked here.
     */
    private fun hasValidDates(uri: Uri): Boolean {
        val datesStr = uri.getQueryParameter("date")
        datesStr?.split(",")?.let { dates ->
            if (dates.size != 2) return false

            val sources = uri.getQueryParameter("source")?.split(",")?.map { it.trim() }
            val destinations = uri.getQueryParameter("destination")?.split(",")?.map { it.trim() }

            val sourcesIsValidSize = sources == null || sources.size == 1
            val destinationsIsValidSize = destinations == null || destinations.size == 1

            return sourcesIsValidSize && destinationsIsValidSize
        }

        return false
    }

    private fun containsKnownParams(queryParams: Iterable<String>): Boolean {
        // One recognised name is enough. Names are compared exactly and case-sensitively.
        return queryParams.any {
            it == "source" || it == "destination" || it == "adults" || it == "children" ||
                    it == "infants" || it == "cabin_class" || it == "date" || it == "trip_type"
        }
    }

    private fun hasCommaSeparatedParams(uri: Uri): Boolean {
        val paramsToCheck = listOf<String>("source", "destination", "date")

        // A missing parameter counts as having no comma.
        return paramsToCheck.any { param -> uri.getQueryParameter(param)?.contains(",") ?: false }
    }

    // Last path segment is ORIGIN-DATE-DESTINATION[-RETURN_DATE],
    // or several ORIGIN-DATE-DESTINATION groups for a multi-city search
    private fun handleFlightResults(
        context: Context, uri: Uri,
        listener: DeepLinkParser.DeepLinkListener
    ): Boolean {
        val lastPathSegment = uri.lastPathSegment
        if (lastPathSegment != null) {
            val segments = lastPathSegment.split("-")
            // Three parts form a one-way route and a fourth part adds the return date. For
            // example, A-d1-B is one-way and A-d1-B-d2 is a round trip.
            if (segments.size == 3 || segments.size == 4) {
                val source = segments[0]
                val dateDepart = segments[1]
                val destination = segments[2]
                val dateReturn = if (segments.size == 4) segments[3] else null

                dispatchSingleSegment(
                    context, uri, dateReturn, dateDepart, listener,
                    source, destination, dateReturn != null, true
                )
                return true
            } else if (segments.size % 3 == 0) {
                val segmentsCount = segments.size / 3
                val sources = ArrayList<String>(segmentsCount)
                val dates = ArrayList<String>(segmentsCount)
                val destinations = ArrayList<String>(segmentsCount)

                // Reading i+1 and i+2 stays in bounds because the part count is a multiple of
                // three.
                for (i in segments.indices step 3) {
                    sources.add(segments[i])
                    dates.add(segments[i + 1])
                    destinations.add(segments[i + 2])
                }

                dispatchMultiSegments(context, uri, sources, destinations, dates, listener, isFlightSearch = true)
                return true
            }
        }
        return false
    }

    /**
     * Builds one ComplexSearchSegment per index up to the longest of the three lists. A shorter
     * list leaves that leg's field null. For example, sources [A,B] with destinations [C] and no
     * dates give A→C and B→(none), both without dates.
     */
    private fun dispatchMultiSegments(
        context: Context, uri: Uri, sources: List<String>?, destinations: List<String>?,
        dates: List<String>?, listener: DeepLinkParser.DeepLinkListener,
        isFlightSearch: Boolean
    ) {
        val adults = uri.getQueryParameter("adults")
        val children = uri.getQueryParameter("children")
        val infants = uri.getQueryParameter("infants")
        val cabinClassValue = uri.getQueryParameter("cabin_class")
        // Collects every origin and destination code across all legs; repeated codes collapse into
        // one entry.
        val changedPlaceIatas = HashSet<String>()
        val changedSegments = ArrayList<ComplexSearchSegment>()

        val complexSeparatedCount =
            Math.max(sources?.count() ?: 0, Math.max(destinations?.count() ?: 0, dates?.count() ?: 0))

        (0 until complexSeparatedCount).forEach {
            var origin: String? = null
            val dateDeparture: String?
            var destination: String? = null

            if (sources != null && it < sources.size) {
                origin = sources[it]
                changedPlaceIatas.add(origin)
            }

            if (destinations != null && it < destinations.size) {
                destination = destinations[it]
                changedPlaceIatas.add(destination)
            }

            dateDeparture = if (dates != null && it < dates.size) {
                // formatDate yields null for a date it cannot reformat, so such a leg simply has
                // no date.
                formatDate(dates[it])
            } else null

            val segment = buildSegment(dateDeparture, origin, destination)
            changedSegments.add(segment)
        }

        val searchFormData = SearchFormData(context)
        applyPassengerCounts(searchFormData, adults, children, infants)
        applyCabinClass(cabinClassValue, searchFormData)

        searchFormData.setMultiCity(true)

        // With no place codes at all, the segments are stored, marked complex and prepared here.
        // Otherwise the listener receives the codes and segments, while searchFormData has neither
        // the segments nor a prepare call.
        if (changedPlaceIatas.size == 0) {
            searchFormData.setComplexSearchSegments(changedSegments)
            searchFormData.setIsComplexSearch(true)
            searchFormData.prepare(context)

            listener.onSearch(searchFormData, isFlightSearch)
        } else {
            listener.onComplexSearch(changedPlaceIatas, changedSegments, searchFormData, isFlightSearch)
        }
    }

    private fun dispatchSingleSegment(
        context: Context, uri: Uri, dateReturnStr: String?, dateDepartStr: String?,
        listener: DeepLinkParser.DeepLinkListener, origin: String?, destination: String?,
        roundTrip: Boolean, isFlightSearch: Boolean
    ) {
        val adults = uri.getQueryParameter("adults")
        val children = uri.getQueryParameter("children")
        val infants = uri.getQueryParameter("infants")
        val cabinClassValue = uri.getQueryParameter("cabin_class")
        val searchFormData = SearchFormData(context)
        // Because getSimpleSearchParams is used with ?., a null result silently skips the
        // round-trip and date assignments.
        searchFormData.getSimpleSearchParams()?.isRoundTrip = roundTrip
        if (dateDepartStr != null) {
            searchFormData.getSimpleSearchParams()?.departDate = formatDate(dateDepartStr)
        }

        if (dateReturnStr != null) {
            searchFormData.getSimpleSearchParams()?.returnDate = formatDate(dateReturnStr)
        }

        applyPassengerCounts(searchFormData, adults, children, infants)
        applyCabinClass(cabinClassValue, searchFormData)
        searchFormData.setMultiCity(false)

        // prepare runs only on the branch without places. onSearchWithDates gets the form
        // unprepared, along with the raw origin and destination codes.
        if (origin == null && destination == null) {
            searchFormData.prepare(context)
            listener.onSearch(searchFormData, isFlightSearch)
        } else {
            listener.onSearchWithDates(searchFormData, origin, destination, isFlightSearch)
        }
    }

    private fun applyCabinClass(cabinClassValue: String?, searchFormData: SearchFormData) {
        if (cabinClassValue != null) {
            // Only the four listed codes are applied. Any other value, or no value, leaves the
            // form's cabin class as constructed.
            when (cabinClassValue) {
                "Y", "C", "W", "F" -> searchFormData.setCabinClass(cabinClassValue)
            }
        }
    }

    private fun applyPassengerCounts(
        searchFormData: SearchFormData, adults: String?, children: String?,
        infants: String?
    ) {
        // Missing counts default to 1 adult, 0 children and 0 infants. refreshPassengers runs once
        // after all three are assigned.
        searchFormData.getPassengers()?.adults = adults?.let { DelayFormatter.Parser.parse(it) } ?: 1
        searchFormData.getPassengers()?.children =
                children?.let { DelayFormatter.Parser.parse(it) } ?: 0
        searchFormData.getPassengers()?.infants =
                infants?.let { DelayFormatter.Parser.parse(it) } ?: 0

        searchFormData.refreshPassengers()
    }

    private fun formatDate(dateStr: String?): String? {
        // Converts a yyyyMMdd link date to the yyyy-MM-dd form the search form stores. A null or
        // empty result becomes null.
        val result = DateUtils.reformat(dateStr, "yyyyMMdd", "yyyy-MM-dd")
        return if (result != null && result.isNotEmpty()) result else null
    }

    /**
     * A side is given a PlaceData carrying only its IATA code. A null origin or destination leaves
     * that side of the segment unset.
     */
    private fun buildSegment(dateDeparture: String?, origin: String?, destination: String?): ComplexSearchSegment {
        val segment = ComplexSearchSegment()
        segment.stringDate = dateDeparture

        if (origin != null) {
            segment.origin = PlaceData().apply { iata = origin }
        }

        if (destination != null) {
            segment.destination = PlaceData().apply { iata = destination }
        }

        return segment
    }

    fun parseDeepLink(context: Context, uri: Uri?, listener: DeepLinkParser.DeepLinkListener) {
        var handled = false

        try {
            // Branches are tried in order, and each keyword may sit anywhere in the path. So a
            // path containing both "flight-results" and "offers" goes to flight results. A null
            // uri reaches else.
            handled = when {
                uri?.pathSegments != null && uri.pathSegments.size == 0 -> handleSearchQuery(context, uri, listener)
                uri?.pathSegments != null && uri.pathSegments.contains("flight-results") -> handleFlightResults(
                    context, uri, listener
                )
                uri?.pathSegments != null && uri.pathSegments.contains("nomad") -> handleNomad(listener)
                uri?.pathSegments != null && uri.pathSegments.contains("offers") -> handleOffers(uri, listener)
                uri?.pathSegments != null && uri.pathSegments.contains("hotels") -> handleHotels(listener)
                else -> false
            }
        } catch (t: Throwable) {
            // A thrown exception leaves handled false, so onUnhandled still fires, even if a
            // listener callback already ran before the throw.
            Crashlytics.logException(t)
        }

        if (!handled) listener.onUnhandled()
    }

    interface DeepLinkListener {
        fun onSearchWithDates(
            searchFormData: SearchFormData, origin: String?,
            destination: String?, isFlightSearch: Boolean
        )

        fun onSearch(searchFormData: SearchFormData, isFlightSearch: Boolean)

        /**
         * reallyChangedPlaceIatas holds the raw codes read from the link. The segments carry
         * PlaceData with only those codes set.
         */
        fun onComplexSearch(
            reallyChangedPlaceIatas: HashSet<String>,
            reallyChangedSegments: ArrayList<ComplexSearchSegment>,
            searchFormData: SearchFormData,
            isFlightSearch: Boolean
        )

        fun onUnhandled()

        fun onOffer(offerId: Int)

        fun onNomad()

        fun onOffers()

        fun onHotels()
    }

    /**
     * Only the scheme and authority of the base URL are kept; its path and query are dropped.
     */
    fun buildDeepLinkUri(deepLinkBaseUrl: String, searchFormData: SearchFormData): Uri {
        val deepLinkBaseUri = Uri.parse(deepLinkBaseUrl)

        val uriBuilder = Uri.Builder()
            .scheme(deepLinkBaseUri.scheme)
            .authority(deepLinkBaseUri.authority)
            .appendPath("flight-results")

        val routeStringBuilder = StringBuilder()

        if (searchFormData.isComplexSearch) {
            for (complexSearchSegment in searchFormData.complexSearchSegments ?: emptyList<ComplexSearchSegment>()) {
                // Legs are joined with "-" into one segment, giving the multiple-of-three layout
                // handleFlightResults splits apart.
                if (routeStringBuilder.isNotEmpty()) routeStringBuilder.append("-")

                appendSegment(
                    routeStringBuilder,
                    complexSearchSegment.origin.iata,
                    complexSearchSegment.stringDate,
                    complexSearchSegment.destination.iata
                )
            }
        } else {
            val simpleSearchParams = searchFormData.getSimpleSearchParams()

            appendSegment(
                routeStringBuilder,
                simpleSearchParams.getOrigin().iata,
                simpleSearchParams.getDepartDateString(),
                simpleSearchParams.getDestination().iata
            )

            // The return date becomes a fourth part, matching the four-part round-trip case in
            // handleFlightResults.
            if (simpleSearchParams.getHasReturn()) {
                routeStringBuilder
                    .append("-")
                    .append(
                        DateUtils.reformat(
                            simpleSearchParams.getReturnDateString(),
                            "yyyy-MM-dd", "yyyyMMdd"
                        )
                    )
            }
        }

        uriBuilder.appendPath(routeStringBuilder.toString())

        val passengers = searchFormData.getPassengers()
        // Passenger counts and cabin class go into query parameters, which dispatchSingleSegment
        // and dispatchMultiSegments read back when the link is opened.
        return uriBuilder
            .appendQueryParameter("adults", passengers.adults.toString())
            .appendQueryParameter("children", passengers.children.toString())
            .appendQueryParameter("infants", passengers.infants.toString())
            .appendQueryParameter("cabin_class", searchFormData.cabinClass)
            .build()
    }

    /**
     * Writes ORIGIN-yyyyMMdd-DESTINATION, converting the stored yyyy-MM-dd date back to the link's
     * compact form.
     */
    private fun appendSegment(
        stringBuilder: StringBuilder, iata: String, departDateString: String,
        iata1: String
    ) {
        stringBuilder
            .append(iata)
            .append("-")
            .append(DateUtils.reformat(departDateString, "yyyy-MM-dd", "yyyyMMdd"))
            .append("-")
            .append(iata1)

    }
}
