/*
 * Turns trip search data into display strings and image URLs: night counts, date ranges, passenger
 * labels, a locale tag, and logo and photo addresses. The functions keep no state and can be
 * called in any order. buildSummary combines formatNights and formatDateRange. formatDateRange and
 * formatDate both go through the private formatDay, which treats its nullText argument as a date
 * pattern. The URL builders prepend base addresses read from AppRemoteConfig.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.obnodex.android.R
import com.obnodex.android.nomad.model.pojo.Passengers
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.android.nomad.model.pojo.Route
import com.obnodex.android.utils.AppRemoteConfig
import com.obnodex.android.utils.DateUtils
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

object TripFormatter {

    fun formatNights(context: Context?, data: PlaceData?): String? {
        if (context == null) return null
        return data?.nightRange?.let { nightRange ->
            when {
                // When both bounds are equal, the plural resource gets the count as both quantity
                // and argument, so 3 to 3 takes the form for 3; unequal bounds such as 2 and 5
                // fill the range string instead.
                nightRange.nightRangeFrom == nightRange.nightRangeTo -> context.resources.getQuantityString(
                    R.plurals.nights, nightRange.nightRangeFrom, nightRange.nightRangeFrom
                )
                else -> context.getString(
                    R.string.night_range, nightRange.nightRangeFrom, nightRange.nightRangeTo
                )
            }
        }
    }

    fun airlineLogoUrl(size: Int, airline: String?, color: String?): String {
        // A null airline leaves an empty file name and a null color falls back to "aircraft", so
        // size 64, airline "XY" and color null give base + "64/XY.png?default=aircraft.png".
        return AppRemoteConfig.getAirlineLogoBaseUrl() + "$size/${airline ?: ""}.png?default=${color ?: "aircraft"}.png"
    }

    /**
     * Counts whole days from the arrival of route to the departure of nextRoute, rounded to the
     * nearest day, so a 36-hour gap is 1.5 and becomes 2; a departure before the arrival gives a
     * negative count.
     */
    fun layoverDays(route: Route, nextRoute: Route): Int {
        val current =
            DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", route.utcArrival)
        val next = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", nextRoute.utcDeparture)
        val diffMs =
            (next.time - current.time).toDouble()
        val msInDay = TimeUnit.DAYS.toMillis(1).toDouble()
        return (diffMs / msInDay).roundToInt()
    }

    fun passengerSummary(context: Context, passengers: Passengers?): String? {
        val adults = passengers?.adults ?: 0
        val children = passengers?.children ?: 0
        val infants = passengers?.infants ?: 0
        // A zero total returns null rather than an empty string, so callers can hide the label.
        return if (adults + children + infants <= 0) {
            null
        } else {
            val parts = mutableListOf<String>()
            if (adults > 0) {
                parts.add(context.getString(R.string.adult_count, adults.toString()))
            }
            if (children > 0) {
                parts.add(context.getString(R.string.children_count, children.toString()))
            }
            if (infants > 0) {
                parts.add(context.getString(R.string.infant_count, infants.toString()))
            }
            // Joins only the non-zero groups with the default ", " separator, for example the
            // adult and infant texts when there are no children.
            parts.joinToString()
        }
    }

    fun passengerCountLabel(context: Context, passengers: Passengers?): String? {
        val total = passengers?.let {
            val a = it.adults
            val c = it.children
            val i = it.infants
            a + c + i
        } ?: 0
        return context.resources?.getQuantityString(R.plurals.passengers, total, total)
    }

    @JvmOverloads
    fun formatDateRange(
        context: Context?,
        data: PlaceData?,
        nullText: String? = null,
        isResult: Boolean = false,
        isReturn: Boolean = false
    ): String? {
        val dateFromObj = data?.dateRange?.dateFrom
        val dateToObj = data?.dateRange?.dateTo

        val sb = StringBuilder()
        // Both dates present give "from - to".
        if (dateFromObj != null && dateToObj != null) {
            sb.append(formatDay(dateFromObj, nullText))
            sb.append(" - ")
            sb.append(formatDay(dateToObj, nullText))
        } else if (dateFromObj == null) {
            if (isResult) {
                return context?.getString(R.string.anytime)
            }
            return "--"
        } else {
            sb.append(formatDay(dateFromObj, nullText))
            if (isReturn) {
                sb.append(" - ")
                sb.append(formatDay(dateFromObj, nullText))
            }
        }
        return sb.toString()
    }

    @JvmOverloads
    fun formatDate(context: Context?, date: Date?, nullText: String? = null, isResult: Boolean = false): String? {
        if (date != null) return formatDay(date, nullText)
        if (isResult) return context?.getString(R.string.anytime)
        return "--"
    }

    /**
     * nullText is used as the date pattern, and "dd MMM" is the fallback when it is null.
     */
    private fun formatDay(date: Date, nullText: String?): String {
        return DateUtils.getDayString(date, nullText ?: "dd MMM")
    }

    fun formatRequestDate(date: Date?): String {
        // A null date gives an empty string, while any other date is written like 05/03/2024.
        if (date == null) return ""
        return DateUtils.getDayString(date, "dd/MM/yyyy")
    }

    fun getLocaleTag(context: Context?): String? {
        return context?.resources?.let { resources ->
            val locale = ConfigurationCompat.getLocales(resources.configuration).get(0) ?: return null
            locale.language + "-" + locale.country
        }
    }

    fun placePhotoUrl(context: Context, photoReference: String?): String {
        val density = context.resources.displayMetrics.densityDpi
        // Only densityDpi 240 and 160 get the smaller sizes; every other density gets 610x251.
        val size = when (density) {
            240 -> "375x165"
            160 -> "300x165"
            else -> "610x251"
        }
        return AppRemoteConfig.getPhotosBaseUrl() + "$size/$photoReference.jpg"
    }

    fun buildSummary(context: Context?, data: PlaceData?): String? {
        if (context == null) return null
        val sb = StringBuilder()
        data?.let {
            if (it.nightRange != null) {
                sb.append(formatNights(context, data))
            }
            // The dot separator is added only when a nights text is already present.
            if (it.dateRange?.dateFrom != null || it.dateRange?.dateTo != null) {
                if (sb.isNotEmpty()) {
                    sb.append(" ")
                    sb.append(context.resources.getString(R.string.dot))
                    sb.append(" ")
                }
                sb.append(formatDateRange(context, data, "dd MMM"))
            }
        }
        // A null data value returns an empty string, not null.
        return sb.toString()
    }

    fun returnToOriginText(context: Context?, data: PlaceData?): String? {
        return if (data == null || context == null) {
            null
        } else {
            // The place names are passed as the single format argument of the return-to-origin
            // string.
            context.resources?.getString(
                R.string.nomad_return_to_origin_text, data.placeNames
            )
        }
    }
}
