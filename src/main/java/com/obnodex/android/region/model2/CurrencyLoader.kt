/*
 * Fetches all currencies on a new thread and posts them to the given LiveData, which delivers them
 * to observers on the main thread.
 */
package com.obnodex.android.region.model2

import androidx.lifecycle.MutableLiveData
import com.obnodex.android.region.model.Currency

class CurrencyLoader {
    fun loadCurrencies(allCurrenciesLiveData: MutableLiveData<List<Currency>>) {
        Thread { allCurrenciesLiveData.postValue(Currency.getAllCurrencies()) }.start()
    }
}
