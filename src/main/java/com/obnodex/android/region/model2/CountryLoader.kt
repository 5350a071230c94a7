/*
 * Posts the full country list to the given LiveData from a new thread, and observers receive it on
 * the main thread.
 */
package com.obnodex.android.region.model2

import androidx.lifecycle.MutableLiveData
import com.obnodex.android.region.model.Country

class CountryLoader {
    fun loadCountries(countriesLiveData: MutableLiveData<List<Country>>) {
        Thread { countriesLiveData.postValue(Country.allCountries) }.start()
    }
}
