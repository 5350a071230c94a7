package com.obnodex.android.history.model

import com.obnodex.android.ui.search.SearchFormData

class HistoryQuery(
    val origin: String?,
    val destination: String?,
    val departDate: String?,
    val passengers: String?,
    val returnDate: String?) {
    companion object {
        fun fromSearchParams(searchParams: SearchFormData?): HistoryQuery {
            return HistoryQuery(
                searchParams?.origin,
                searchParams?.destination,
                searchParams?.departDate,
                searchParams?.passengers?.passengersCount?.toString(),
                searchParams?.returnDate)
        }
    }
}
