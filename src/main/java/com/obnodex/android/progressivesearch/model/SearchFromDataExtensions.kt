/*
 * Makes deep copies of search form data through one getCopy overload per type. Each overload
 * returns null for null input and calls the others for nested objects, so the copy's itinerary,
 * segments, passengers and places are new instances. Plain values such as dates and cabin class
 * are assigned as they are, and place lists are copied into new ArrayLists.
 */
package com.obnodex.android.progressivesearch.model

import com.obnodex.android.ui.search.ComplexSearchSegment
import com.obnodex.android.ui.search.SearchFormData
import com.obnodex.android.ui.search.SearchItinerary
import com.obnodex.android.progressivesearch.model.pojo.Passengers
import ru.cyvatix.core.search_airports.`object`.PlaceData

fun getCopy(searchFormData: SearchFormData?): SearchFormData? {
    if (searchFormData == null) {
        return null
    }

    val segments = ArrayList<ComplexSearchSegment?>()
    // Null segments are skipped, so the copy's list can be shorter, and a null segments list gives
    // an empty list rather than null.
    searchFormData.segments?.forEach {
        val segment = getCopy(it)
        if (segment != null) {
            segments.add(segment)
        }
    }

    return SearchFormData(
        getCopy(searchFormData.itinerary),
        segments,
        searchFormData.cabinClass,
        getCopy(searchFormData.passengers),
        searchFormData.isComplexSearch
    )
}

fun getCopy(passengers: Passengers?): Passengers? {
    if (passengers == null) {
        return null
    }
    // Only adults, children and infants are carried over.
    val resultPassengers = Passengers()
    resultPassengers.adults = passengers.adults
    resultPassengers.children = passengers.children
    resultPassengers.infants = passengers.infants

    return resultPassengers
}

fun getCopy(itineraryData: SearchItinerary?): SearchItinerary? {
    if (itineraryData == null) {
        return null
    }

    val copy = SearchItinerary()
    copy.origin = getCopy(itineraryData.origin)
    copy.destination = getCopy(itineraryData.destination)
    copy.isRoundTrip = itineraryData.isRoundTrip
    copy.passengers = getCopy(itineraryData.passengers)
    copy.departureDate = itineraryData.departureDate
    copy.returnDate = itineraryData.returnDate
    copy.setIsDirect(itineraryData.isDirect)

    return copy
}

fun getCopy(segmentData: ComplexSearchSegment?): ComplexSearchSegment? {
    if (segmentData == null) {
        return null
    }

    val copy = ComplexSearchSegment()
    copy.origin = getCopy(segmentData.origin)
    copy.destination = getCopy(segmentData.destination)
    copy.date = segmentData.date

    return copy
}

fun getCopy(placeData: PlaceData?): PlaceData? {
    if (placeData == null) {
        return null
    }
    val copy = PlaceData()
    copy.name = placeData.name
    copy.iata = placeData.iata
    copy.airportName = placeData.airportName
    // When a source list is null, the copy keeps whatever PlaceData() set.
    if (placeData.coordinates != null) {
        copy.coordinates = ArrayList(placeData.coordinates)
    }

    if (placeData.indexStrings != null) {
        copy.indexStrings = ArrayList(placeData.indexStrings)
    }

    return copy
}

// The same copies in the receiver form that EditSearchSlideDownFragment and AirportData call.
@JvmName("copyOfForm")
fun SearchFormData?.getCopy(): SearchFormData? = getCopy(this)

/**
 * The JvmName is needed because this extension and getCopy(PlaceData?) would otherwise compile to
 * the same static method. Inside it, getCopy(this) takes an argument, so it calls that overload
 * rather than itself.
 */
@JvmName("copyOfPlace")
fun PlaceData?.getCopy(): PlaceData? = getCopy(this)
