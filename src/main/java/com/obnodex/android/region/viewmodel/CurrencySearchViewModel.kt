/*
 * Keeps every currency in LiveData and derives a list filtered by the search text through
 * Transformations.map, which reruns the filter whenever allCurrencies is set. updateQuery changes
 * the text and then sets the same list again, so observers of filteredCurrencies get the new
 * result. loadCurrencies passes the source LiveData to CurrencyLoader.loadCurrencies.
 */
package com.obnodex.android.region.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.obnodex.android.region.model2.CurrencyLoader
import com.obnodex.android.region.model.Currency
import org.apache.commons.lang3.StringUtils

class CurrencySearchViewModel(application: Application) : AndroidViewModel(application) {

    private val allCurrencies = MutableLiveData<List<Currency>>()
    val filteredCurrencies: LiveData<List<Currency>> = Transformations.map(allCurrencies, object : Function<List<Currency>, List<Currency>> {
        override fun apply(input: List<Currency>?): List<Currency>? {
            return filterCurrencies(input)
        }
    })
    var query = ""
        private set

    /**
     * searched text based on currency code, name, symbol and translated name
     */
    private fun filterCurrencies(currencies: List<Currency>?): List<Currency>? {
        // A currency matches when the query appears, ignoring case, in its code, name, symbol or
        // translated name. A non-empty query asserts the list is non-null, so a search must come
        // after loadCurrencies has set a value.
        return if (query.isNotEmpty()) {
            currencies!!.filter {
                StringUtils.containsIgnoreCase(it.code, query) || StringUtils.containsIgnoreCase(it.name, query) ||
                        StringUtils.containsIgnoreCase(it.symbol, query) ||
                        StringUtils.containsIgnoreCase(it.translatedName, query)
            }
        } else currencies
    }

    fun updateQuery(searchText: String) {
        query = searchText
        // Setting the value it already holds still notifies observers, which reapplies the filter.
        // An empty query returns the list as it is.
        allCurrencies.value = allCurrencies.value
    }

    fun loadCurrencies() {
        val currencyLoader = CurrencyLoader()
        currencyLoader.loadCurrencies(allCurrencies)
    }
}
