/*
 * Holds the origin, destination, dates and passenger count of one search, and builds a Trip from
 * those values.
 */
package com.obnodex.android.history.model

import com.obnodex.android.ui.search.SearchFormData

/**
 * The text passed to Trip joins the non-null values of origin and destination with " - ", so "A"
 * and "B" give "A - B", and "A" with a null destination gives "A".
 */
class HistoryQuery(
    val origin: String?,
    val destination: String?,
    val departDate: String?,
    passengers: String?,
    val returnDate: String?) : Trip(destination, destination, listOfNotNull(origin, destination).joinToString(" - "), passengers, null) {
    companion object {
        /**
         * A null SearchFormData gives all-null fields, and the passenger count is passed on as
         * text.
         */
        fun fromSearchFormData(searchParams: SearchFormData?): HistoryQuery {
            return HistoryQuery(
                searchParams?.origin,
                searchParams?.destination,
                searchParams?.departDate,
                searchParams?.passengers?.passengersCount?.toString(),
                searchParams?.returnDate)
        }
    }
}
