package com.obnodex.android.region.model2

import androidx.lifecycle.MutableLiveData
import com.obnodex.android.region.model.Currency2

class CurrencyLoader {
    fun loadCurrencies(allCurrenciesLiveData: MutableLiveData<List<Currency2>>) {
        // Each call starts a new thread; postValue delivers on the main thread.
        Thread { allCurrenciesLiveData.postValue(Currency2.allCurrencies()) }.start()
    }
}
