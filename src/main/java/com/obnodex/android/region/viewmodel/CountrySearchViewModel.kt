/*
 * Holds the full country list in LiveData and exposes a second list filtered by the current search
 * text. Transformations.map reruns the filter each time allCountries is set, so updateQuery stores
 * the text and then sets the same list again to trigger it. loadCountries passes the source
 * LiveData to CountryLoader.loadCountries.
 */
package com.obnodex.android.region.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.obnodex.android.region.model2.CountryLoader
import com.obnodex.android.region.model.Country
import org.apache.commons.lang3.StringUtils

class CountrySearchViewModel(application: Application) : AndroidViewModel(application) {

    private val allCountries = MutableLiveData<List<Country>>()
    val filteredCountries: LiveData<List<Country>>
    var query = ""
        private set

    init {
        filteredCountries = Transformations.map(allCountries, object : Function<List<Country>, List<Country>> {
            override fun apply(input: List<Country>?): List<Country>? {
                return filterCountries(input)
            }
        })
    }

    private fun filterCountries(countries: List<Country>?): List<Country>? {
        // An empty query passes the list through unchanged. Otherwise a country matches when the
        // text appears, ignoring case, in its code, name, translated name or three-letter code;
        // for example "us" matches code US.
        return if (query.isNotEmpty()) {
            countries?.filter {
                StringUtils.containsIgnoreCase(it.code, query) || StringUtils.containsIgnoreCase(it.name, query) || StringUtils.containsIgnoreCase(it.translatedName, query) || StringUtils.containsIgnoreCase(it.code3, query)
            }
        } else {
            countries
        }
    }

    fun updateQuery(searchText: String) {
        query = searchText
        // Setting the value it already holds still notifies observers, which reruns the filter
        // with the new query. Before loading, the value is null and the filter yields null.
        allCountries.value = allCountries.value
    }

    fun loadCountries() {
        val countryLoader = CountryLoader()
        countryLoader.loadCountries(allCountries)
    }
}
