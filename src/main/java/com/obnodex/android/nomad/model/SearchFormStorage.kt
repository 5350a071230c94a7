/*
 * Persists the nomad search form as Gson JSON in private shared preferences, with passengers
 * handed to SearchFormData's own storage. loadSearchForm rebuilds the form and fills in a default
 * airport and departure dates when they are missing. If anything throws, it hands the callback an
 * empty form instead. saveSearchForm writes the places and a save timestamp. clearExpired later
 * reads that timestamp to drop the saved destinations once they are more than 30 days old.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import android.content.SharedPreferences
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData
import com.obnodex.android.nomad.model.pojo.Passengers
import com.obnodex.android.nomad.model.pojo.PlaceData
import com.obnodex.android.ui.search.SearchFormData
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

object SearchFormStorage {

    fun loadSearchForm(context: Context, callback: (NomadSearchFormData) -> Unit) {
        try {
            val data = NomadSearchFormData()
            data.passengers = SearchFormData.loadPassengers(context)
            val prefs = getPreferences(context)
            // A missing key parses "{}" into an empty PlaceData, so departure is non-null and the
            // airport and date checks below can fill it in.
            data.departure = Gson().fromJson(prefs.getString(NOMAD_DEPARTURE_KEY, "{}"), PlaceData::class.java)
            if (data.departure?.airportsData == null) {
                data.departure?.updateAirport(SearchFormData.loadDefaultAirport(context))
            }
            if (data.departure?.dateRange == null) {
                data.updateDepartureDateAdjusted()
            }
            data.finalDestination = Gson().fromJson(prefs.getString(NOMAD_FINAL_DESTINATION_KEY, ""), PlaceData::class.java)
            data.destinations = loadDestinations(prefs)
            data.fixDatesExpires()
            callback.invoke(data)
        } catch (error: Exception) {
            Crashlytics.logException(error)
            // Any failure, including a JSON parse error, falls back to a fresh empty form so the
            // caller still gets a callback.
            callback.invoke(NomadSearchFormData())
        }
    }

    private fun getPreferences(context: Context): SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private fun loadDestinations(prefs: SharedPreferences): ArrayList<PlaceData> {
        // The TypeToken subclass keeps the generic ArrayList<PlaceData> type at runtime, so Gson
        // builds PlaceData items rather than generic maps.
        return Gson().fromJson(prefs.getString(NOMAD_DESTINATIONS_KEY, "[]"), DestinationListTypeToken().type)
    }

    fun saveSearchForm(context: Context, data: NomadSearchFormData?) {
        try {
            if (data == null) {
                return
            }
            // Passengers are stored through SearchFormData, not in this preferences file.
            savePassengers(context, data.passengers)
            with(getPreferences(context).edit()) {
                putString(NOMAD_DEPARTURE_KEY, Gson().toJson(data.departure))
                putString(NOMAD_FINAL_DESTINATION_KEY, Gson().toJson(data.finalDestination))
                putString(NOMAD_DESTINATIONS_KEY, Gson().toJson(data.destinations))
                // Save time in epoch milliseconds, compared against now by clearExpired.
                putLong(NOMAD_UPDATED_TIMESTAMP_KEY, Calendar.getInstance().timeInMillis)
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                apply()
            }
        } catch (error: Exception) {
            Crashlytics.logException(error)
        }
    }

    fun savePassengers(context: Context, passengers: Passengers?) {
        try {
            if (passengers == null) {
                return
            }
            SearchFormData.savePassengers(context, passengers)
        } catch (error: Exception) {
            Crashlytics.logException(error)
        }
    }

    private class DestinationListTypeToken : TypeToken<ArrayList<PlaceData>>() {}

    private const val PREFERENCES_NAME = "nomad_preferences"

    private const val NOMAD_DEPARTURE_KEY           = "nomad_departure"
    private const val NOMAD_FINAL_DESTINATION_KEY   = "nomad_final_destination"
    private const val NOMAD_DESTINATIONS_KEY        = "nomad_destinations"
    private const val NOMAD_UPDATED_TIMESTAMP_KEY   = "nomad_updated_timestamp"

    // Drops the saved destinations when the form was last saved more than 30 days ago.
    fun clearExpired(context: Context) {
        val prefs = getPreferences(context)
        // A missing timestamp reads as 0, so a form that was never saved counts as expired. A form
        // saved at time T expires once now passes T + 2,592,000,000 ms.
        val time = prefs.getLong(NOMAD_UPDATED_TIMESTAMP_KEY, 0) + TimeUnit.DAYS.toMillis(30)
        if (time < Calendar.getInstance().timeInMillis) {
            with(prefs.edit()) {
                // Putting null removes the key, so the next load gets no final destination and an
                // empty destination list from the "[]" default, while the departure is kept.
                putString(NOMAD_FINAL_DESTINATION_KEY, null)
                putString(NOMAD_DESTINATIONS_KEY, null)
                apply()
            }
        }
    }
}
