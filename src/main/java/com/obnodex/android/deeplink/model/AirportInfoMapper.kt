package com.obnodex.android.deeplink.model

import com.obnodex.android.nomad.model.pojo.AirportInfo
import ru.cyvatix.core.search_airports.`object`.PlaceData

/**
 * Never returns null. For example, city "Lisbon" and country "Portugal" give "Lisbon, Portugal".
 * Without a city, the airport name takes its place.
 */
fun toPlaceData(airportInfo: AirportInfo?): PlaceData {
    return PlaceData().apply {
        airportName = airportInfo?.getName()
        name = StringBuilder()
            .append(airportInfo?.getCity() ?: airportInfo?.getName())
            .append(", ")
            .append(airportInfo?.getCountryName())
            .toString()
        iata = airportInfo?.getFs()
    }
}
