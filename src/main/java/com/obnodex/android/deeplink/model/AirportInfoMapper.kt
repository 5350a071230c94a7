package com.obnodex.android.deeplink.model

import com.obnodex.android.nomad.model.pojo.AirportInfo
import ru.cyvatix.core.search_airports.`object`.PlaceData

/**
 * Never returns null. For example, city "Lisbon" and country "Portugal" give "Lisbon, Portugal".
 * Without a city, the airport name takes its place; a missing part is left out with its comma.
 */
fun AirportInfo?.toPlaceData(): PlaceData {
    val airportInfo = this
    return PlaceData().apply {
        airportName = airportInfo?.name
        name = listOfNotNull(airportInfo?.city ?: airportInfo?.name, airportInfo?.countryName)
            .joinToString(", ")
        iata = airportInfo?.fs
    }
}
