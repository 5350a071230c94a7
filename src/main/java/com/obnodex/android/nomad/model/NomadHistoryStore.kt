/*
 * Persists two location histories, departure/return and destination, as Gson JSON strings in the
 * private NomadHistoryPrefs preferences. Each save replaces the whole list stored under its key.
 * Each load parses that string back and invokes the callback synchronously, before returning.
 */
package com.obnodex.android.nomad.model

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnodex.android.nomad.model.pojo.Location

object NomadHistoryStore {

    fun saveDepartureReturnLocations(context: Context, list: List<Location>?) {
        saveLocations(context, list, "key_nomad_departure_return")
    }

    fun saveDestinationLocations(context: Context, list: List<Location>?) {
        saveLocations(context, list, "key_nomad_destination")
    }

    private fun saveLocations(context: Context, list: List<Location>?, nomadDeparturePrefs: String) {
        // apply() commits the edit in memory at once and writes to disk in the background.
        getHistoryPrefs(context).edit().putString(nomadDeparturePrefs, Gson().toJson(list)).apply()
    }

    fun loadDepartureReturnLocations(context: Context, callback: (locations: List<Location>) -> Unit) {
        loadLocations(context, "key_nomad_departure_return", callback)
    }

    fun loadDestinationLocations(context: Context, callback: (locations: List<Location>) -> Unit) {
        loadLocations(context, "key_nomad_destination", callback)
    }

    private fun loadLocations(context: Context, nomadDeparturePrefs: String, callback: (List<Location>) -> Unit) {
        // A key never saved falls back to "[]", so a first load yields an empty list.
        callback.invoke(Gson().fromJson(getHistoryPrefs(context).getString(nomadDeparturePrefs, "[]"), object : TypeToken<List<Location>>() {}.type))
    }

    private fun getHistoryPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("NomadHistoryPrefs", Context.MODE_PRIVATE)
    }
}
