/*
 * Holds airport details, namely city, country, names, time zone region and an active flag, with
 * every field nullable.
 */
package com.obnodex.android.nomad.model.pojo

data class AirportInfo(
    val active: Boolean?,
    val city: String?,
    val countryCode: String?,
    val countryName: String?,
    val faa: Any?,
    val fs: String?,
    val name: String?,
    val timeZoneRegionName: String?
)
